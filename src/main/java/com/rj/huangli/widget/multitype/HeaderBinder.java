package com.rj.huangli.widget.multitype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the view of one header row of {@link MultiTypeAdapter}; headers come before the items.
 */
public abstract class HeaderBinder {

    /**
     * Called when the header row is created. If the returned view already has a parent, it is
     * detached first.
     */
    protected abstract View onCreateHeaderView(LayoutInflater inflater, ViewGroup parent);
}
