/*
 * Wraps an OkHttp Call so that the request and its outcome are recorded into a Transaction. Both
 * execute and enqueue first run ensureTransaction, which creates the transaction if needed and
 * records the request. execute then records either the response or the IOException. enqueue
 * instead hands the same transaction to a TracedCallback, which records the result later. The
 * remaining Call methods forward to the delegate unchanged.
 */
package com.mob.mobapm.okhttp.wrapper;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.error.ExceptionRecorder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Timeout;

public class TracedCall implements Call {
    /**
     * Shared with the TracedCallback that enqueue creates, so asynchronous results land in this
     * same instance; it may start null and is then created lazily by ensureTransaction.
     */
    private Transaction transaction;
    private Call delegate;
    private Request request;

    TracedCall(OkHttpClient client, Request request, Call call, Transaction transaction) {
        this.request = request;
        this.delegate = call;
        this.transaction = transaction;
    }

    /**
     * Reads getTransStatus before calling ensureTransaction, so it relies on execute having
     * already set the transaction. At status 2 or above the delegate's response is returned as is;
     * otherwise the recorder's returned response replaces it.
     */
    private Response recordResponse(Response response) {
        // Only record the response while the transaction has not reached status 2
        if (transaction.getTransStatus() < 2) {
            return TransactionRecorder.recordResponse(ensureTransaction(), response);
        }
        return response;
    }

    /**
     * Records the request on every call, not only the first, and keeps returning the same instance
     * once it exists.
     */
    protected Transaction ensureTransaction() {
        if (transaction == null) {
            transaction = new Transaction();
        }
        TransactionRecorder.recordRequest(transaction, request);
        return transaction;
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public void enqueue(Callback callback) {
        ensureTransaction();
        delegate.enqueue(new TracedCallback(callback, transaction));
    }

    @Override
    public Response execute() throws IOException {
        ensureTransaction();
        Response response = null;
        try {
            response = delegate.execute();
        } catch (IOException e) {
            // Only IOException is recorded here; it is rethrown unchanged so the caller sees the
            // original failure.
            recordException(e);
            throw e;
        }
        return recordResponse(response);
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public Request request() {
        // Answers from the delegate rather than from the stored request field.
        return delegate.request();
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public Call clone() {
        // The clone is the delegate's own Call, not a TracedCall, so it skips the recording done
        // here.
        return delegate.clone();
    }

    protected void recordException(Exception e) {
        ExceptionRecorder.record(ensureTransaction(), e);
    }

    public Call getDelegate() {
        return delegate;
    }
}
