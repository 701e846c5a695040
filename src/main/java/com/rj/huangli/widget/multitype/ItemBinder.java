package com.rj.huangli.widget.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of one item type for {@link MultiTypeAdapter}.
 *
 * @param <T>  the item type
 * @param <VH> the view holder the binder binds
 * @param <P>  kept for the fork's signature; nothing in the app reads it
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder, P> {

    /**
     * The returned holder comes back as VH in onBindViewHolder, so it must be of that type.
     */
    @NonNull
    public abstract RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * position counts items only, without the header rows.
     */
    public abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T item);
}
