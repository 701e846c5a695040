package com.rj.huangli.home.base.binder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's binder base for the home lists: a {@link com.rj.huangli.widget.multitype.ItemBinder}
 * of an item type and its view holder.
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder>
        extends com.rj.huangli.widget.multitype.ItemBinder<T, VH, Object> {
}
