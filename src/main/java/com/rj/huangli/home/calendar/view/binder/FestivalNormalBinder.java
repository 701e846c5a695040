package com.rj.huangli.home.calendar.view.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.home.base.binder.ItemBinder;
import com.rj.huangli.home.calendar.model.FestivalItem;
import com.rj.huangli.widget.multitype.BaseViewHolder;

/**
 * One festival of the festival card: its name and the days left until it.
 */
public class FestivalNormalBinder extends ItemBinder<FestivalItem, BaseViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.home_festival_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull FestivalItem item) {
        // The title is hidden on every bind because the layout is shared with the header row,
        // which shows it.
        holder.itemView.findViewById(R.id.tv_festival_title).setVisibility(View.GONE);
        bindFestival(holder, item);
    }

    /**
     * Shared by the header and normal rows. It fills the name and the days left through the
     * home_festival_days_left string.
     */
    static void bindFestival(BaseViewHolder holder, FestivalItem item) {
        TextView name = holder.itemView.findViewById(R.id.tv_festival_name);
        TextView daysLeft = holder.itemView.findViewById(R.id.tv_festival_days_left);
        name.setText(item.getFestival().getName());
        daysLeft.setText(holder.itemView.getContext().getString(R.string.home_festival_days_left, item.getFestival().getLeftDays()));
    }
}
