/*
 * Response whose payload is a ListBean of T, fixing the generic shape in one type.
 */
package com.rj.adsdk.http.bean;

public class ListResponse<T> extends Response<ListBean<T>> {
}
