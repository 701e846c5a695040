/*
 * Abstract callback with two required outcome methods, onGranted and onDenied, plus an
 * onRequestIntercepted hook whose default returns false.
 */
package com.galdetix.epermission.callback;

import android.content.Context;

public abstract class CheckCallback {
    public abstract void onGranted();

    public abstract void onDenied();

    public boolean onRequestIntercepted(Context context,PermissionExecutor executor){
        return false;
    }
}
