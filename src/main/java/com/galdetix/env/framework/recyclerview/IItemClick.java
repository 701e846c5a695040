package com.galdetix.env.framework.recyclerview;

public interface IItemClick {
    /**
     * Receives the bound item as Object, so the listener casts it.
     */
    void onItemClick(Object o);
}
