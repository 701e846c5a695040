package com.jaltetor.commonlib.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application, the debug flag, the log tag and the preferences name set by
 * UpgradeManager.init.
 */
public final class CommonUtil {
    private static Application application;
    static boolean debug;
    static String logTag = "UpgradeLog";
    static String spName = "UpgradeSp";

    public static void init(Application app, Boolean isDebug, String logTagName, String spFileName) {
        application = app;
        // A null isDebug counts as false instead of failing on unboxing.
        debug = isDebug != null && isDebug;
        // These replace the defaults even when null is passed.
        logTag = logTagName;
        spName = spFileName;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /** Path of the installed APK of this app. */
    public static String getInstalledApkPath() {
        // Needs init first, since application is null until then.
        return application.getApplicationInfo().sourceDir;
    }
}
