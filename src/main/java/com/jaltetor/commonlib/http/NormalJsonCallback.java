package com.jaltetor.commonlib.http;

/**
 * Result of a JSON request made through HttpManager, delivered on the main thread: the parsed body
 * (null when it was empty or not JSON), or an error code (HTTP status, or -1 when the request
 * failed) with its message.
 */
public abstract class NormalJsonCallback {

    /**
     * Cast o to the class passed to HttpManager.get, and expect null.
     */
    public abstract void onBaseSuccess(Object o);

    public abstract void onError(int code, String errorMsg);
}
