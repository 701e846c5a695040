/*
 * Abstract RecyclerView adapter base that holds the item list, an inflater built from the context,
 * and optional click and long-click listeners. Subclasses create and bind their own views. Calling
 * super.onBindViewHolder attaches the listeners to each row's itemView and reports the bound
 * position.
 */
package com.zalritra.appfleet.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zalritra.appfleet.listener.MultiClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: adapter基类
 */

public abstract class BaseRVAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Replaced by the constructor argument, which may be null; getItemCount then reports 0.
     */
    public List<T> items = new ArrayList<>();
    public final LayoutInflater inflater;
    public Context context;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public BaseRVAdapter(Context context, List<T> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Listeners are attached at bind time, so a listener set after rows are bound reaches a
        // row only when it is bound again.
        if (holder.itemView != null) {
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new MultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // Reports the position captured when this row was bound, not a position
                        // looked up at click time.
                        clickListener.onItemClick(v, position);
                    }
                });
            }
            if (longClickListener != null) {
                holder.itemView.setOnLongClickListener(v -> {
                    longClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press, so no click event follows it.
                    return true;
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * 设置点击监听
     *
     * @param clickListener 点击监听
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * 长按监听器，用于回调
     */
    public interface OnItemLongClickListener {

        void onItemLongClick(View itemView, int position);

    }

}
