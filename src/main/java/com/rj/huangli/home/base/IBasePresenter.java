package com.rj.huangli.home.base;

/**
 * A presenter that lets go of its screen when the screen's views are destroyed.
 */
public interface IBasePresenter {

    /**
     * Called when the screen's views are destroyed. The screen must not be called after this.
     */
    void onDestroyView();
}
