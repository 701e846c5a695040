package com.rj.huangli.home.calendar.view.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.home.base.binder.ItemBinder;
import com.rj.huangli.home.calendar.model.HuangLiCardItem;
import com.rj.huangli.view.HuangLiView;
import com.rj.huangli.widget.multitype.BaseViewHolder;

/**
 * The almanac card of the calendar tab: a {@link HuangLiView} of the selected date.
 */
public class HuangLiCardBinder extends ItemBinder<HuangLiCardItem, BaseViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // RecyclerView.LayoutParams let the card fill the list's width and take its height from
        // the almanac content.
        HuangLiView view = new HuangLiView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull HuangLiCardItem item) {
        // An item with no selected date leaves the view showing whatever date it was last bound
        // to.
        if (item.getSelectedDate() != null) {
            ((HuangLiView) holder.itemView).setDate(item.getSelectedDate());
        }
    }
}
