/*
 * Abstract callback that reports an outcome through onAllGranted, or through onSomeDenied with the
 * denied and granted lists; onRationale defaults to false and does not use its executor.
 */
package com.galdetix.epermission.callback;

import android.content.Context;

import java.util.List;

public abstract class RequestCallback {
    public abstract void onSomeDenied(List<String> deniedPermissions,List<String> grantedPermissions);

    public abstract void onAllGranted(List<String> permissions);

    public boolean onRationale(Context context,List<String> permissions,PermissionExecutor executor){
        return false;
    }
}
