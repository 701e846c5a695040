/*
 * Entry points that swap OkHttp 2 calls, request and response builders, and URL connections for
 * traced wrappers when ApmConfig.instrumentEnabled is true, and hand back the plain OkHttp objects
 * when it is false. Each method reads the flag on every call, so changing it affects only objects
 * created afterwards. A traced call gets a fresh Transaction that its TracedCall and any
 * TracedCallback built from it share.
 */
package com.mob.mobapm.okhttp;

import com.mob.mobapm.core.ApmConfig;
import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.instrument.HttpConnectionWrapper;
import com.mob.mobapm.instrument.HttpsConnectionWrapper;
import com.mob.tools.proguard.ClassKeeper;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class OkHttpHelper implements ClassKeeper {
    /**
     * Binary name of OkHttp's cache response body type, with $ separating the nested class.
     */
    static final String CACHE_RESPONSE_BODY_CLASS = "com.squareup.okhttp.Cache$CacheResponseBody";

    public static Call newTracedCall(OkHttpClient client, Request request) {
        if (!ApmConfig.instrumentEnabled) {
            return client.newCall(request);
        }
        Transaction transaction = new Transaction();
        // client.newCall runs in both branches; the wrapper keeps that delegate call and forwards
        // execution to it.
        return new TracedCall(client, request, client.newCall(request), transaction);
    }

    public static Request buildRequest(Request.Builder builder) {
        // buildTraced only calls builder.build(), so both branches produce the same Request from
        // the caller's builder.
        return ApmConfig.instrumentEnabled ? new TracedRequestBuilder(builder).buildTraced() : builder.build();
    }

    public static Response.Builder wrapResponseBuilder(Response.Builder builder) {
        return ApmConfig.instrumentEnabled ? new TracedResponseBuilder(builder) : builder;
    }

    public static Response.Builder wrapResponseBuilderWithBody(Response.Builder builder, ResponseBody body) {
        // withBody forwards to builder.body, so both branches set the body on the caller's builder
        // and return what that call returns.
        return ApmConfig.instrumentEnabled ? new TracedResponseBuilder(builder).withBody(body) : builder.body(body);
    }

    public static HttpURLConnection openConnection(OkUrlFactory factory, URL url) {
        HttpURLConnection connection = factory.open(url);
        if (!ApmConfig.instrumentEnabled) {
            return connection;
        }
        String protocol = url.getProtocol();
        if (protocol.equals("http")) {
            return new HttpConnectionWrapper(connection);
        }
        // An https URL whose connection is not an HttpsURLConnection, or any other protocol, falls
        // through to the plain HTTP wrapper below.
        if (protocol.equals("https") && (connection instanceof HttpsURLConnection)) {
            return new HttpsConnectionWrapper((HttpsURLConnection) connection);
        }
        return new HttpConnectionWrapper(connection);
    }

    public static ResponseBody getResponseBody(Response response) {
        return response.body();
    }
}
