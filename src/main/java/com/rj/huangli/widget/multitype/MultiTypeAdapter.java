package com.rj.huangli.widget.multitype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter with header rows and one or more binders per item class (app fork of
 * drakeet's MultiType). Header rows come first; adapter positions of items are their list
 * positions plus {@link #getHeadersCount()}.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<HeaderBinder> headers = new ArrayList<>();
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemBinder<?, ?, ?>> binders = new ArrayList<>();
    private final List<ClassLinker<?>> linkers = new ArrayList<>();
    /**
     * Never null: setItems swaps null for an empty list.
     */
    private List<?> items = Collections.emptyList();

    public void registerHeader(HeaderBinder binder) {
        headers.add(binder);
    }

    public <T> void register(Class<? extends T> clazz, ItemBinder<T, ?, ?> binder) {
        register(clazz, binder, null);
    }

    public <T> OneToManyFlow<T> register(Class<? extends T> clazz) {
        return new OneToManyFlow<>(this, clazz);
    }

    <T> void register(Class<? extends T> clazz, ItemBinder<T, ?, ?> binder, ClassLinker<T> linker) {
        classes.add(clazz);
        binders.add(binder);
        linkers.add(linker);
    }

    public void setItems(List<?> items) {
        // Keeps the caller's list itself, not a copy; a notify call must follow any change.
        this.items = items == null ? Collections.emptyList() : items;
    }

    public List<?> getItems() {
        return items;
    }

    public int getHeadersCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size();
    }

    /** Header rows have the negative view types -1, -2, ...; items the index of their binder. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Header 0 is -1 and header 1 is -2; onCreateViewHolder maps back with -1 - viewType.
            return -1 - position;
        }
        Object item = items.get(position - headers.size());
        // Exact class first, then the first registered supertype.
        int first = indexOfClass(item.getClass());
        if (first < 0) {
            throw new IllegalStateException("No binder registered for " + item.getClass().getName());
        }
        ClassLinker linker = linkers.get(first);
        if (linker == null) {
            return first;
        }
        Class<?> binderClass = linker.index(item);
        // Binders for one class are registered back to back, so the search stays within that run.
        for (int i = first; i < classes.size() && classes.get(i) == classes.get(first); i++) {
            // Matched by exact binder class; if two binders share a class, the first one wins.
            if (binders.get(i).getClass() == binderClass) {
                return i;
            }
        }
        throw new IllegalStateException("Linked binder not registered: " + binderClass);
    }

    private int indexOfClass(Class<?> clazz) {
        // An exact match beats a superclass registered earlier.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            return index;
        }
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType < 0) {
            View view = headers.get(-1 - viewType).onCreateHeaderView(inflater, parent);
            // The binder may return the same view again, and a view can have only one parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            RecyclerView.ViewHolder holder = new BaseViewHolder(view);
            // a header is one view instance: it is never recycled into another row
            holder.setIsRecyclable(false);
            return holder;
        }
        return binders.get(viewType).onCreateViewHolder(inflater, parent);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header views come fully built from their binder; nothing is bound.
        if (position < headers.size()) {
            return;
        }
        ItemBinder binder = binders.get(holder.getItemViewType());
        // The item position excludes headers: with 2 headers, adapter position 5 is item 3.
        binder.onBindViewHolder(holder, position - headers.size(), items.get(position - headers.size()));
    }
}
