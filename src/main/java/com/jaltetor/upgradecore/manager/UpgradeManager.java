/*
 * Static entry point for update checks. init stores the config, sets up shared utilities and
 * registers the lifecycle tracker that feeds topActivity and appInFront. checkUpdate either
 * requests at once (manual) or only after the configured interval has passed since the last
 * automatic request (auto). checkUpdateDelay and checkUpdateRandom run the same check later on a
 * single Timer. The remaining methods expose switches, foreground state and helpers to the dialog
 * and engine code. init must run before checks, because without a config every checkUpdate call
 * reports an error instead of requesting.
 */
package com.jaltetor.upgradecore.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jaltetor.commonlib.http.HttpManager;
import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.engine.ApkMerger;
import com.jaltetor.upgradecore.engine.UpdateEngine;
import com.jaltetor.upgradecore.install.UpdateFileHelper;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * Upgrade2345 管理类 提供 手动更新和自动更新逻辑
 */

public final class UpgradeManager {

    /**
     * The three switches default to true and are changed only through the setters below.
     */
    private static boolean staticDownloadSwitch = true;
    private static boolean upgradeDialogShowSwitch = true;
    private static boolean staticDownLoadUpgradeDialogShowSwitch = true;
    /**
     * Holds at most one pending delayed check; each checkUpdateDelay call replaces it.
     */
    private static Timer timer;

    private static UpgradeConfig config;


    /**
     * Milliseconds of the last automatic request; manual requests leave it unchanged.
     */
    private static long lastCheckTime = 0;  // 上次检查更新时间
    private static boolean reportToUmeng = false;//是否上报友盟统计开关

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new TopActivityTracker();
    /**
     * Both fields are written by TopActivityTracker.
     */
    static WeakReference<Activity> topActivity;
    static boolean appInFront;


    public static void checkUpdate(Context context, boolean showAlertDialog) {
        checkUpdate(context, showAlertDialog, null);
    }

    public static void checkUpdate(Context context, boolean showAlertDialog, IUpgradeCallback callback) {
        // The callback is registered before any branch, so the start, finish and error
        // notifications below all reach it; the two-argument overload registers null.
        DialogManager.setCallback(callback);
        if (getUpgradeConfig() != null) {
            if (showAlertDialog) {
                LogUtils.d("UpgradeManager", "manual request");
                DialogManager.notifyStartUpgrade();
                new UpdateEngine().requestUpgrade(context, true);
            } else {
                long curTimeMilli = System.currentTimeMillis();
                long intervalTimeMilli = getUpgradeConfig().getIntervalRequestTim();
                // lastCheckTime is 0 after init, so the first automatic check sees the whole epoch
                // time as elapsed and proceeds. With an interval of 3600000, a call 1800000 ms
                // after the last one is skipped and only reports finish.
                if ((curTimeMilli - lastCheckTime) > intervalTimeMilli) {
                    LogUtils.d("UpgradeManager", "auto request");
                    DialogManager.notifyStartUpgrade();
                    lastCheckTime = curTimeMilli;
                    new UpdateEngine().requestUpgrade(context, false);
                } else {
                    LogUtils.d("UpgradeManager", "the interval has not arrived");
                    DialogManager.notifyFinishUpgrade();
                }
            }
        } else {
            LogUtils.d("UpgradeManager", "UpgradeConfig is null");
            // Without a config, no request is made and the callback gets error code 603 with an
            // empty message.
            DialogManager.notifyErrorUpgrade(603, "");
        }
    }

    /**
     * delayTime 延时多少毫秒 进行更新检查
     */
    public static void checkUpdateDelay(Context context, long delayTime, IUpgradeCallback callback) {
        if (context == null) {
            return;
        }
        // The application context is passed to the task so the pending timer does not hold an
        // activity.
        Context applicationContext = context.getApplicationContext();
        // Cancelling the old Timer discards its scheduled task, so only the latest delayed check
        // runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new CheckUpdateTask(applicationContext, callback), delayTime);
        // Logs the delay as whole minutes followed by remaining seconds: 90000 ms gives 1 and 30.
        LogUtils.d("UpgradeManager", "" + delayTime / (60 * 1000) + "" + (delayTime / 1000) % 60 + "秒后检查更新");

    }

