package com.mob.mobapm.okhttp.wrapper;

import com.mob.mobapm.core.Transaction;

import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for MobTech APM's OkHttp 3 recorder: marks the transaction's steps, reports nothing. */
public class TransactionRecorder {
    public static void recordRequest(Transaction transaction, Request request) {
        transaction.setTransStatus(1);
    }

    public static Response recordResponse(Transaction transaction, Response response) {
        transaction.setTransStatus(2);
        return response;
    }
}
