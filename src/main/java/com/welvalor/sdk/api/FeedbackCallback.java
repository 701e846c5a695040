package com.welvalor.sdk.api;

/**
 * Answer of a feedback request, told by the id the caller gave it.
 */
public interface FeedbackCallback {
    /**
     * requestId lets one callback tell apart answers to several requests in flight.
     */
    void onSuccess(long requestId, String response);

    void onError(long requestId, Throwable error);
}
