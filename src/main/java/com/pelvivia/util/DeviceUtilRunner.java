/*
 * Decides when each kind of device identifier may be read again, and keeps its state in the
 * "device_util_runner" preferences. A caller asks a DeviceInfo constant canRun, reads the value if
 * the answer is true, and then calls hadRun so the time of that read is stored under the
 * constant's key. canRun says yes once, as soon as READ_PHONE_STATE is first seen granted.
 * Otherwise it leaves the choice to WlbDateUtils.moreThan, given the last stored time and the
 * shared interval.
 */
package com.pelvivia.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.util.sp.WlbSpUtils;

import java.util.concurrent.TimeUnit;

public class DeviceUtilRunner {

    private static final String TAG = "DeviceUtilRunner";
    public static final String DEVICE_UTIL_RUNNER = "device_util_runner";
    /**
     * Defaults to one day in milliseconds and is shared by all constants;
     * setDeviceInfoIntervalTime replaces it.
     */
    private static long sDeviceInfoIntervalTime = TimeUnit.DAYS.toMillis(1);//顺延几天

    private static final String KEY_IMEI = "key_imei";
    private static final String KEY_IMEI2 = "key_imei2";
    private static final String KEY_IMSI = "key_imsi";
    private static final String KEY_ICCID = "key_iccid";
    private static final String KEY_MEID = "key_meid";
    private static final String KEY_SERIAL = "key_serial";

    private static final String KEY_HAS_PERMISSION = "key_has_permission";

    public enum DeviceInfo {
        IMEI(KEY_IMEI),
        IMEI2(KEY_IMEI2),
        IMSI(KEY_IMSI),
        ICCID(KEY_ICCID),
        MEID(KEY_MEID),
        SERIAL(KEY_SERIAL),
        ;

        private String mKey;

        DeviceInfo(String key) {
            mKey = key;
        }

        boolean canRun(Context context) {
            if (context == null || TextUtils.isEmpty(mKey)) {
                return false;
            }
            /*is has permission*/
            boolean has = WlbPermissionUtils.hasPermissions(context, "android.permission.READ_PHONE_STATE");
            WlbLogger.t(TAG).d("hasPermissions:" + has);
            /*had get with permission*/
            boolean hadGetWithPermission = hadGetWithPermission(context, getHadGetWithPermissionKey());
            WlbLogger.t(TAG).d("当前获取:" + mKey + "[hadGetWithPermission:" + hadGetWithPermission + "]");
            // The flag is written before the caller reads anything, so this branch returns true
            // only on the first call after the permission appears; later calls fall through to the
            // time check.
            if (has && !hadGetWithPermission) {
                WlbSpUtils.getPrefAccessor(context, DEVICE_UTIL_RUNNER).putBoolean(getHadGetWithPermissionKey(), true);
                return true;

            }
            /* more  time*/
            WlbLogger.t(TAG).d("sDeviceInfoIntervalTime:" + sDeviceInfoIntervalTime);
            // This is 0L when hadRun was never called for this key.
            long lastTime = WlbSpUtils.getPrefAccessor(context, DEVICE_UTIL_RUNNER).getLong(mKey, 0L);
            boolean moreThan = WlbDateUtils.moreThan(lastTime, sDeviceInfoIntervalTime);
            return moreThan;
        }

        String getHadGetWithPermissionKey() {
            // For IMEI this gives "key_imeikey_has_permission", which is kept apart from the
            // timestamp key.
            return mKey + KEY_HAS_PERMISSION;
        }

        void hadRun(Context context) {
            WlbLogger.t(TAG).d("hadRun:" + context + "  mKey" + mKey);
            if (context == null || TextUtils.isEmpty(mKey)) {
                return;
            }
            WlbSpUtils.getPrefAccessor(context, DEVICE_UTIL_RUNNER).putLong(mKey, System.currentTimeMillis());
        }
    }

    public static boolean hadGetWithPermission(Context context, String key) {
        boolean has = true;
        // A missing context or key counts as already recorded, so canRun skips its permission
        // branch.
        if (context == null || TextUtils.isEmpty(key)) {
            return has;
        }
        try {
            // If this throws, the result stays true.
            has = WlbSpUtils.getPrefAccessor(context, DEVICE_UTIL_RUNNER).getBoolean(key, false);
        } catch (Exception e) {
        }
        return has;
    }

    public static void setDeviceInfoIntervalTime(long deviceInfoIntervalTime) {
        DeviceUtilRunner.sDeviceInfoIntervalTime = deviceInfoIntervalTime;
    }
}
