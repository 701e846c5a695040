/*
 * Traced OkHttp call that forwards execute, enqueue and cancel to a separately created delegate
 * Call and records the outcome in a Transaction. Synchronous responses are traced here and their
 * IOExceptions recorded, then rethrown; asynchronous calls hand the same Transaction to a
 * TracedCallback.
 */
package com.mob.mobapm.okhttp;

import com.mob.mobapm.error.ExceptionRecorder;
import com.mob.mobapm.core.Transaction;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TracedCall extends Call {

    private Call call;
    private Request request;
    private Transaction transaction;

    TracedCall(OkHttpClient client, Request request, Call call, Transaction transaction) {
        super(client, request);
        this.request = request;
        this.call = call;
        this.transaction = transaction;
    }

    private Response traceResponse(Response resp) {
        // Only trace while the transaction status is below 2
        if (transaction.getTransStatus() < 2) {
            return OkHttpTracer.traceResponse(ensureTransaction(), resp);
        }
        return resp;
    }

    /**
     * Only IOException is recorded; unchecked exceptions from the delegate pass through
     * unrecorded.
     */
    public Response executeTraced() throws IOException {
        ensureTransaction();
        try {
            return traceResponse(call.execute());
        } catch (IOException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void enqueueTraced(Callback responseCallback) {
        ensureTransaction();
        // ensureTransaction runs first, so the callback receives a non-null transaction with the
        // request already attached.
        call.enqueue(new TracedCallback(responseCallback, transaction));
    }

    public void cancelTraced() {
        // Cancels the delegate rather than the Call this class extends, and isCanceledTraced below
        // reads that same delegate.
        call.cancel();
    }

    public boolean isCanceledTraced() {
        return call.isCanceled();
    }

    /**
     * Runs attachRequest on every call, not only on creation; a successful executeTraced reaches
     * it twice, once directly and once through traceResponse.
     */
    public Transaction ensureTransaction() {
        if (transaction == null) {
            transaction = new Transaction();
        }
        OkHttpTracer.attachRequest(transaction, request);
        return transaction;
    }

    public void reportError(Exception e) {
        ExceptionRecorder.record(ensureTransaction(), e);
    }
}
