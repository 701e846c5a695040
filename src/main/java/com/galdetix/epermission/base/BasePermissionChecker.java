/*
 * Abstract checker for one permission-like capability that holds a Context. Subclasses report
 * whether the capability is on, verify it into a callback, open its settings screen, and build a
 * request object of type T.
 */
package com.galdetix.epermission.base;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.callback.CheckCallback;

public abstract class BasePermissionChecker<T> {

    protected Context context;

    public BasePermissionChecker(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract T request(CheckCallback callback);

    public abstract boolean isEnabled();

    public abstract void verify(CheckCallback callback);

    public abstract void openSettings(Activity activity, int requestCode);
}
