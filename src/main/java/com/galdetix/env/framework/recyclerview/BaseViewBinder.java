package com.galdetix.env.framework.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that finds its views once and binds one item at a time.
 */
public abstract class BaseViewBinder<T> extends RecyclerView.ViewHolder implements Selectable {

    public BaseViewBinder(View itemView) {
        super(itemView);
        // initViews runs from this constructor, before subclass field initialisers, so it must not
        // rely on them.
        initViews();
    }

    protected abstract void initViews();

    protected View findView(int id) {
        return itemView.findViewById(id);
    }

    public abstract void bind(T item);

    protected abstract void bindView(View itemView, T item);

    public abstract boolean isSelected(T item);
}
