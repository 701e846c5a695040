package com.galdetix.env.framework.recyclerview;

public interface Selectable {
    /**
     * BaseViewBinder leaves this abstract, so every concrete binder must implement it.
     */
    void setSelected(boolean selected);
}
