package com.rj.huangli.home.calendar.view.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.home.base.binder.ItemBinder;
import com.rj.huangli.home.calendar.model.FestivalItem;
import com.rj.huangli.widget.multitype.BaseViewHolder;

/**
 * The first row of the festival card: the card title and the nearest festival.
 */
public class FestivalHeaderBinder extends ItemBinder<FestivalItem, BaseViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.home_festival_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull FestivalItem item) {
        TextView title = holder.itemView.findViewById(R.id.tv_festival_title);
        // The layout is shared with FestivalNormalBinder, which hides the title. The header sets
        // the title visible on every bind.
        title.setVisibility(android.view.View.VISIBLE);
        FestivalNormalBinder.bindFestival(holder, item);
    }
}
