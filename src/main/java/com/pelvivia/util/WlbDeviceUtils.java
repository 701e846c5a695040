package com.pelvivia.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

import java.util.concurrent.Callable;

/**
 * Device identifiers. Phone identifiers are read through {@link DeviceUtilRunner} (at most once per
 * interval, or as soon as READ_PHONE_STATE arrives) and kept between reads; every read that the
 * system refuses gives the caller's default. "UseCache" variants keep the first value found for the
 * life of the process.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class WlbDeviceUtils {
    // The value read for an identifier is stored under DeviceUtilRunner's key for it plus this
    // suffix.
    private static final String KEY_VALUE_SUFFIX = "_value";

    private static String sImei;
    private static String sMac;
    private static String sAndroidId;
    private static String sBtAddress;

    private static String run(Context context, DeviceUtilRunner.DeviceInfo info, String defValue, Callable<String> reader) {
        if (context == null) {
            return defValue;
        }
        IPrefAccessor pref = WlbSpUtils.getPrefAccessor(context, DeviceUtilRunner.DEVICE_UTIL_RUNNER);
        String key = info.getHadGetWithPermissionKey() + KEY_VALUE_SUFFIX;
        // The last stored value is the fallback when no fresh read happens or the read fails.
        String value = pref.getString(key, null);
        // When canRun says no, the stored value comes back without asking the system.
        if (info.canRun(context)) {
            try {
                String read = reader.call();
                // An empty read never overwrites a stored value.
                if (!TextUtils.isEmpty(read)) {
                    value = read;
                    pref.putString(key, value);
                }
            } catch (Throwable e) {
                // refused by the system: keep what was read before
            }
            // hadRun is called after failed or empty reads too, not only after successful ones.
            info.hadRun(context);
        }
        // Null or empty ends as defValue, so "" is never returned unless the caller passes it.
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI(final Context context, String defValue) {
        // Slots 0 and 1 are the two SIM slots. getImei and getMeid need API 26; on older devices
        // they throw and run keeps the stored value.
        return run(context, DeviceUtilRunner.DeviceInfo.IMEI, defValue, () -> telephony(context).getImei(0));
    }

    public static String getIMEI2(final Context context, String defValue) {
        return run(context, DeviceUtilRunner.DeviceInfo.IMEI2, defValue, () -> telephony(context).getImei(1));
    }

    public static String getMEID(final Context context, String defValue) {
        return run(context, DeviceUtilRunner.DeviceInfo.MEID, defValue, () -> telephony(context).getMeid());
    }

    public static String getIMSI(final Context context, String defValue) {
        return run(context, DeviceUtilRunner.DeviceInfo.IMSI, defValue, () -> telephony(context).getSubscriberId());
    }

    public static String getICCID(final Context context, String defValue) {
        return run(context, DeviceUtilRunner.DeviceInfo.ICCID, defValue, () -> telephony(context).getSimSerialNumber());
    }

    public static String getSerial(final Context context, String defValue) {
        // Build.getSerial also needs API 26 and permission; a refusal is caught in run.
        return run(context, DeviceUtilRunner.DeviceInfo.SERIAL, defValue, () -> Build.getSerial());
    }

    /**
     * Apps see no hardware MAC since Android 6: the default comes back.
     */
    public static String getMAC(Context context, String defValue) {
        return defValue;
    }

    public static String getBtAddress(Context context, String defValue) {
        // Throwable is caught because reading the adapter can fail when permission is missing.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String address = adapter == null ? null : adapter.getAddress();
            return TextUtils.isEmpty(address) ? defValue : address;
        } catch (Throwable e) {
            return defValue;
        }
    }

    public static String getAndroidID(Context context, String defValue) {
        if (context == null) {
            return defValue;
        }
        // Since Android 8, ANDROID_ID differs per signing key and per user, so other apps see
        // another value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? defValue : id;
    }

    public static String getIMEIUseCache(Context context, String defValue) {
        // Empty results are not cached, so a failed read is tried again on the next call. The
        // first non-empty value holds for the process.
        if (TextUtils.isEmpty(sImei)) {
            sImei = getIMEI(context, "");
        }
        return TextUtils.isEmpty(sImei) ? defValue : sImei;
    }

    public static String getMACUseCache(Context context, String defValue) {
        if (TextUtils.isEmpty(sMac)) {
            sMac = getMAC(context, "");
        }
        return TextUtils.isEmpty(sMac) ? defValue : sMac;
    }

    public static String getAndroidIDUseCache(Context context, String defValue) {
        if (TextUtils.isEmpty(sAndroidId)) {
            sAndroidId = getAndroidID(context, "");
        }
        return TextUtils.isEmpty(sAndroidId) ? defValue : sAndroidId;
    }

    public static String getBtAddressUseCache(Context context, String defValue) {
        if (TextUtils.isEmpty(sBtAddress)) {
            sBtAddress = getBtAddress(context, "");
        }
        return TextUtils.isEmpty(sBtAddress) ? defValue : sBtAddress;
    }

    /**
     * The screen size in pixels, "width*height".
     */
    public static String getResolution(Context context) {
        // A null context gives "", not "0*0".
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 2340 screen gives "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
