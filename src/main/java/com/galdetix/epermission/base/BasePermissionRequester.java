/*
 * Drives a request that is backed by a checker. start grants at once when the checker already
 * reports the capability as enabled. Otherwise it lets the callback intercept, or launches the
 * host activity through execute. Grants and denials reach the callback through Scheduler.post. A
 * returned result is re-checked by the checker's verify rather than read from grantResults.
 */
package com.galdetix.epermission.base;

import com.galdetix.epermission.callback.CheckCallback;
import com.galdetix.epermission.util.Scheduler;

public abstract class BasePermissionRequester<T extends BasePermissionChecker> extends PermissionRequest {

    protected CheckCallback callback;
    protected T handler;

    public BasePermissionRequester(T handler) {
        super(handler.getContext());
        this.handler = handler;
    }

    @Override
    public void start() {
        if (handler.isEnabled()) {
            onGranted();
        } else {
            // If the callback returns true from onRequestIntercepted, it takes over the flow:
            // execute is skipped and nothing is launched.
            if (callback == null || !callback.onRequestIntercepted(context, this)) {
                execute();
            }
        }
    }

    @Override
    public void onDenied() {
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
    }

    public void onGranted() {
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGranted();
                }
            }
        });
    }

    @Override
    public void dispatchResult(String[] permissions, int[] grantResults) {
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                // Both arrays are ignored here. The outcome comes from the checker reading the
                // current state again, and verify returns early when the callback is null.
                handler.verify(callback);
            }
        });
    }

    public BasePermissionRequester setCallback(CheckCallback callback) {
        this.callback = callback;
        return this;
    }
}
