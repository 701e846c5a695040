package com.rj.huangli.home.base;

/**
 * A screen that a presenter hands its fetched data to.
 */
public interface IBaseView<T> {

    /**
     * Called with the data of a successful fetch. Nothing is called on failure.
     */
    void onFetchSuccess(T data);
}
