package com.rj.huangli.home.huangli.view;

/**
 * The almanac tab as its presenter sees it: it receives the fetched tab, a Pair of the
 * HuangLiTabEntity and the cards to list.
 */
public interface IHuangLiTabView {
    /**
     * data is a Pair of the HuangLiTabEntity and a List of cards; it is sent only when the entity
     * is not null.
     */
    void onFetchSuccess(Object data);
}
