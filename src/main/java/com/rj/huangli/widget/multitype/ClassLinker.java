package com.rj.huangli.widget.multitype;

/**
 * Picks, for one item, which of the binders registered for its class binds it.
 */
public interface ClassLinker<T> {

    /**
     * Must return the class of a binder registered for the item's class; otherwise getItemViewType
     * throws.
     */
    Class<? extends ItemBinder<T, ?, ?>> index(T t);
}
