/*
 * Checks runtime permissions for the app's own process and starts permission requests from an
 * Activity or platform Fragment. A request is made only on API 23 or higher, and its result
 * arrives through that component.
 */
package com.pelvivia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限相关
 * 
 * 
 */
public class WlbPermissionUtils {
    private static final String TAG = "WlbPermissionUtils";

    /**
     * Suitable only for an Activity or android.app.Fragment when ATLEAST_API_23 holds. Otherwise
     * the method logs a message chosen by which condition failed.
     */
    private static boolean checkCallingObjectSuitability(Object object) {
        boolean isActivity = object instanceof Activity;
        boolean isFragment = object instanceof Fragment;
        boolean isSuitable = WlbUtilities.ATLEAST_API_23;
        if (!isActivity && !isFragment) {
            isSuitable = false;
        }

        if (isSuitable) {
            return true;
        } else {
            String errorMsg;

            if (isActivity || isFragment) {
                errorMsg = "Target SDK needs to be greater than 23";
            } else {
                errorMsg = "Caller must be an Activity or a Fragment.";
            }

            WlbLogger.t(TAG).e(errorMsg);
            return false;
        }
    }

    /**
     * The annotation only silences lint warnings. The API level check itself is done by
     * checkCallingObjectSuitability before this is called.
     */
    @TargetApi(23)
    private static void executePermissionsRequest(Object object, String[] perms, int requestCode) {
        if (object instanceof Activity) {
            ((Activity)object).requestPermissions(perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment)object).requestPermissions(perms, requestCode);
        }
    }

    /**
     * Every permission must be granted, and the first missing one returns false. An empty array
     * returns true because the loop never runs. A null context or null array, or an exception,
     * returns false.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (context == null || perms == null)
            return false;

        try {
            for (String perm : perms) {
                boolean hasPerm = (context.checkPermission(
                        perm, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 请求结果回调到 Activity#onRequestPermissionsResult(int, String[], int[])
     * 
     * @param object
     *            The Object delegating the permissions requests. It can be an
     *            Activity or a Fragment.
     * @param requestCode
     *            Request code for this permissions request. Later passed into
     *            your onRequestPermissionsResult() method
     * @param perms
     *            One or more permissions.
     */
    public static void requestPermissions(Object object, int requestCode, String... perms) {
        // When the object is unsuitable, no request is made and no result callback follows.
        if (object == null || perms == null)
            return;

        if (checkCallingObjectSuitability(object)) {
            executePermissionsRequest(object, perms, requestCode);
        }
    }
}
