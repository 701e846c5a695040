package com.mob.mobapm.okhttp;

import com.mob.mobapm.core.Transaction;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/** Stand-in for MobTech APM's OkHttp 2 tracer: marks the transaction's steps, reports nothing. */
public class OkHttpTracer {
    public static void attachRequest(Transaction transaction, Request request) {
        transaction.setTransStatus(1);
    }

    public static Response traceResponse(Transaction transaction, Response response) {
        transaction.setTransStatus(2);
        return response;
    }
}