    public static long checkUpdateRandom(Context context, long maxdelayTime, IUpgradeCallback callback) {
        long delaytime = 0;
        if (maxdelayTime > 0) {
            // Math.random is in [0, 1), so the delay lies in [0, maxdelayTime); a non-positive
            // maximum means an immediate check.
            delaytime = (long) (Math.random() * maxdelayTime);
        }
        LogUtils.d("UpgradeManager", "" + maxdelayTime / (60 * 1000) + "分钟之内检查更新");
        checkUpdateDelay(context, delaytime, callback);
        return delaytime;
    }

    public static long checkUpdateRandom(Context context, IUpgradeCallback callback) {
        // Defaults to a random delay within one hour (3600000 ms).
        return checkUpdateRandom(context, 60 * 60 * 1000, callback);
    }

    public static String getTopActivitySimpleName() {
        if (topActivity != null && topActivity.get() != null) {
            // Returns the fully qualified class name, or an empty string when no activity is
            // tracked or it was collected.
            return topActivity.get().getClass().getName();
        }
        return "";
    }

    public static UpgradeConfig getUpgradeConfig() {
        return config;
    }

    public static void init(Application application, Boolean isDebug, UpgradeConfig config) {
        try {
            // The whole init runs inside a catch of Throwable, so a failure at any step is only
            // printed and leaves the later steps undone.
            CommonUtil.init(application, isDebug, "UpgradeLog", "UpgradeSp");
            HttpManager.init(application);
            UpgradeManager.config = config;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            UpdateFileHelper.checkInstalledApk();

            // Resets the throttle so the first automatic check after init is not blocked.
            lastCheckTime = 0L;

            // 记录首次启动时间
            String sharedPrefName = PackageUtil.getVersionCode() + "_first_start_time";
            long firstStartTime = (long) SPUtil.getValue(sharedPrefName, 0L);
            if (firstStartTime == 0L) {
                SPUtil.setValue(sharedPrefName, System.currentTimeMillis() / 1000);
            }

            // Reporting is enabled only when the config switch is on and the MobclickAgent class
            // can be loaded at runtime.
            if (UpgradeManager.config != null && UpgradeManager.config.isuMengStatisticsSwitch()) {
                try {
                    Class.forName("com.umeng.analytics.MobclickAgent");
                    reportToUmeng = true;
                } catch (ClassNotFoundException e) {
                    reportToUmeng = false;
                }
            } else {
                reportToUmeng = false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * While a reference is tracked, the answer comes from that activity alone: false if it was
     * collected or if it is the upgrade dialog activity showing UpgradeDialog. Otherwise the
     * start/stop count decides.
     */
    public static boolean isAppInfront() {
        if (topActivity != null) {
            Activity activity = topActivity.get();
            boolean isDownloading = false;
            if (activity instanceof DialogAppInstallForUpdateActivity) {
                isDownloading = ((DialogAppInstallForUpdateActivity) activity).isDownloadDialog();
            }
            return activity != null && !isDownloading;
        }
        return appInFront;
    }

    public static boolean isReportToUmeng() {
        return reportToUmeng;
    }

    public static boolean isStaticDownLoadUpgradeDialogShowSwitch() {
        return staticDownLoadUpgradeDialogShowSwitch;
    }

    public static boolean isStaticDownloadSwitch() {
        return staticDownloadSwitch;
    }

    public static boolean issUpgradeDialogShowSwitch() {
        return upgradeDialogShowSwitch;
    }

    public static void onlyCheckUpdate(Context context, ICheckUpdateCallback callback) {
        new UpdateEngine().requestUpgradeInfo(context, callback);
    }

    public static void setStaticDownLoadUpgradeDialogShowSwitch(boolean staticDownLoadUpgradeDialogShowSwitch) {
        UpgradeManager.staticDownLoadUpgradeDialogShowSwitch = staticDownLoadUpgradeDialogShowSwitch;
    }

    public static void setStaticDownloadSwitch(boolean staticDownLoadSwitch) {
        UpgradeManager.staticDownloadSwitch = staticDownLoadSwitch;
    }

    public static void setUpgradeDialogShowSwitch(boolean upgradeDialogShowSwitch) {
        UpgradeManager.upgradeDialogShowSwitch = upgradeDialogShowSwitch;
    }

    public static File writeChannelToApk(File apk, String channel) {
        // Returns null without writing when the APK is missing or the channel is empty; otherwise
        // ApkMerger produces the output file.
        if (apk == null || !apk.exists() || TextUtils.isEmpty(channel)) {
            return null;
        }
        File output = ApkMerger.writeChannel(apk, channel);
        return output;
    }

}
