/*
 * Asks AppOpsManager, through reflection, whether this app's uid and package are in MODE_ALLOWED
 * for an op named by one of its static constants. Every unusable input and every reflective
 * failure counts as allowed, so false only comes from a check that completed.
 */
package com.galdetix.epermission.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppOpsChecker {
    public static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Each OP_ value here is the name of a field looked up on AppOpsManager, not an op code, and
     * is passed as the op argument.
     */
    public static final String REQUEST_INSTALL_PACKAGES = "OP_REQUEST_INSTALL_PACKAGES";

    public static final String SYSTEM_ALERT_WINDOW = "OP_SYSTEM_ALERT_WINDOW";
    public static final String POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    public static final String ACCESS_NOTIFICATIONS = "OP_ACCESS_NOTIFICATIONS";

    public static final String WRITE_SETTINGS = "OP_WRITE_SETTINGS";

    public static final String CAMERA = "OP_CAMERA";
    public static final String COARSE_LOCATION = "OP_COARSE_LOCATION";
    public static final String FINE_LOCATION = "OP_FINE_LOCATION";
    public static final String READ_PHONE_STATE = "OP_READ_PHONE_STATE";
    public static final String READ_EXTERNAL_STORAGE = "OP_READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "OP_WRITE_EXTERNAL_STORAGE";
    private static final int OP_FLAG = 4;
    @SuppressLint("NewApi")
    public static boolean isOpAllowed(Context context,String op){
        if(context == null || TextUtils.isEmpty(op) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            return true;
        }
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int uid = applicationInfo != null ? applicationInfo.uid : 0;
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method method = clazz.getMethod(CHECK_OP_NO_THROW,int.class,int.class,String.class);
            // An op name that AppOpsManager does not declare throws here, and the catch turns that
            // into true.
            Field field = clazz.getDeclaredField(op);
            // The op field is static, so the argument to get is ignored; its int value becomes the
            // op code for checkOpNoThrow(op, uid, package).
            int opResult = (int) method.invoke(appOpsManager,(Integer) field.get(Integer.class),uid,context.getPackageName());
            return opResult == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {

        }
        return true;
    }
}
