/*
 * Gives lazy, cached access to device identifiers, hardware and OS details, and the current
 * network class. Each cached getter checks its static field and calls the matching provider only
 * while the value is null or empty, then keeps the result. A provider that returns empty is
 * therefore asked again on every call. There is no locking, so concurrent first calls may each
 * query the provider and the last write stays. getNetworkType is never cached and reads the live
 * connection each time, handing most mobile subtypes to getNetworkClass.
 */
package com.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rj.app.AppContext;
import com.pelvivia.WlbInfoUtils;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbOAIDUtils;

public class DeviceInfo {

    /**
     * The empty-string defaults make TextUtils.isEmpty the single "not fetched yet" test for every
     * cached string.
     */
    private static String uuid = "";
    private static String uid = "";
    private static String imei = "";
    private static String oaid = "";
    private static String mac = "";
    private static String imsi = "";
    private static String androidId = "";
    private static String iccid = "";
    private static String resolution = "";
    private static String brand = "";
    private static String model = "";
    private static String osVersion = "";
    /**
     * 0 doubles as "not fetched"; this works because Build.VERSION.SDK_INT is never 0 on a device.
     */
    private static int sdkInt;

    /**
     * These are the values getNetworkType returns; the empty string it returns when no
     * ConnectivityManager exists is not one of them.
     */
    public static final String NETWORK_UNKNOWN = "UNKNOWN";
    public static final String NETWORK_WIFI = "WiFi";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    public static final String NETWORK_5G = "5G";

    public static String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = WlbInfoUtils.getWlbUUid(AppContext.getContext(), "");
        }
        return uuid;
    }

    public static String getUid() {
        if (TextUtils.isEmpty(uid)) {
            uid = WlbInfoUtils.getWlbUid(AppContext.getContext(), "");
        }
        return uid;
    }

    public static String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = WlbInfoUtils.getIMEI(AppContext.getContext(), "");
        }
        return imei;
    }

    public static String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            // Unlike the other identifier providers, the OAID provider is called without a
            // context.
            oaid = WlbOAIDUtils.getOaid();
        }
        return oaid;
    }

    public static String getMac() {
        if (TextUtils.isEmpty(mac)) {
            mac = WlbInfoUtils.getMAC(AppContext.getContext(), "");
        }
        return mac;
    }

    public static String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = WlbInfoUtils.getIMSI(AppContext.getContext(), "");
        }
        return imsi;
    }

    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = WlbInfoUtils.getAndroidID(AppContext.getContext(), "");
        }
        return androidId;
    }

    public static String getIccid() {
        if (TextUtils.isEmpty(iccid)) {
            iccid = WlbInfoUtils.getICCID(AppContext.getContext(), "");
        }
        return iccid;
    }

    public static String getResolution() {
        if (TextUtils.isEmpty(resolution)) {
            resolution = WlbDeviceUtils.getResolution(AppContext.getContext());
        }
        return resolution;
    }

    public static String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            // Build fields do not change during the process, so caching only saves repeated reads;
            // an empty BRAND would be read again on each call.
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    public static int getSdkInt() {
        if (sdkInt == 0) {
            sdkInt = Build.VERSION.SDK_INT;
        }
        return sdkInt;
    }

    public static String getNetworkType(){
        // A null manager yields "" rather than NETWORK_UNKNOWN, so callers can tell "no service"
        // apart from "no known network".
        ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, control falls to the final
        // NETWORK_UNKNOWN.
        if (networkInfo != null && networkInfo.isConnected()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // NR is tested here because getNetworkClass has no NR case and would map a 5G link
                // to NETWORK_UNKNOWN.
                if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_NR) {
                    return NETWORK_5G;
                } else {
                    return getNetworkClass(networkInfo);
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else {
                // Connected networks that are neither mobile nor Wi-Fi, such as Ethernet, are
                // reported as unknown.
                return NETWORK_UNKNOWN;
            }
        }

        return NETWORK_UNKNOWN;
    }

    private static String getNetworkClass(NetworkInfo info) {
        // Groups radio subtypes by generation; for example, NETWORK_TYPE_HSPAP falls into the 3G
        // group, and any unlisted subtype returns NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            //2G网络
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;

            //3G网络
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            //4G网络
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_UNKNOWN;
        }
    }
}
