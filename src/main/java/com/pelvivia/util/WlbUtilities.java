package com.pelvivia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class WlbUtilities {
    /**
     * Both flags are read once, when the class loads.
     */
    public static final boolean ATLEAST_API_23 = Build.VERSION.SDK_INT >= 23;
    public static final boolean ATLEAST_API_29 = Build.VERSION.SDK_INT >= 29;

    /**
     * True in the process named like the package (not in a ":remote" one).
     */
    public static boolean isOnMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which skips the search.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return TextUtils.equals(info.processName, context.getPackageName());
                }
            }
        }
        // When the own pid is not found or no list is available, the process is treated as main.
        return true;
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * A system property (android.os.SystemProperties), or the default.
     */
    public static String getSystemProperty(String key, String defValue) {
        try {
            // The hidden class is reached by reflection. Any failure, including blocked access,
            // gives defValue.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (Throwable e) {
            return defValue;
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhoneValid(String phone) {
        // Exactly 11 digits starting with 1: "10000000000" passes, while "+86" prefixes and spaces
        // fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
