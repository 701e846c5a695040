/*
 * Holds app-wide build and reporting settings in static fields that init fills at startup; the
 * rest of the code then reads them through the getters. Most setters are private, so init is the
 * only way to change those values. subChannel and startTime keep public setters and can be changed
 * later, and init never touches startTime. Until init runs, every getter returns its field default
 * (null, 0 or false), which for example keeps the debug-gated logging in LogUtils2 silent.
 */
package com.app.util;

import android.content.pm.PackageInfo;

import com.rj.app.AppContext;

/**
 * 应用相关信息
 */
public class AppInfo {
    private static String channel;
    private static String versionName;
    private static int versionCode;
    private static String appKey;
    private static boolean debug;
    private static boolean reportEnabled;
    private static String extra;
    private static String subChannel;
    private static long startTime;
    private static long firstInstallTime;
    private static long lastUpdateTime;

    /**
     *
     * @param channel 应用渠道
     * @param versionCode 应用版本号
     * @param versionName 应用版本名
     * @param report_key 统计key
     * @param debug 是否为debug版本
     * @param enableReport 是否允许收集
     * @param extra 额外参数
     * @param subChannel 二级渠道
     */
    public static void init(String channel, int versionCode, String versionName, String report_key, boolean debug, boolean enableReport, String extra, String subChannel){
        // The passed values are stored before the package lookup, so a failed lookup still leaves
        // all of them in place.
        setChannel(channel);
        setVersionCode(versionCode);
        setVersionName(versionName);
        setAppKey(report_key);
        setDebug(debug);
        setReportEnabled(enableReport);
        setExtra(extra);
        setSubChannel(subChannel);
        // Any Throwable from the lookup is swallowed; the two timestamps then keep whatever they
        // held before, which is 0 on a first call.
        try {
            // Flag 0 requests only the basic PackageInfo, which is enough for the install and
            // update timestamps (milliseconds since the epoch).
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(),0);
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Throwable e) {

        }
    }

    public static String getChannel() {
        return channel;
    }

    private static void setChannel(String channel) {
        AppInfo.channel = channel;
    }

    public static String getVersionName() {
        return versionName;
    }

    private static void setVersionName(String versionName) {
        AppInfo.versionName = versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    private static void setVersionCode(int versionCode) {
        AppInfo.versionCode = versionCode;
    }

    public static String getAppKey() {
        return appKey;
    }

    private static void setAppKey(String appKey) {
        AppInfo.appKey = appKey;
    }

    public static boolean isDebug() {
        return debug;
    }

    private static void setDebug(boolean debug) {
        AppInfo.debug = debug;
    }

    public static boolean isReportEnabled() {
        return reportEnabled;
    }

    private static void setReportEnabled(boolean reportEnabled) {
        AppInfo.reportEnabled = reportEnabled;
    }

    public static String getExtra() {
        return extra;
    }

    private static void setExtra(String extra) {
        AppInfo.extra = extra;
    }

    public static String getSubChannel() {
        return subChannel;
    }

    /**
     * This setter is public, unlike most others, so the second-level channel can be replaced after
     * init.
     */
    public static void setSubChannel(String subChannel) {
        AppInfo.subChannel = subChannel;
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * init does not set this value; it stays 0 until some caller records a start time here.
     */
    public static void setStartTime(long startTime) {
        AppInfo.startTime = startTime;
    }

    /**
     * 以下两个值取自 PackageInfo，获取失败时为 0
     */
    public static long getFirstInstallTime() {
        return firstInstallTime;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
