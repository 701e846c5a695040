package com.galdetix.env.framework.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list: one layout per view type, clicks on a row reported with its item, and the
 * position of the row whose binder reports its item selected.
 */
public abstract class BaseRecyclerAdapter<VB extends BaseViewBinder<T>, T> extends RecyclerView.Adapter<VB> {
    protected final Context context;
    private List<T> dataList;
    private IItemClick itemClick;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract VB createViewBinder(View itemView, int viewType);

    protected abstract int getLayoutId(int itemViewType);

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        // Stored as given, with no notify, so callers refresh the view themselves. A null list
        // shows zero rows.
        this.dataList = dataList;
    }

    public void setItemClick(IItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public VB onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return createViewBinder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VB holder, int position) {
        // The listener below captures this item, and a rebound holder gets a new listener, so
        // clicks report the row shown.
        final T item = dataList.get(position);
        holder.bind(item);
        holder.bindView(holder.itemView, item);
        // selectedPosition follows rows only as they bind: a selected row off screen is not seen
        // until it binds, and nothing here resets it to -1.
        if (holder.isSelected(item)) {
            selectedPosition = position;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setItemClick are dropped.
                if (itemClick != null) {
                    itemClick.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
