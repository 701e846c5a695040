package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network: connected, Wi-Fi, or its type name ("wifi", "mobile", "none").
 */
public final class NetStateUtils {

    /**
     * Null when there is no context, no ConnectivityManager or no active network; callers treat
     * null as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Uses CommonUtil's context; "mobile" covers any connected network that is not Wi-Fi.
     */
    public static String getNetworkType() {
        Context context = CommonUtil.getContext();
        if (!isNetworkConnected(context)) {
            return "none";
        }
        return isWifiNetwork(context) ? "wifi" : "mobile";
    }
}
