package com.rj.huangli.home.calendar.view.binder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.home.base.binder.ItemBinder;
import com.rj.huangli.http.entity.card.CardCommon;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.widget.multitype.BaseViewHolder;

import java.util.List;

/**
 * The tools card: the card's title and one row per valid item; a tap opens the item's link. Items
 * tagged with the filter type are left out (they have a card of their own).
 */
public class ToolsCardBinder extends ItemBinder<CardCommon, BaseViewHolder> {

    /**
     * Passed to every item's onClick; it is read when a row is tapped, not when it is bound.
     */
    private Activity activity;
    /**
     * Null shows every item; otherwise items whose tag equals it are skipped.
     */
    private String filterType;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Only the empty card is built here; the title and rows are added on each bind.
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(0xFFFFFFFF);
        int padding = DensityUtils.dp2px(12f);
        card.setPadding(padding, padding, padding, padding);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp gap above the card separates it from the card before it.
        params.topMargin = DensityUtils.dp2px(10f);
        card.setLayoutParams(params);
        return new BaseViewHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull CardCommon item) {
        LinearLayout card = (LinearLayout) holder.itemView;
        // Holders are reused, so the rows of an earlier item must go before new ones are added.
        card.removeAllViews();
        TextView title = new TextView(card.getContext());
        title.setTextAppearance(R.style.HomeCardTitle);
        title.setText(item.getCardTitle());
        card.addView(title);
        List<CardCommon.CardItem> items = item.getValidItems();
        // With no valid items the card shows only its title.
        if (items == null) {
            return;
        }
        for (CardCommon.CardItem cardItem : items) {
            if (filterType != null && TextUtils.equals(filterType, cardItem.getTag())) {
                continue;
            }
            TextView row = new TextView(card.getContext());
            row.setTextAppearance(R.style.HomeCardText);
            row.setText(cardItem.getTitle());
            // Every tap reports "calendar_tab" as its source, also when shown through
            // HuangLiCardToolBinder.
            row.setOnClickListener(v -> cardItem.onClick(activity, "calendar_tab"));
            card.addView(row);
        }
    }
}
