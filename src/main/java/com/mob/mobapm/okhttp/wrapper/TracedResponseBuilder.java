/*
 * Subclasses Response.Builder but forwards each overridden setter, and build, to a wrapped builder
 * that holds all the response state. Every setter returns the delegate rather than this wrapper,
 * so calls chained after the first one bypass this class entirely. The superclass's own fields are
 * never written by these overrides.
 */
package com.mob.mobapm.okhttp.wrapper;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TracedResponseBuilder extends Response.Builder {
    private Response.Builder delegate;

    public TracedResponseBuilder(Response.Builder builder) {
        // The delegate must be non-null; the empty superclass builder created implicitly is never
        // read by the overrides.
        this.delegate = builder;
    }

    @Override
    public Response.Builder addHeader(String name, String value) {
        return delegate.addHeader(name, value);
    }

    @Override
    public Response.Builder body(ResponseBody body) {
        return delegate.body(body);
    }

    @Override
    public Response build() {
        // The delegate's build enforces OkHttp's required fields, failing for example on a missing
        // request or protocol or on a negative code.
        return delegate.build();
    }

    @Override
    public Response.Builder cacheResponse(Response response) {
        return delegate.cacheResponse(response);
    }

    @Override
    public Response.Builder code(int code) {
        // The code is stored unchecked; a negative value fails only later, in build.
        return delegate.code(code);
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        return delegate.handshake(handshake);
    }

    @Override
    public Response.Builder header(String name, String value) {
        return delegate.header(name, value);
    }

    @Override
    public Response.Builder headers(Headers headers) {
        return delegate.headers(headers);
    }

    @Override
    public Response.Builder message(String message) {
        return delegate.message(message);
    }

    @Override
    public Response.Builder networkResponse(Response response) {
        return delegate.networkResponse(response);
    }

    @Override
    public Response.Builder priorResponse(Response response) {
        return delegate.priorResponse(response);
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        return delegate.protocol(protocol);
    }

    @Override
    public Response.Builder removeHeader(String name) {
        return delegate.removeHeader(name);
    }

    @Override
    public Response.Builder request(Request request) {
        // Without a request, the delegate's build fails, so this call is needed before build.
        return delegate.request(request);
    }

}
