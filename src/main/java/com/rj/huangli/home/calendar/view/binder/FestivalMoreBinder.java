package com.rj.huangli.home.calendar.view.binder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.home.base.binder.ItemBinder;
import com.rj.huangli.home.calendar.model.FestivalMoreItem;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.widget.multitype.BaseViewHolder;

/**
 * The last row of the festival card: "more festivals".
 */
public class FestivalMoreBinder extends ItemBinder<FestivalMoreItem, BaseViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Built in code rather than inflated: a centred row on white, 40dp high, with fixed text.
        // onBindViewHolder therefore has nothing to set.
        TextView more = new TextView(parent.getContext());
        more.setGravity(Gravity.CENTER);
        more.setBackgroundColor(0xFFFFFFFF);
        // TextView.setTextAppearance(int) requires API level 23.
        more.setTextAppearance(R.style.HomeCardText);
        more.setText(R.string.home_festival_more);
        more.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40f)));
        return new BaseViewHolder(more);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull FestivalMoreItem item) {
    }
}
