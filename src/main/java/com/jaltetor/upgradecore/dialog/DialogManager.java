/*
 * Turns an upgrade-check response into a silent download, an update dialog activity or a finish
 * notification, and sends statistics events along the way. handleResponse is the entry point
 * (showUpgradeDialog calls it with type 0): it checks whether the version is ignored and whether
 * the package is downloaded. Then decideShowDialog filters by foreground state and the
 * top-activity white and black lists, handleNoticeTips applies per-version throttling stored
 * through SPUtil, and showUpdateDialog starts DialogAppInstallForUpdateActivity. Outcomes reach
 * one static, weakly held IUpgradeCallback, so setCallback must run first for any notify method to
 * have an effect. The report methods each send one grouped event with a parameter map plus one
 * flat event whose name encodes the network, trigger and result.
 */
package com.jaltetor.upgradecore.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.archivepatcher.applier.SamplePatchApplier;
import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.commonlib.utils.TypeConversionUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.install.UpdateFileHelper;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * All routing and reporting is static; only applyPatch needs an instance, to serve as the
 * ApkPatcher.
 */
public class DialogManager implements ApkPatcher {
    /**
     * Held weakly, so the registered callback can be garbage collected and every notify method
     * then does nothing; hasCallback guards each use.
     */
    private static WeakReference<IUpgradeCallback> callbackRef;

