/*
 * Answers two questions about the active connection through ConnectivityManager. One labels it
 * WiFi, 2G, 3G or 4G from its type and mobile subtype, and the other reports whether it is
 * connected. Both return a fixed fallback ("unknown" or false) for a null context, a missing
 * service, no active connected network, or an exception.
 */
package com.pelvivia.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络相关辅助功能
 *
 */
public class WlbNetworkUtils {
    /**
     * Labels returned by getNetworkTypeDes.
     */
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_WIFI = "WiFi";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    /**
     * 获取网络类型
     */
    public static String getNetworkTypeDes(Context context) {
        if (context == null) {
            return NETWORK_TYPE_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_TYPE_UNKNOWN;
        }

        // Stays "unknown" for network types other than WiFi and mobile, and for mobile subtypes
        // not listed in the switch below.
        String type = NETWORK_TYPE_UNKNOWN;
        try {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // A disconnected network gets the same label as an unknown one.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return NETWORK_TYPE_UNKNOWN;
            }

            int netType = activeNetworkInfo.getType();
            int netSubType = activeNetworkInfo.getSubtype();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // For example, HSPA maps to "3G" and LTE to "4G". NR, or any other subtype not
                // listed, falls to default and leaves "unknown".
                switch (netSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = NETWORK_TYPE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = NETWORK_TYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = NETWORK_TYPE_4G;
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            // After an exception, whatever type was set before the failure is returned.
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 判断网络是否连接
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        // Unlike getNetworkTypeDes, this method needs ACCESS_NETWORK_STATE to be granted before it
        // queries the service.
        if (!WlbPermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The only true case is a non-null active network that reports isConnected.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the query threw.
        return false;
    }
}
