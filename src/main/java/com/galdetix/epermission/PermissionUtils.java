package com.galdetix.epermission;

import android.app.AppOpsManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {

    /**
     * A permission with no app-op behind it has nothing to check past checkPermission.
     */
    public static boolean isOpExempt(String permission) {
        // Below M this returns false; permissionToOp exists only from M.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && TextUtils.isEmpty(AppOpsManager.permissionToOp(permission));
    }
}
