package com.rj.adsdk.http.bean;

import java.util.List;

/**
 * A list payload of a ListResponse.
 */
public class ListBean<T> {

    /**
     * Stays null unless the payload fills it; there is no empty default.
     */
    public List<T> list;
}
