/*
 * Subclasses Request.Builder but forwards each overridden setter, and build, to a wrapped builder,
 * so the request is assembled entirely in the delegate. Each setter returns the delegate itself
 * rather than this wrapper. In a chain such as new TracedRequestBuilder(b).url(u).get().build(),
 * only url passes through here and the later calls go straight to b. None of these overrides touch
 * the builder state inherited from the superclass.
 */
package com.mob.mobapm.okhttp.wrapper;

import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TracedRequestBuilder extends Request.Builder {
    private Request.Builder delegate;

    /**
     * The implicit super() call creates an empty builder that the overrides never use. The
     * delegate must be non-null, or every overridden method throws NullPointerException.
     */
    public TracedRequestBuilder(Request.Builder builder) {
        this.delegate = builder;
    }

    @Override
    public Request.Builder addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    @Override
    public Request build() {
        // Builds from the delegate, so OkHttp's checks run against the delegate's state, such as
        // failing when no URL has been set.
        return delegate.build();
    }

    @Override
    public Request.Builder cacheControl(CacheControl cacheControl) {
        return delegate.cacheControl(cacheControl);
    }

    @Override
    public Request.Builder delete() {
        return delegate.delete();
    }

    @Override
    public Request.Builder get() {
        return delegate.get();
    }

    @Override
    public Request.Builder head() {
        return delegate.head();
    }

    @Override
    public Request.Builder header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public Request.Builder headers(Headers headers) {
        return delegate.headers(headers);
    }

    @Override
    public Request.Builder method(String method, RequestBody body) {
        // OkHttp validates the pairing of method and body inside the delegate, so an invalid
        // combination fails there.
        return delegate.method(method, body);
    }

    @Override
    public Request.Builder patch(RequestBody body) {
        return delegate.patch(body);
    }

    @Override
    public Request.Builder post(RequestBody body) {
        return delegate.post(body);
    }

    @Override
    public Request.Builder put(RequestBody body) {
        return delegate.put(body);
    }

    @Override
    public Request.Builder removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override
    public Request.Builder tag(Object tag) {
        return delegate.tag(tag);
    }

    @Override
    public Request.Builder url(String url) {
        return delegate.url(url);
    }

    @Override
    public Request.Builder url(URL url) {
        return delegate.url(url);
    }

}
