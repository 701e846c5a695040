package com.rj.app;

import android.app.Application;
import android.content.Context;

/**
 * The one holder of the app's context and of the values the libraries share (the ad SDK's start
 * fills its part in {@code ad.init.SdkStarter}); CalendarApplication sets {@link #context} first.
 */
public final class AppContext {

    /**
     * Plain statics with no locking; read before they are set, they are null, 0 or false.
     */
    public static Context context;
    public static Application application;
    public static boolean debug;
    public static String packageName;
    public static String appName;
    public static String channel;
    public static String appId;
    public static String bdAppId;
    public static String xyAppId;
    public static String oaid;
    public static String host;
    public static String notificationChannelId;
    public static String notificationChannelName;
    public static int versionCode;
    public static String versionName;
    public static long firstInstallTime;
    public static long lastUpdateTime;

    private AppContext() {
    }

    public static Context getContext() {
        // Falls back to application when context is unset, and is null when neither is set.
        return context != null ? context : application;
    }
}
