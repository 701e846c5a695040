/*
 * Callback wrapper that records failures against a shared Transaction before passing them on, and
 * traces responses before the caller's callback sees them.
 */
package com.mob.mobapm.okhttp;

import com.mob.mobapm.error.ExceptionRecorder;
import com.mob.mobapm.core.Transaction;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TracedCallback implements Callback {

    private Callback delegate;
    private Transaction transaction;

    public TracedCallback(Callback delegate, Transaction transaction) {
        this.delegate = delegate;
        this.transaction = transaction;
    }

    public void onFailure(Request request, IOException exception) {
        // Recording comes first, so the error is logged even if the delegate's onFailure throws.
        reportError(exception);
        delegate.onFailure(request, exception);
    }

    public void onResponse(Response response) throws IOException {
        // No request is attached here; when built by TracedCall.enqueueTraced, the transaction
        // already holds it.
        delegate.onResponse(traceResponse(response));
    }

    private Response traceResponse(Response response) {
        // Status 2 or above: pass the response through untouched
        if (transaction.getTransStatus() >= 2) {
            return response;
        }
        return OkHttpTracer.traceResponse(transaction, response);
    }

    public void reportError(Exception e) {
        ExceptionRecorder.record(transaction, e);
    }

}
