package com.rj.huangli.home.huangli.view.binder;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.rj.huangli.home.calendar.view.binder.ToolsCardBinder;
import com.rj.huangli.http.entity.card.CardCommon;
import com.rj.huangli.widget.multitype.BaseViewHolder;

/**
 * The almanac tab's tools card: drawn as the calendar tab's tools card; a tap opens the item's link
 * from the screen that shows the card.
 */
public class HuangLiCardToolBinder extends ToolsCardBinder {

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull CardCommon item) {
        // The activity is taken from the card's context on every bind, before the rows are made;
        // the cast requires the list to sit in an Activity context.
        setActivity((Activity) holder.itemView.getContext());
        super.onBindViewHolder(holder, position, item);
    }
}
