/*
 * Builds a vertical card from an inflated layout. The card has a header row (name, lunar text and
 * an optional HTML extra) and a body with a title, HTML detail text and a bottom spacer. Callers
 * fill it through setHeaderData and setContentData, and setContentData also applies the card's
 * type to the spacer. A click on the extra text passes through a throttling wrapper before it
 * reaches whichever listener was set last.
 */
package com.rj.huangli.festival.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.database.entity.FestivalDetailEntity;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

public class FestivalDetailCardView extends LinearLayout {

    public static final int TYPE_COMPACT = 0;
    public static final int TYPE_BASIC = 1;
    public static final int TYPE_EXPANDED = 2;
    public static final int TYPE_FULL = 3;

    private TextView headerNameView;
    private TextView headerLunarView;
    private TextView headerExtraView;

    private View headParent;
    private TextView titleView;
    private TextView detailView;

    private Space bottomSpace;


    /**
     * Read at click time, so it may be set or replaced after construction; while it is null, taps
     * on the extra text do nothing.
     */
    private View.OnClickListener extraClickListener;

    public FestivalDetailCardView(Context context) {
        super(context);
        init(context);
    }

    public FestivalDetailCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FestivalDetailCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, which is why each findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_festival_detail_card, this);
        setOrientation(LinearLayout.VERTICAL);

        headParent = findViewById(R.id.festival_card_header_parent);
        headerNameView = (TextView) findViewById(R.id.festival_card_header_name);
        headerLunarView = (TextView) findViewById(R.id.festival_card_header_lunar);
        headerExtraView = (TextView) findViewById(R.id.festival_card_header_extra);

        titleView = (TextView) findViewById(R.id.festival_card_title_view);
        detailView = (TextView) findViewById(R.id.festival_card_detail_view);

        bottomSpace = (Space) findViewById(R.id.festival_card_bottom_space);

        headerExtraView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                if (extraClickListener != null) {
                    extraClickListener.onClick(v);
                }
            }
        }));
    }

    public void setContentData(FestivalDetailEntity.DisplayCard card) {
        if (card == null) {
            return;
        }
        titleView.setText(card.getTitle());
        // A null detail keeps whatever text the view already showed, which matters when a card is
        // filled again with new data.
        if (card.getDetail() != null) {
            detailView.setText(Html.fromHtml(card.getDetail()));
        }
        setCardType(card.getType());
    }

    public void setHeaderData(String name, String lunar, String extra) {
        headerNameView.setText(name);
        headerLunarView.setText(lunar);
        // A null extra hides the view entirely instead of showing empty text; a later non-null
        // value makes it visible again.
        if (extra != null) {
            headerExtraView.setText(Html.fromHtml(extra));
            headerExtraView.setVisibility(View.VISIBLE);
        } else {
            headerExtraView.setVisibility(View.GONE);
        }
    }

    public void setCardType(int type) {
        // Compact and basic hide the bottom spacer, and expanded and full show it; any other value
        // leaves its current visibility untouched.
        switch (type) {
            case TYPE_COMPACT:
            case TYPE_BASIC:
                bottomSpace.setVisibility(View.GONE);
                break;
            case TYPE_EXPANDED:
            case TYPE_FULL:
                bottomSpace.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setExtraViewClickListener(OnClickListener listener) {
        this.extraClickListener = listener;
    }

    public void setHeadViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the body moves up into the space the header used.
        headParent.setVisibility(visible ? VISIBLE : GONE);
    }
}
