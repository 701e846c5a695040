/*
 * Response.Builder subclass whose with- and buildTraced methods act on a wrapped builder, returned
 * by OkHttpHelper when instrumentation is on. Forwarding methods return the wrapped builder's
 * result, so further chained calls go to that builder and bypass this wrapper.
 */
package com.mob.mobapm.okhttp;

import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

/**
 * Response builder that forwards every call to the wrapped builder.
 */
public class TracedResponseBuilder extends Response.Builder {

    /**
     * Target of every forwarding method; inherited Response.Builder methods called on this object
     * act on its own separate state, which buildTraced never reads.
     */
    private Response.Builder builder;

    public TracedResponseBuilder(Response.Builder builder) {
        this.builder = builder;
    }

    public Response.Builder withCode(int code) {
        return builder.code(code);
    }

    public Response.Builder withHandshake(Handshake handshake) {
        return builder.handshake(handshake);
    }

    public Response.Builder withHeaders(Headers headers) {
        return builder.headers(headers);
    }

    public Response.Builder withProtocol(Protocol protocol) {
        return builder.protocol(protocol);
    }

    public Response.Builder withRequest(Request request) {
        return builder.request(request);
    }

    public Response.Builder withNetworkResponse(Response networkResponse) {
        return builder.networkResponse(networkResponse);
    }

    /**
     * OkHttpHelper.wrapResponseBuilderWithBody returns this call's result, which is the wrapped
     * builder's return value rather than this wrapper.
     */
    public Response.Builder withBody(ResponseBody body) {
        return builder.body(body);
    }

    public Response.Builder withMessage(String message) {
        return builder.message(message);
    }

    /**
     * Replaces all existing values for the name; withAddedHeader keeps them and appends.
     */
    public Response.Builder withHeader(String name, String value) {
        return builder.header(name, value);
    }

    /**
     * Built entirely from the wrapped builder, so any validation or defaults come from it.
     */
    public Response buildTraced() {
        return builder.build();
    }

    public Response.Builder withCacheResponse(Response cacheResponse) {
        return builder.cacheResponse(cacheResponse);
    }

    public Response.Builder withoutHeader(String name) {
        return builder.removeHeader(name);
    }

    public Response.Builder withAddedHeader(String name, String value) {
        return builder.addHeader(name, value);
    }

    public Response.Builder withPriorResponse(Response priorResponse) {
        return builder.priorResponse(priorResponse);
    }

}
