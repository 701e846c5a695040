/*
 * Lists yi and ji entries in two columns. Each entry is a bold colored title over a grey subtitle,
 * and all of them are built as TextViews at runtime. setItems clears both columns, routes each
 * LabelSet to a column by its footer, and adds a placeholder row to any column that received no
 * entry. hasYi and hasJi record whether addItem put anything into each column.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.bean.LabelSet;
import com.rj.huangli.utils.DensityUtils;

import java.util.List;

public class HuangliYiJiTransView extends FrameLayout {

    private int titleMargin;
    private int descMargin;
    private LinearLayout yiLayout;
    private LinearLayout jiLayout;

    public HuangliYiJiTransView(Context context) {
        this(context, null);
    }

    public HuangliYiJiTransView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuangliYiJiTransView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.huangli_trans_yiji_item_layout, this);

        yiLayout = findViewById(R.id.huangli_trans_yi_layout);
        jiLayout = findViewById(R.id.huangli_trans_ji_layout);

        // Margins are converted from dp once: 15 dp above each title and as placeholder padding,
        // and 4 dp between a title and its subtitle.
        titleMargin = DensityUtils.dpToPx(15.0F);
        descMargin = DensityUtils.dpToPx(4.0F);
    }

    private boolean hasYi;
    private boolean hasJi;

    /**
     * A null or empty list puts a placeholder into both columns and returns early.
     */
    public void setItems(List<LabelSet> items) {
        clearViews();

        if (items != null && items.size() > 0) {
            for (LabelSet item : items) {
                addItem(item);
            }
        } else {
            addEmptyYi();
            addEmptyJi();
            return;
        }

        if (!hasYi) {
            addEmptyYi();
        }
        if (!hasJi) {
            addEmptyJi();
        }

    }

    private void clearViews() {
        if (yiLayout != null) {
            yiLayout.removeAllViews();
        }
        if (jiLayout != null) {
            jiLayout.removeAllViews();
        }
    }

    /**
     * Null items and items with an empty title are skipped and mark no column, so that column may
     * still get a placeholder. An item whose footer equals the literal goes to the yi column in
     * green. Any other footer, null included, sends the item to the ji column.
     */
    private void addItem(LabelSet item) {
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            return;
        }

        LinearLayout layout;
        int textColor;
        if ("".equals(item.getFooter())) {
            layout = yiLayout;
            textColor = getResources().getColor(R.color.huangli_interpret_green);
            hasYi = true;
        } else {
            layout = jiLayout;
            textColor = getResources().getColor(R.color.huangli_tab_main);
            hasJi = true;
        }
        if (layout == null) {
            return;
        }

        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = titleMargin;
        layout.addView(title, params);

        TextView subtitle = new TextView(getContext());
        // An empty subtitle still adds its view, so every entry stays a title and subtitle pair
        // with the same spacing.
        subtitle.setText(TextUtils.isEmpty(item.getSubtitle()) ? "" : item.getSubtitle());
        subtitle.setTextColor(getResources().getColor(R.color.text_gray1));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitle.setLineSpacing(0, 1.2f);
        LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subParams.topMargin = descMargin;
        layout.addView(subtitle, subParams);
    }

    /**
     * The placeholder uses the yi column's green and titleMargin padding above and below, so it
     * lines up with real entries.
     */
    private void addEmptyYi() {
        if (yiLayout == null) {
            return;
        }
        TextView noView = new TextView(getContext());
        noView.setPadding(0, titleMargin, 0, titleMargin);
        noView.setText("");
        noView.setTextColor(getResources().getColor(R.color.huangli_interpret_green));
        noView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        yiLayout.addView(noView);
    }

    /**
     * Same placeholder as addEmptyYi, but in the ji column's color.
     */
    private void addEmptyJi() {
        if (jiLayout == null) {
            return;
        }
        TextView noView = new TextView(getContext());
        noView.setPadding(0, titleMargin, 0, titleMargin);
        noView.setText("");
        noView.setTextColor(getResources().getColor(R.color.huangli_tab_main));
        noView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        jiLayout.addView(noView);
    }
}
