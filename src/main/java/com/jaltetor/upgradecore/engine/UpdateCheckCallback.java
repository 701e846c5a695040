/*
 * Handles the result of an update check for UpdateEngine. Every path first ends the engine's
 * checking state. From there it either stores the returned config and hands control to the
 * engine's upgrade flow, or reports a failure to DialogManager. A response code of 200, 201 or 202
 * means an upgrade is offered, and any other code means none is needed. The no-upgrade case is
 * reported with a toast, statistics split by network and by manual versus automatic check, and
 * notifyErrorUpgrade. A null response is treated as a config error with code 603.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;

import java.util.HashMap;

/**
 * 检查更新的回调
 * 包装了自己的逻辑
 */
final class UpdateCheckCallback implements UpdateCallback {
    private UpdateEngine updateEngine;
    /**
     * True when the user started the check. It selects the initiative or passive statistics names
     * and is passed to reportRequestFinish.
     */
    private boolean isManual;

    /**
     * 外部闭包
     */
    UpdateCheckCallback(UpdateEngine updateEngine, boolean isManualParam) {
        this.updateEngine = updateEngine;
        this.isManual = isManualParam;
    }

    @Override
    public final void onError(int code, String message) {
        LogUtils.e("UpdateEngineImp", "check update is error, error code is " + code + ",error message is " + message);
        updateEngine.finishChecking();
        updateEngine.handleCheckFailed();
        DialogManager.reportRequestFinish(isManual,false);
        DialogManager.notifyErrorUpgrade(code, message);
    }

    @Override
    public final void onSuccess(Object t) {
        CommonResponse response = (CommonResponse) t;
        updateEngine.finishChecking();
        if (response != null) {
            // For example, code 201 takes this branch, while code 204 falls through to the
            // no-upgrade branch below.
            if (response.getCode() == 200 || response.getCode() == 201 || response.getCode() == 202) {
                updateEngine.updateConfig = response.getData();
                // handleUpdateResponse still runs when data is null; only the test id and the
                // converted notification are skipped.
                if (updateEngine.updateConfig != null) {
                    StatisticsEngine.setTestId(updateEngine.updateConfig.getTest_id());
                    DialogManager.notifyResponseUpgrade(updateEngine.convertResponse(updateEngine.updateConfig));
                }
                updateEngine.handleUpdateResponse();
            } else {
                // The request itself succeeded here, so reportRequestFinish gets true, unlike the
                // false sent on failures.
                updateEngine.showRecentVersionToast();
                DialogManager.reportRequestFinish(isManual,true);
                Context context = CommonUtil.getContext();
                boolean wifiNetwork = NetStateUtils.isWifiNetwork(context);
                LogUtils.d("StaticsEngine",
                        "request finish dont need upgrade, isManual=" + isManual + ", isWIfi=" + wifiNetwork);
                // For example, a manual check on Wi-Fi records
                // app_upgrade_request_wifi_initiative_success_do_not_need_to_upgrade, and any
                // non-Wi-Fi network uses the g variants.
                StatisticsEngine.onEvent(context,
                        wifiNetwork
                        ? isManual ? "app_upgrade_request_wifi_initiative_success_do_not_need_to_upgrade"
                        : "app_upgrade_request_wifi_passive_success_do_not_need_to_upgrade"
                        : isManual ? "app_upgrade_request_g_initiative_success_do_not_need_to_upgrade"
                        : "app_upgrade_request_g_passive_success_do_not_need_to_upgrade");
                HashMap<String, String> map = new HashMap<>();
                map.put("netType", wifiNetwork ? "WiFi" : "G");
                map.put("info", "noneed");
                StatisticsEngine.onEvent(context, "request", isManual ? "initiative" : "passive", map);
                // The server's no-upgrade code and message go through the same notifyErrorUpgrade
                // path as real errors.
                DialogManager.notifyErrorUpgrade(response.getCode(), response.getMsg());
                LogUtils.e("UpdateEngineImp", "check update is error, error code is " + response.getCode() + ",error message is " + response.getMsg());
            }
        } else {
            // A null response is counted as a failed check, the same as onError, and reported with
            // code 603.
            updateEngine.handleCheckFailed();
            DialogManager.reportRequestFinish(isManual,false);
            DialogManager.notifyErrorUpgrade(603, "升级配置错误");
        }
    }

}
