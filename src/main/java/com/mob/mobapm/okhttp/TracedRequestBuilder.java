/*
 * Request.Builder subclass whose with-, as- and buildTraced methods act on a wrapped builder, used
 * by OkHttpHelper.buildRequest. Each forwarding method returns what the wrapped builder returns,
 * so chained calls continue on the original builder rather than on this wrapper.
 */
package com.mob.mobapm.okhttp;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.net.URL;

/**
 * Request builder that forwards every call to the wrapped builder.
 */
public class TracedRequestBuilder extends Request.Builder {

    /**
     * Holds all request state the forwarding methods touch; inherited Request.Builder methods
     * called on this object change only its own separate state.
     */
    private Request.Builder builder;

    public TracedRequestBuilder(Request.Builder builder) {
        this.builder = builder;
    }

    public Request.Builder asGet() {
        return builder.get();
    }

    public Request.Builder withCacheControl(CacheControl cacheControl) {
        return builder.cacheControl(cacheControl);
    }

    public Request.Builder withHeaders(Headers headers) {
        return builder.headers(headers);
    }

    public Request.Builder withPost(RequestBody requestBody) {
        return builder.post(requestBody);
    }

    public Request.Builder withTag(Object tag) {
        return builder.tag(tag);
    }

    public Request.Builder withUrl(String url) {
        return builder.url(url);
    }

    public Request.Builder withMethod(String method, RequestBody requestBody) {
        return builder.method(method, requestBody);
    }

    /**
     * Replaces any existing values for the name, unlike withAddedHeader, which appends another
     * value.
     */
    public Request.Builder withHeader(String name, String value) {
        return builder.header(name, value);
    }

    public Request.Builder asHead() {
        return builder.head();
    }

    public Request.Builder withPut(RequestBody requestBody) {
        return builder.put(requestBody);
    }

    /**
     * Removes every value stored under the name.
     */
    public Request.Builder withoutHeader(String name) {
        return builder.removeHeader(name);
    }

    public Request.Builder withAddedHeader(String name, String value) {
        return builder.addHeader(name, value);
    }

    public Request.Builder asDelete() {
        return builder.delete();
    }

    public Request.Builder withPatch(RequestBody requestBody) {
        return builder.patch(requestBody);
    }

    /**
     * Builds from the wrapped builder, so only values set through the forwarding methods or on the
     * original builder are included.
     */
    public Request buildTraced() {
        return builder.build();
    }

    public Request.Builder withUrlObject(URL url) {
        return builder.url(url);
    }

}
