/*
 * Drives an update check and turns its outcome into UI, statistics and callbacks. requestUpgrade
 * checks the context and network, reports request events, shows a loading activity for manual
 * checks, and starts UpdateRequester with an UpdateCheckCallback. handleUpdateResponse then shows
 * the upgrade dialog or reports error 603 based on updateConfig. That field is cleared at the
 * start of each requestUpgrade, so it must be filled in between. requestUpgradeInfo is a lighter
 * path that sends the server response through UpdateResponseHandler to an external
 * ICheckUpdateCallback. The static state and completeListener are shared by all instances.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.content.Intent;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.callback.CompleteListener;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;

import java.util.HashMap;

public final class UpdateEngine {

    /**
     * The code here assigns -1 at start, 0 while a manual check shows the loading screen, and 1
     * after finishChecking.
     */
    public static int state = -1;
    //升级结束返回
    public static CompleteListener completeListener;
    Context context;
    //升级配置
    UnityUpdateResponse updateConfig;
    /**
     * Decides whether toasts appear and selects the "initiative" or "passive" statistics names.
     */
    boolean isManual = false;

    /**
     * 将升级配置转换为对外的升级信息
     */
    UpgradeResponse convertResponse(UnityUpdateResponse response) {
        // Forced when update_level is 2, or when the app's version code appears in the list parsed
        // from need_update, compared case-insensitively. For example, with need_update listing
        // "105" and version code 105, the update is forced even at level 1. A null response gives
        // null.
        if (response != null) {
            boolean isForceUpdate = response.getUpdate_level() == 2
                    || DialogManager.listContainsIgnoreCase(DialogManager.parseList(response.getNeed_update()),
                    String.valueOf(PackageUtil.getVersionCode()));
            return new UpgradeResponse(isForceUpdate, response.getPackname(), response.getUpdatelog(), response.getVersion(),
                    response.getUser_version(), response.getDownurl(), response.getFilesize(), response.getChannel());
        }
        return null;
    }

    /**
     * Static so it can be called without an instance. The listener is cleared after firing, so a
     * second call only sets state.
     */
    static void finishChecking() {
        state = 1;
        if (completeListener != null) {
            completeListener.onComplete();
            completeListener = null;
            return;
        }
    }

    /**
     * Only manual checks show this toast; background checks stay silent.
     */
    final void showRecentVersionToast() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_version_is_recent));
        }
    }

    /**
     * 处理请求到的升级配置
     */
    void handleUpdateResponse() {
        if (updateConfig != null) {
            LogUtils.d("UpdateEngineImp", "deal update, config infor is " + updateConfig.toString());
            DialogManager.reportRequestFinish(isManual, true);
            Context context = CommonUtil.getContext();
            boolean isWIfi = NetStateUtils.isWifiNetwork(context);
            LogUtils.d("StaticsEngine", "request finish need upgrade, isManual=" + isManual + ", isWIfi=" + isWIfi);
            // Picks one of four event names by Wi-Fi versus other network ("g") and manual versus
            // passive. A manual check on mobile data gives
            // "app_upgrade_request_g_initiative_success_need_to_upgrade".
            StatisticsEngine.onEvent(context, (isWIfi
                    ? (isManual ? "app_upgrade_request_wifi_initiative_success_need_to_upgrade" : "app_upgrade_request_wifi_passive_success_need_to_upgrade")
                    : (isManual ? "app_upgrade_request_g_initiative_success_need_to_upgrade" : "app_upgrade_request_g_passive_success_need_to_upgrade")));
            HashMap<String, String> data = new HashMap<>();
            data.put("netType", isWIfi ? "WiFi" : "G");
            data.put("info", "need");
            StatisticsEngine.onEvent(context, "request", (isManual ? "initiative" : "passive"), data);
            // The dialog is shown when the type is "update" and the level is -1 or positive. Level
            // 0, and any other type, falls through to the toast and error 603; for example, level
            // 2 shows the dialog and level 0 reports the error.
            if ("update".equals(updateConfig.getUpdatetype()) && updateConfig.getUpdate_level() == -1) {
                updateConfig.setFromManualCheck(isManual);
                DialogManager.showUpgradeDialog(this.context, updateConfig);
                return;
            }
            if ("update".equals(updateConfig.getUpdatetype()) && updateConfig.getUpdate_level() > 0) {
                updateConfig.setFromManualCheck(isManual);
                DialogManager.showUpgradeDialog(this.context, updateConfig);
                return;
            }
            showRecentVersionToast();
            DialogManager.notifyErrorUpgrade(603, "升级配置错误");
            return;
        }
        // A null config is reported as a failed request, then as error 603.
        LogUtils.d("UpdateEngineImp", "deal update is error, config is null");
        DialogManager.reportRequestFinish(isManual, false);
        showRecentVersionToast();
        DialogManager.notifyErrorUpgrade(603, "升级配置错误");
    }

    void handleCheckFailed() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_response_error));
        }
    }

    /**
     * 检查是否升级配置
     *
     * @param mContext                 上下文对象
     * @param iCheckUpdateCallback 回调
     */
    public final void requestUpgradeInfo(Context mContext, ICheckUpdateCallback iCheckUpdateCallback) {
        // The context is stored before the null check. A null context or no network with a null
        // callback returns silently. This path passes false for manual, so no loading screen is
        // shown and no statistics are sent here.
        context = mContext;
        if (context == null) {
            if (iCheckUpdateCallback != null) {
                iCheckUpdateCallback.onError(602, "context为空错误");
                return;
            }
        } else {
            if (!NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
                if (iCheckUpdateCallback != null) {
                    iCheckUpdateCallback.onError(601, "网络错误");
                    return;
                }
            } else {
                UpdateRequester.requestUpdate(context, false,
                        new UpdateResponseHandler(this, iCheckUpdateCallback));
            }
        }
    }

    /**
     * 升级方法
     *
     * @param mContext 上下文对象
     * @param isManual true代表为主动操作
     */
    public final void requestUpgrade(Context mContext, boolean isManual) {
        context = mContext;
        if (context == null) {
            // A null context reports 602 and leaves isManual and updateConfig from any earlier
            // call untouched.
            DialogManager.notifyErrorUpgrade(602, "context为空错误");
            return;
        }
        this.isManual = isManual;
        // Cleared so a config from an earlier check cannot be handled as this check's result.
        updateConfig = null;

        if (!NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
            LogUtils.d("UpdateEngineImp", "check update is error,because there is no net");
            // With no network, the check is finished at once, which fires completeListener, before
            // the toast and error 601.
            finishChecking();
            if (isManual) {
                Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_request_error));
            }
            DialogManager.notifyErrorUpgrade(601, "网络错误");
            return;
        }
        // This local shadows the field. Statistics use the CommonUtil context, while the activity
        // launch and request below use this.context.
        Context context = CommonUtil.getContext();
        boolean isWIfi = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "start request, iaManual=" + isManual + ", isWIfi=" + isWIfi);

        HashMap<String, String> data = new HashMap<>();
        data.put("netType", isWIfi ? "WiFi" : "G");
        data.put("result", "start");
        StatisticsEngine.onEvent(context, "request", (isManual ? "initiative" : "passive"), data);
        StatisticsEngine.onEvent(context, (isManual ? (isWIfi ? "app_upgrade_request_wifi_initiative" : "app_upgrade_request_g_initiative") : (isWIfi ? "app_upgrade_request_wifi_passive" : "app_upgrade_request_g_passive")));
        LogUtils.d("UpdateEngineImp", "start check update, isManual " + isManual);
        // Only manual checks set state to 0 and start the loading activity. NO_HISTORY keeps it
        // out of the back stack, and NEW_TASK allows a non-Activity context.
        if (this.isManual && this.context != null) {
            UpdateEngine.state = 0;
            Intent loadingIntent = new Intent(this.context, DialogAppInstallForUpdateActivity.class);
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            loadingIntent.putExtra("type", 1);
            this.context.startActivity(loadingIntent);
        }

        // The callback receives this engine and the manual flag, so it can drive
        // handleUpdateResponse or handleCheckFailed.
        UpdateRequester.requestUpdate(this.context, isManual, new UpdateCheckCallback(this, isManual));
    }
}
