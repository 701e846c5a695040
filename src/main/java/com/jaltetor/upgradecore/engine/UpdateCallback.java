/*
 * Reports a request's outcome as an error code and message, or a value.
 */
package com.jaltetor.upgradecore.engine;

public interface UpdateCallback<T> {
    void onError(int code, String msg);

    void onSuccess(T t);
}
