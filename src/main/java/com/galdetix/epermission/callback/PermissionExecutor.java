package com.galdetix.epermission.callback;

/**
 * Handed to an interceptor (onRationale / onRequestIntercepted) so it can go on with the request
 * or drop it.
 */
public interface PermissionExecutor {
    void execute();

    void cancel();
}
