package com.welvalor.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbLocationUtils;
import com.pelvivia.util.WlbNetworkUtils;

/**
 * The device data a feedback carries.
 */
class DeviceInfo {
    private static final String PLATFORM = "android";
    private static final String SDK_VERSION = "1.0";

    static String getMobileId(Context context) {
        return WlbDeviceUtils.getAndroidIDUseCache(context, "");
    }

    static String getPlatform() {
        return PLATFORM;
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    static String getAppVersion(Context context) {
        // Any failure yields "" instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getSystem() {
        return Build.VERSION.RELEASE;
    }

    static String getOperator(Context context) {
        // getSystemService returns null where there is no telephony service; the operator is then
        // "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** "wifi", "mobile" or "none". */
    static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, Ethernet included, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    static String getNetworkType(Context context) {
        return WlbNetworkUtils.getNetworkTypeDes(context);
    }

    /** "latitude,longitude" of the last known place, or "". */
    static String getGps(Context context) {
        WlbLocationUtils.WlbLocation location = WlbLocationUtils.getLastLocation(context);
        // The two doubles use default formatting, e.g. "31.5,121.25".
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    static String getGpsArea(Context context) {
        return "";
    }
}
