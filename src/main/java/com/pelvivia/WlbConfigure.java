/*
 * Holds process-wide reporting settings in static fields, read and written through paired static
 * setters and getters with no instance state. Some setters do more than store: positive-only
 * guards drop invalid intervals, the throttle and arrive-interval setters also switch their
 * feature flag on, and three setters forward values to DeviceUtilRunner or ActiveStrategy. Only
 * the commit switch is volatile, so it is the one field whose writes are guaranteed visible to
 * other threads.
 */
package com.pelvivia;

import android.app.Activity;

import com.pelvivia.annotations.Nullable;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.util.DeviceUtilRunner;

import java.util.HashSet;
import java.util.Set;


public class WlbConfigure {

    // 最小发送间隔：30秒
    private static final int MIIN_SEND_INTERVAL_SECONDS = 30;

    private static String sMainChannel;
    private static boolean sSupportMultiProcess;
    private static boolean sRequestPermissionEnable;
    private static boolean sDebugEnable;
    /**
     * Defaults to true, as does the commit switch; every other boolean flag here starts false.
     */
    private static boolean sThirdAppTrafficDataEnable = true;
    private static boolean sAppArriveEnable;
    private static boolean sAppActiveEnable;
    /**
     * Zero means unset, and getAppArriveIntervalHours then returns the caller's default.
     */
    private static int sAppArriveIntervalHours;
    /**
     * Stored raw and clamped only on read, so a value below 30 is kept but never returned.
     */
    private static int sSendIntervalSeconds;
    private static WlbRecoveryCallback sRecoveryCallback;
    private static boolean sCrashRecoveryEnable;
    /**
     * Starts empty; setActivityBlackList replaces the set by reference rather than copying into
     * it.
     */
    private static Set<Class<? extends Activity>> sActivityClassBlackSet = new HashSet<>();
    private static volatile boolean sCommitSwitchEnable = true;

    @Nullable
    public static String getMainChannel() {
        return sMainChannel;
    }

    public static void setMainChannel(String sMainChannel) {
        WlbConfigure.sMainChannel = sMainChannel;
    }

    public static boolean istMultiProcessEnable() {
        return sSupportMultiProcess;
    }

    public static void setMultiProcessEnable(boolean supportMultiProcess) {
        WlbConfigure.sSupportMultiProcess = supportMultiProcess;
    }

    public static boolean isRequestPermissionsEnable() {
        return sRequestPermissionEnable;
    }

    public static void setRequestPermissionsEnable(boolean enable) {
        WlbConfigure.sRequestPermissionEnable = enable;
    }

    public static void setDebugEnable(boolean debugEnable) {
        WlbConfigure.sDebugEnable = debugEnable;
    }

    public static boolean isDebugEnable() {
        return sDebugEnable;
    }

    public static void setDeviceInfoIntervalTime(long intervalTime) {
        // Zero or negative intervals are not passed on to DeviceUtilRunner.
        if (intervalTime > 0) {
            DeviceUtilRunner.setDeviceInfoIntervalTime(intervalTime);
        }
    }

    public static void setCommitSwitchEnable(boolean commitSwitchEnable) {
        sCommitSwitchEnable = commitSwitchEnable;
    }

    /**
     * 三方应用流量总数统计
     */
    public static void setThirdAppsTrafficDataEnable(boolean thirdAppTrafficDataEnable) {
        sThirdAppTrafficDataEnable = thirdAppTrafficDataEnable;
    }

    public static boolean isThirdAppsTrafficDataEnable() {
        return sThirdAppTrafficDataEnable;
    }

    public static void setAppArriveEnable(boolean appArriveEnable) {
        sAppArriveEnable = appArriveEnable;
    }

    public static boolean isAppArriveEnable() {
        return sAppArriveEnable;
    }

    public static boolean isAppActiveEnable() {
        return sAppActiveEnable;
    }

    public static void setAppActiveEnable(boolean appActiveEnable) {
        sAppActiveEnable = appActiveEnable;
    }

    public static boolean isCommitSwitchEnable() {
        return sCommitSwitchEnable;
    }

    public static void setAppArriveIntervalHours(int appArriveIntervalHours) {
        // A positive value both enables arrive reporting and stores the interval; zero or negative
        // changes neither, so this cannot switch the feature off.
        if (appArriveIntervalHours > 0) {
            setAppArriveEnable(true);
            sAppArriveIntervalHours = appArriveIntervalHours;
        }
    }

    /**
     * @param defaultInterval 默认间隔时间，单位：小时
     * @return 应用到达事件间隔，单位：小时
     */
    public static int getAppArriveIntervalHours(int defaultInterval) {
        // After setAppArriveIntervalHours(6) this returns 6; if it was never set,
        // getAppArriveIntervalHours(24) returns 24.
        if (sAppArriveIntervalHours > 0) {
            return sAppArriveIntervalHours;
        } else {
            return defaultInterval;
        }
    }

    /**
     * 应用启动后，距离下次再上报【启动】事件需要冷却的时间，单位：秒。
     */
    public static void setAppNewlyThrottleSeconds(int cooledSeconds) {
        // Any call, even with zero or a negative value, turns the active flag on before the
        // seconds are forwarded unchecked.
        setAppActiveEnable(true);
        ActiveStrategy.setAppNewlyThrottleSeconds(cooledSeconds);
    }

    /**
     * 应用激活后，APP处于非活跃状态后，距离下次再上报【激活】事件需要冷却的时间，单位：秒。
     */
    public static void setAppActivateThrottleSeconds(int cooledSeconds) {
        setAppActiveEnable(true);
        ActiveStrategy.setAppActivateThrottleSeconds(cooledSeconds);
    }

    public static int getSendIntervalSeconds() {
        // Setting 10 gives 30, the default 0 gives 30, and 120 gives 120.
        return Math.max(sSendIntervalSeconds, MIIN_SEND_INTERVAL_SECONDS);
    }

    public static void setSendIntervalSeconds(int intervalSeconds) {
        WlbConfigure.sSendIntervalSeconds = intervalSeconds;
    }

    public static void setRecoveryCallback(WlbRecoveryCallback callback) {
        WlbConfigure.sRecoveryCallback = callback;
    }

    @Nullable
    public static WlbRecoveryCallback getRecoveryCallback() {
        return sRecoveryCallback;
    }

    public static boolean isCrashRecoveryEnable() {
        return sCrashRecoveryEnable;
    }

    public static void setCrashRecoveryEnable(boolean enable) {
        WlbConfigure.sCrashRecoveryEnable = enable;
    }

    public static Set<Class<? extends Activity>> getActivityBlackList() {
        // Recreates an empty set if the field was nulled, so callers never receive null and can
        // add to the returned set directly.
        if (sActivityClassBlackSet == null) {
            sActivityClassBlackSet = new HashSet<Class<? extends Activity>>();
        }
        return sActivityClassBlackSet;
    }

    public static void setActivityBlackList(Set<Class<? extends Activity>> blackList) {
        // Skipped while the stored set is null; otherwise the caller's set object, null included,
        // becomes the stored one, and a stored null is replaced by an empty set on the next
        // getActivityBlackList call.
        if (sActivityClassBlackSet == null) {
            return;
        }
        WlbConfigure.sActivityClassBlackSet = blackList;
    }
}