    /**
     * 根据分隔符得到字符集合
     *
     * @return list
     */
    public static ArrayList<String> parseList(String str) {
        // Null or empty input returns null, not an empty list, so callers must handle null;
        // listContainsIgnoreCase does.
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(str)) {
            // Items are not trimmed and String.split drops trailing empty strings: "100,101,"
            // gives [100, 101], ",100" gives ["", 100] and "100, 101" keeps " 101" with its space.
            String[] ss = str.split(",");
            list = new ArrayList<>(Arrays.asList(ss));
        }
        return list;
    }

    public static void notifyStartUpgrade() {
        if (hasCallback()) {
            callbackRef.get().onStartUpgrade();
        }
    }

    /**
     * The code and message are passed through unchanged; this class only ever sends 603 with the
     * same escaped message.
     */
    public static void notifyErrorUpgrade(int code, String msg) {
        if (hasCallback()) {
            callbackRef.get().onErrorUpgrade(code, msg);
        }
    }

    /**
     * 展示安装更新提示页面
     */
    public static void showNotWifiDialog(Context context, UnityUpdateResponse unityUpdateResponse) {
        // Guards the two inputs the intent needs; a null context would fail at startActivity.
        if (null == context || null == unityUpdateResponse) {
            notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the activity.
        Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("unityUpdateResponse", unityUpdateResponse);
        // Type 4 selects the not-Wi-Fi prompt in the shared dialog activity; showUpdateDialog uses
        // type 3.
        intent.putExtra("type", 4);
        context.startActivity(intent);
    }

    /**
     * 处理请求结果
     */
    public static void handleResponse(final Context context, final UnityUpdateResponse response, final int dialogType) {
        // dialogType 0 is a normal request result and 1 is re-entry after a download, as the
        // checks below show.
        if (null == response) {
            notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            return;
        }
        // 统计 目标版本
        HashMap<String, String> mapValue = new HashMap<>();
        // Same two target-version fields as the map in every report method, so the grouped events
        // can be joined on them.
        mapValue.put("tarVersionCode", response.getVersion());
        mapValue.put("tarVersionName", response.getUser_version());

        // 如果不是手动检查，且该版本已忽略，则直接跳过
        if (!response.isFromManualCheck()) {
            String name = response.getUser_version();
            // The ignore flag is stored per user-visible version name, so ignoring one version
            // does not hide a newer one; a manual check skips this lookup and always continues.
            boolean ignore = SPUtil.getValue("IGNORE_TIHS_VERSION" + name, false);
            String temp = "get " + name + " ignore status ,status is " + ignore;
            LogUtils.d(temp);
            if (ignore) {
                StatisticsEngine.onEvent(context, "app_upgrade_request_success_ignored");
                StatisticsEngine.onEvent(context, "ignored", "", mapValue);
                temp = "version " + response.getUser_version() + " is ignored";
                LogUtils.d("DialogManager", temp);
                // An ignored version still ends the flow through the callback, so a caller waiting
                // for finish is released.
                notifyFinishUpgrade();
                return;
            }
        }

        // 如果包已下载完成，直接进入弹层流程
        if (UpdateFileHelper.isDownloaded(response)) {
            LogUtils.d("DialogManager", "target install file is ready");
            // Only a normal request reports that no silent download happens; on re-entry after a
            // download the callback is not told again.
            if (dialogType != 1) {
                notifyStaticDownload(false);
                StatisticsEngine.onEvent(context, "app_upgrade_request_success_package_is_ready");
                StatisticsEngine.onEvent(context, "packageready", "last", mapValue);
            } else {
                StatisticsEngine.onEvent(context, "app_upgrade_request_success_package_is_ready_from_down_load");
                StatisticsEngine.onEvent(context, "packageready", "download", mapValue);
            }
            // The ready tag is read later by reportDialogClick to pick between download_success
            // and download_failure event names.
            response.setTagApkReady(true);
            decideShowDialog(context, response, dialogType);
            return;
        }

        // 如果是从下载后的回调重新进来的，则不重新下载包
        if (dialogType == 1) {
            return;
        }

        // 包不存在，则尝试静默下载
        StatisticsEngine.onEvent(context, "app_upgrade_request_success_package_is_not_ready");
        StatisticsEngine.onEvent(context, "packagenotready", "", mapValue);
        // Order of checks: a manual check or a disabled silent-download switch shows the dialog at
        // once; otherwise Wi-Fi starts a silent download, a non-Wi-Fi network shows the dialog
        // unless the response is Wi-Fi only, and the Wi-Fi-only case finishes.
        if (response.isFromManualCheck() || !UpgradeManager.isStaticDownloadSwitch()) {
            LogUtils.d("DialogManager", "normal dialog show");
            notifyStaticDownload(false);
            decideShowDialog(context, response, dialogType);
        } else if ("wifi".equals(NetStateUtils.getNetworkType())) {
            LogUtils.d("DialogManager", "start silent download, nowNetWorkType is wifi");
            notifyStaticDownload(true);
            // The download is started with 1, the same value this method reads as re-entry after a
            // download.
            new DownloadEngine().startDownload(context, response, 1);
        } else if (!response.isOnlyWifi()) {
            LogUtils.d("DialogManager", "have to dialog show");
            notifyStaticDownload(false);
            decideShowDialog(context, response, dialogType);
        } else {
            LogUtils.d("DialogManager", "Update only in the wifi network, finish upgrade!");
            notifyFinishUpgrade();
        }
    }

    public static void notifyResponseUpgrade(UpgradeResponse response) {
        if (hasCallback()) {
            callbackRef.get().onResponseUpgrade(response);
        }
    }

    /**
     * Replaces any earlier callback; passing null makes hasCallback false, which turns every
     * notification off.
     */
    public static void setCallback(IUpgradeCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     *  上报开始下载
     *
     *  {
     *      "netType":"G",
     *      "info":"full",
     *      "result":"start",
     *      "tarVersionCode":"1000",
     *      "tarVersionName":"1.0"
     *  }
     */
    public static void reportDownloadStart(UnityUpdateResponse unityUpdateResponse, boolean isDown) {
        // A null response is dropped silently, unlike the dialog paths, which report error 603.
        if (unityUpdateResponse == null) {
            return;
        }
        // Network state and context come from CommonUtil, so these report methods need no context
        // argument.
        Context context = CommonUtil.getContext();
        boolean isInitiative = unityUpdateResponse.isFromManualCheck();
        boolean isWifiNet = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "start download, iaManual=" + isInitiative + ", isWIfi=" + isWifiNet + ", isPatch=" + isDown);
        HashMap<String, String> map = new HashMap<>();
        // Any network that isWifiNetwork does not report as Wi-Fi, including no network, is
        // recorded as "G".
        map.put("netType", isWifiNet ? "WiFi" : "G");
        map.put("info", isDown ? "patch" : "full");
        map.put("result", "start");
        map.put("tarVersionCode", unityUpdateResponse.getVersion());
        map.put("tarVersionName", unityUpdateResponse.getUser_version());

        // The grouped "download" event carries the full map; the flat event below picks one of
        // eight names from manual or automatic, Wi-Fi or G, and patch or full.
        StatisticsEngine.onEvent(context, "download", isInitiative ? "initiative" : "passive", map);
        if (isInitiative) {
            if (isWifiNet) {
                StatisticsEngine.onEvent(context, isDown ? "app_upgrade_download_wifi_patch_initiative"
                        : "app_upgrade_download_wifi_full_initiative");
            } else {
                StatisticsEngine.onEvent(context, isDown ? "app_upgrade_download_g_patch_initiative"
                        : "app_upgrade_download_g_full_initiative");
            }
        } else {
            if (isWifiNet) {
                StatisticsEngine.onEvent(context, isDown ? "app_upgrade_download_wifi_patch_passive"
                        : "app_upgrade_download_wifi_full_passive");
            } else {
                StatisticsEngine.onEvent(context, isDown ? "app_upgrade_download_g_patch_passive"
                        : "app_upgrade_download_g_full_passive");
            }
        }
    }

    /**
     *  上报结束下载
     *
     *  {
     *      "info":"patch",
     *      "netType":"WiFi",
     *      "result":"success",
     *      "tarVersionCode":"1000",
     *      "tarVersionName":"1.0"
     *  }
     */
    public static void reportDownloadFinish(UnityUpdateResponse unityUpdateResponse, boolean isDown, boolean isSuccess) {
        // Same dimensions as reportDownloadStart plus the result, giving sixteen flat event names.
        if (unityUpdateResponse == null) {
            return;
        }
        Context context = CommonUtil.getContext();
        boolean isInitiative = unityUpdateResponse.isFromManualCheck();
        boolean isWifiNet = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "finish download, iaManual=" + isInitiative + ", isWIfi=" + isWifiNet + ", isPatch=" + isDown + ", isSuccess=" + isSuccess);
        HashMap<String, String> map = new HashMap<>();
        map.put("netType", isWifiNet ? "WiFi" : "G");
        map.put("info", isDown ? "patch" : "full");
        // Example: manual check, Wi-Fi, isDown true and isSuccess false gives info=patch,
        // result=failure and the flat event app_upgrade_download_wifi_patch_initiative_failure.
        map.put("result", isSuccess ? "success" : "failure");
        map.put("tarVersionCode", unityUpdateResponse.getVersion());
        map.put("tarVersionName", unityUpdateResponse.getUser_version());

        StatisticsEngine.onEvent(context, "download", isInitiative ? "initiative" : "passive", map);
        if (isInitiative) {
            if (isWifiNet) {
                if (isDown) {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_wifi_patch_initiative_success"
                            : "app_upgrade_download_wifi_patch_initiative_failure");
                } else {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_wifi_full_initiative_success"
                            : "app_upgrade_download_wifi_full_initiative_failure");
                }
            } else {
                if (isDown) {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_g_patch_initiative_success"
                            : "app_upgrade_download_g_patch_initiative_failure");
                } else {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_g_full_initiative_success"
                            : "app_upgrade_download_g_full_initiative_failure");
                }
            }
        } else {
            if (isWifiNet) {
                if (isDown) {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_wifi_patch_passive_success"
                            : "app_upgrade_download_wifi_patch_passive_failure");
                } else {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_wifi_full_passive_success"
                            : "app_upgrade_download_wifi_full_passive_failure");
                }
            } else {
                if (isDown) {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_g_patch_passive_success"
                            : "app_upgrade_download_g_patch_passive_failure");
                } else {
                    StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_g_full_passive_success"
                            : "app_upgrade_download_g_full_passive_failure");
                }
            }
        }
    }

    /**
     * true means a silent background download started; false means the flow moves to the dialog
     * without one.
     */
    public static void notifyStaticDownload(boolean isStaticAction) {
        if (hasCallback()) {
            callbackRef.get().onStaticDownload(isStaticAction);
        }
    }

    /**
     * dialog按钮点击上报
     *
     *  {
     *      "netType":"WiFi",
     *      "tarVersionCode":"1000",
     *      "tarVersionName":"1.0"
     *  },
     */
    public static void reportDialogClick(boolean isForceUpgrade, UnityUpdateResponse unityUpdateResponse, int clickTpe) {
        // clickTpe 1 is the confirm button and 2 is cancel; any other value is counted as ignore.
        if (unityUpdateResponse == null) {
            return;
        }
        Context context = CommonUtil.getContext();
        // Set by handleResponse when the package file was already present, so a dialog shown
        // before any download is reported as download failure.
        boolean isDownloadSuccess = unityUpdateResponse.isTagApkReady();
        boolean isWifiNet = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "dialog bt click, isForce=" + isForceUpgrade + ", isWifi=" + isWifiNet + ", downloadSuccess="+ isDownloadSuccess + ", bt=" + clickTpe);
        HashMap<String, String> map = new HashMap<>();
        map.put("netType", isWifiNet ? "WiFi" : "G");
        map.put("tarVersionCode", unityUpdateResponse.getVersion());
        map.put("tarVersionName", unityUpdateResponse.getUser_version());

        // For a forced upgrade only confirm clicks are reported; cancel and ignore produce no
        // event.
        if (isForceUpgrade) {
            if (isWifiNet) {
                if (1 == clickTpe) {
                    StatisticsEngine.onEvent(context, "app_upgrade_show_wifi_force_click");
                }
            } else {
                if (1 == clickTpe) {
                    StatisticsEngine.onEvent(context, "app_upgrade_show_g_force_click");
                }
            }

            // The forced path uses label "force" and does not look at the download state.
            if (1 == clickTpe) {
                StatisticsEngine.onEvent(context, "click", "force", map);
            }
        } else {
            // Example: Wi-Fi, package ready and clickTpe 2 gives
            // app_upgrade_show_wifi_download_success_cancel, then the grouped "cancel" event with
            // label "download".
            if (isWifiNet) {
                StatisticsEngine.onEvent(context, isDownloadSuccess ? ((1 == clickTpe) ?
                        "app_upgrade_show_wifi_download_success_click" : ((2 == clickTpe) ?
                        "app_upgrade_show_wifi_download_success_cancel" : "app_upgrade_show_wifi_download_success_ignore"))
                        : ((1 == clickTpe) ?
                        "app_upgrade_show_wifi_download_failure_click" :
                        ((2 == clickTpe) ? "app_upgrade_show_wifi_download_failure_cancel" : "app_upgrade_show_wifi_download_failure_ignore")));
            } else {
                StatisticsEngine.onEvent(context, isDownloadSuccess ? ((1 == clickTpe) ?
                        "app_upgrade_show_g_download_success_click" : ((2 == clickTpe) ?
                        "app_upgrade_show_g_download_success_cancel" : "app_upgrade_show_g_download_success_ignore"))
                        : ((1 == clickTpe) ? "app_upgrade_show_g_download_failure_click" :
                        ((2 == clickTpe) ? "app_upgrade_show_g_download_failure_cancel" : "app_upgrade_show_g_download_failure_ignore")));
            }

            // The grouped event name follows the button and the label follows the download state,
            // with the same fallback to ignore as above.
            if (1 == clickTpe) {
                StatisticsEngine.onEvent(context, "click", isDownloadSuccess ? "download" : "downloadfail", map);
            } else if (2 == clickTpe) {
                StatisticsEngine.onEvent(context, "cancel", isDownloadSuccess ? "download" : "downloadfail", map);
            } else {
                StatisticsEngine.onEvent(context, "ignore", isDownloadSuccess ? "download" : "downloadfail", map);
            }
        }
    }

    /**
     * Takes plain flags instead of a response, so it can report failed requests that produced no
     * response.
     */
    public static void reportRequestFinish(boolean isInitiative, boolean isSuccess) {
        Context context = CommonUtil.getContext();
        boolean isWifiNet = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "finish request, isManual=" + isInitiative + ", isWIfi=" + isWifiNet + ", isSuccess=" + isSuccess);
        HashMap<String, String> map = new HashMap<>();
        map.put("netType", isWifiNet ? "WiFi" : "G");
        map.put("result", isSuccess ? "success" : "failure");

        // The grouped "request" event has no target version fields, since a failed request may
        // have none.
        StatisticsEngine.onEvent(context, "request", isInitiative ? "initiative" : "passive", map);
        if (isInitiative) {
            if (isWifiNet) {
                StatisticsEngine.onEvent(context, isSuccess? "app_upgrade_request_wifi_initiative_success" :
                        "app_upgrade_request_wifi_initiative_failure");
            } else {
                StatisticsEngine.onEvent(context, isSuccess? "app_upgrade_request_g_initiative_success" :
                        "app_upgrade_request_g_initiative_failure");
            }
        } else {
            if (isWifiNet) {
                StatisticsEngine.onEvent(context, isSuccess? "app_upgrade_request_wifi_passive_success" :
                        "app_upgrade_request_wifi_passive_failure");
            } else {
                StatisticsEngine.onEvent(context, isSuccess? "app_upgrade_request_g_passive_success" :
                        "app_upgrade_request_g_passive_failure");
            }
        }
    }

    /**
     * Returns false for a null or empty list or an empty version; matching ignores case and
     * whitespace is not trimmed.
     */
    public static boolean listContainsIgnoreCase(ArrayList<String> list, String version) {
        if (null != list && list.size() > 0 && !TextUtils.isEmpty(version)) {
            for (String item: list) {
                if (item.equalsIgnoreCase(version)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void notifyFinishUpgrade() {
        if (hasCallback()) {
            callbackRef.get().onFinishUpgrade();
        }
    }

    /**
     * 处理请求结果 - 默认
     */
    public static void showUpgradeDialog(Context context, UnityUpdateResponse response) {
        // Default entry, treated as a normal request result and never as re-entry after a
        // download.
        handleResponse(context, response, 0);
    }

    /**
     * Last step before the activity; both switches below are bypassed by a manual check.
     */
    private static void showUpdateDialog(Context context, UnityUpdateResponse response, int dialogType) {
        if (null == context || null == response) {
            notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            return;
        }

        // 不展示弹层
        if (!UpgradeManager.issUpgradeDialogShowSwitch() && !response.isFromManualCheck()) {
            notifyFinishUpgrade();
            return;
        }

        // 静默下载提示不展示
        if (dialogType == 1 && !UpgradeManager.isStaticDownLoadUpgradeDialogShowSwitch() && !response.isFromManualCheck()) {
            notifyFinishUpgrade();
            return;
        }

        // 判断是否强制更新
        boolean isForceUpdate = false;
        // Example: need_update "100,101" with installed version code 101 makes the update forced,
        // as does update_level 2 regardless of the list.
        ArrayList<String> needUpdateArray = parseList(response.getNeed_update());
        if (response.getUpdate_level() == 2
                || listContainsIgnoreCase(needUpdateArray, String.valueOf(PackageUtil.getVersionCode()))) {
            isForceUpdate = true;
        }

        // 不忽略弹层，展示弹层
        if (hasCallback()) {
            callbackRef.get().onUpdateDialogShow();
        }
        Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("unityUpdateResponse", response);
        // Type 3 is the update dialog; showNotWifiDialog uses type 4 for the not-Wi-Fi warning.
        intent.putExtra("type", 3);
        // A forced update asks the activity to disable the back key so the dialog cannot be
        // dismissed that way.
        intent.putExtra("disableBackKey", isForceUpdate);
        context.startActivity(intent);
    }

    /**
     *  上报文件校验结果
     *
     *  {
     *      "info":"full",
     *      "netType":"G",
     *      "result":"failure",
     *      "tarVersionCode":"1000",
     *      "tarVersionName":"1.0"
     *  }
     */
    public static void reportCheckDownload(UnityUpdateResponse unityUpdateResponse, boolean isDown, boolean isSuccess) {
        // Reports the result of checking the downloaded file; the manual or automatic trigger is
        // not part of these events.
        if (unityUpdateResponse == null) {
            return;
        }

        Context context = CommonUtil.getContext();
        boolean isWifiNet = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "check download, isWIfi=" + isWifiNet + ", isPatch=" + isDown + ", isSuccess=" + isSuccess);
        HashMap<String, String> map = new HashMap<>();
        map.put("netType", isWifiNet ? "WiFi" : "G");
        map.put("info", isDown ? "patch" : "full");
        map.put("result", isSuccess ? "success" : "failure");
        map.put("tarVersionCode", unityUpdateResponse.getVersion());
        map.put("tarVersionName", unityUpdateResponse.getUser_version());

        // Empty label for the grouped event; the flat event below picks one of eight names from
        // network, patch or full, and result.
        StatisticsEngine.onEvent(context, "checkfile", "", map);

        if (isWifiNet) {
            if (isDown) {
                StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_wifi_patch_check_success"
                        : "app_upgrade_download_wifi_patch_check_failure");
            } else {
                StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_wifi_full_check_success"
                        : "app_upgrade_download_wifi_full_check_failure");
            }
        } else {
            if (isDown) {
                StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_g_patch_check_success"
                        : "app_upgrade_download_g_patch_check_failure");
            } else {
                StatisticsEngine.onEvent(context, isSuccess ? "app_upgrade_download_g_full_check_success"
                        : "app_upgrade_download_g_full_check_failure");
            }
        }
    }

    public static void notifyWifiDialogDismiss(boolean isForce) {
        if (hasCallback()) {
            callbackRef.get().onWifiDialogDismiss(isForce);
        }
    }

    /**
     * The current Wi-Fi state is read from the application at dismiss time and passed along with
     * the button flags.
     */
    public static void notifyUpdateDialogDismiss(boolean clickFirstButton, boolean isWifiUpdateDialog) {
        if (hasCallback()) {
            callbackRef.get().onUpdateDialogDismiss(clickFirstButton, isWifiUpdateDialog, NetStateUtils.isWifiNetwork(CommonUtil.getApplication()));
        }
    }

    /**
     * 保存忽略时间
     */
    public static void saveIgnoreTime() {
        // The key is the installed version code plus "_ignore_time" and the value is in seconds; a
        // call at 1700000000500 ms stores 1700000000.
        SPUtil.setValue(PackageUtil.getVersionCode()+"_ignore_time", System.currentTimeMillis()/1000);
    }

    // 根据附加条件决定是否展示Dialog弹层
    private static void decideShowDialog(final Context context, final UnityUpdateResponse response, final int dialogType) {
        // When the app is not in the foreground no dialog is attempted and the flow finishes.
        if (UpgradeManager.isAppInfront()) {
            if (null == response) {
                notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
                return;
            }

            // 手动更新，强制弹层
            if (response.isFromManualCheck()) {
                handleNoticeTips(context, response, dialogType);
                return;
            }

            // 获取当前top activity及黑白名单
            String topActiveName = UpgradeManager.getTopActivitySimpleName();
            ArrayList<String> popWhiteList = null;
            ArrayList<String> popBlackList = null;
            if (null != UpgradeManager.getUpgradeConfig()) {
                popWhiteList = UpgradeManager.getUpgradeConfig().getPopWhiteList();
                popBlackList = UpgradeManager.getUpgradeConfig().getPopBlackList();
            }

            // 白名单逻辑，优先黑名单设置
            if (null != popWhiteList && popWhiteList.size() > 0) {
                if (popWhiteList.contains(topActiveName)) {
                    LogUtils.d("DialogManager", "top activity is in white pop list");
                    handleNoticeTips(context, response, dialogType);
                } else {
                    LogUtils.d("DialogManager", "top activity is not in white pop list");
                    notifyFinishUpgrade();
                }
                return;
            }

            // 黑名单逻辑
            if (null != popBlackList && popBlackList.size() > 0) {
                if (popBlackList.contains(topActiveName)) {
                    LogUtils.d("DialogManager", "top activity is in black pop list");
                    notifyFinishUpgrade();
                } else {
                    LogUtils.d("DialogManager", "top activity is not in black pop list");
                    handleNoticeTips(context, response, dialogType);
                }
                return;
            }

            // 无黑白名单，直接正常逻辑弹层
            LogUtils.d("DialogManager", "top activity is not in black pop list");
            handleNoticeTips(context, response, dialogType);
            return;
        }
        // Reached only when the app is not in the foreground.
        notifyFinishUpgrade();
    }

    /**
     * Throttles optional upgrades (update_level 1) from automatic checks, using notice_type as the
     * rule and notice_num as its limit, stored per version name.
     */
    private static void handleNoticeTips(Context context, UnityUpdateResponse response, int dialogType) {
        if (null == response) {
            notifyErrorUpgrade(603, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            return;
        }

        // Manual checks and any level other than 1 are never throttled.
        if (response.isFromManualCheck() || response.getUpdate_level() != 1) {
            showUpdateDialog(context, response, dialogType);
            return;
        }

        // notice_num 次数或天数
        String versionName = response.getUser_version();
        int noticeType = response.getNotice_type();
        String notice_num = response.getNotice_num();
        // A missing or unparsable notice_num becomes 0.
        int intNoticeNum = TypeConversionUtil.parseInt(notice_num, 0);

        boolean isIgnore = false;
        LogUtils.d("UpdateUtil", "versionName="+versionName+" noticeType="+noticeType + " noticeNum" + intNoticeNum);

        // Type 0 shows the dialog every time and clears all records, including the stored version
        // name, so the next typed rule treats the version as new.
        if (noticeType == 0) {
            // 清除所有记录
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_VERSION_NAME");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");
            LogUtils.d("UpdateUtil", "is always show tips");
        } else if (SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_VERSION_NAME", "").equals(versionName)) {
            // Type 1 counts requests: the counter advances only when a value above 0 is already
            // stored. Example: stored 2, notice_num 3 gives 3 and is ignored, then 4 and is
            // ignored, then 4 > 3 and the dialog shows while 4 stays stored.
            if (noticeType == 1) {
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");
                int cacheTimes = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES", 0);
                LogUtils.d("UpdateUtil", "last cache request times=" + cacheTimes);
                // A stored 0, the default after the records are reset, always shows the dialog and
                // is not incremented.
                if (cacheTimes > 0) {
                    if (cacheTimes <= intNoticeNum) {
                        cacheTimes++;
                        LogUtils.d("UpdateUtil", "record new cache request rimes=" + cacheTimes);
                        // 未超过忽略次数
                        SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES", cacheTimes);
                        isIgnore = true;
                    }
                }
            } else if (noticeType == 2) {
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");
                long cacheTime = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS", 0L);
                // Example: stored time 1.5 days ago and notice_num 2 gives cacheInterval 1.5,
                // which is at most 2, so the dialog is skipped.
                long intervalTime = System.currentTimeMillis() - cacheTime;
                float cacheInterval = intervalTime / (1000.0f * 60.0f * 60.0f * 24.0f);
                LogUtils.d("UpdateUtil", "cacheInterval Days is = " + cacheInterval);
                if (cacheInterval <= intNoticeNum) {
                    isIgnore = true;
                }
            } else if (noticeType == 3) {
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
                SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
                int cacheTimes = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES", 0);
                LogUtils.d("UpdateUtil", "cache ignore times = " + cacheTimes);
                // Example: stored 3 and notice_num 3 is ignored; stored 2 shows the dialog.
                if (cacheTimes >= intNoticeNum) {
                    isIgnore = true;
                }
            }
        } else {
            // 移除其余记录
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_VERSION_NAME");
            // A version seen for the first time, or after type 0 cleared the name, starts with
            // empty counters and is always shown once.
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS");
            SPUtil.remove("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES");
            // 记录新版本
            SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_VERSION_NAME", versionName);
            LogUtils.d("UpdateUtil", "remove all record, && record new version "+versionName);
        }
        // Any notice_type other than 0 to 3 with a matching version leaves isIgnore false and
        // shows the dialog.
        LogUtils.d("UpdateUtil", "isIgnore ="+ isIgnore);

        if (isIgnore) {
            notifyFinishUpgrade();
        } else {
            showUpdateDialog(context, response, dialogType);
        }
    }

    /**
     * Checks both that a reference was set and that its target has not been collected.
     */
    private static boolean hasCallback() {
        return null != callbackRef && null != callbackRef.get();
    }

    @Override
    public final int applyPatch(String oldApkPath, String newApkPath, String patchFilePath) {
        try {
            // The old, new and patch file paths are passed straight to the archive patcher sample
            // applier.
            SamplePatchApplier.main(oldApkPath, newApkPath, patchFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception from the applier is printed and not rethrown, and the method returns 0 in
        // every case.
        return 0;
    }

}
