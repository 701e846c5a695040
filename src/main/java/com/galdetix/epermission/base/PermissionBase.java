/*
 * Abstract handler that holds a Context. Subclasses create a request of type T from a
 * RequestCallback, start permission requests, turn grant results into callback calls, and open a
 * request screen from an Activity with a request code.
 */
package com.galdetix.epermission.base;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.callback.RequestCallback;

/**
 * Title: 权限处理器基类
 */
public abstract class PermissionBase<T> {

    protected Context context;

    public PermissionBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract T createRequest(RequestCallback callback);

    public abstract void requestPermissions(RequestCallback callback);

    public abstract void handleRequestResult(int[] grantResults, RequestCallback callback);

    public abstract void startPermissionRequest(Activity activity, int requestCode);
}
