/*
 * Wraps a caller's OkHttp Callback so that the asynchronous result of a traced call is recorded
 * into the Transaction passed from TracedCall.enqueue before the caller's callback runs. Failures
 * go to ExceptionRecorder and responses go to TransactionRecorder.
 */
package com.mob.mobapm.okhttp.wrapper;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.error.ExceptionRecorder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TracedCallback implements Callback {
    private Transaction transaction;
    private Callback delegate;

    public TracedCallback(Callback callback, Transaction transaction) {
        this.delegate = callback;
        this.transaction = transaction;
    }

    /**
     * Unlike TracedCall, this checks for a null transaction, because the public constructor
     * accepts null. At status 2 or above the response passes through untouched.
     */
    private Response recordResponse(Response response) {
        // Only record the response while the transaction has not reached status 2
        if (transaction != null && transaction.getTransStatus() < 2) {
            return TransactionRecorder.recordResponse(transaction, response);
        }
        return response;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Recording happens before delegating, so the exception is captured even if the caller's
        // onFailure throws.
        recordException(e);
        delegate.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reassigned so the caller's callback receives the response the recorder returns, not the
        // original one.
        response = recordResponse(response);
        delegate.onResponse(call, response);
    }

    protected Transaction getTransaction() {
        return transaction;
    }

    protected void recordException(Exception e) {
        ExceptionRecorder.record(getTransaction(), e);
    }
}
