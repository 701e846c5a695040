package com.jaltetor.commonlib.interfacz;

import com.jaltetor.commonlib.bean.UpgradeResponse;

/**
 * The host app's listener for each stage of an upgrade check.
 */
public interface IUpgradeCallback {
    void onUpdateDialogShow();

    void onErrorUpgrade(int code, String msg);

    void onUpdateDialogDismiss(boolean isClickNegative, boolean isClickPositive, boolean isLimitUpdate);

    void onStartUpgrade();

    void onStaticDownload(boolean isDownloaded);

    void onWifiDialogDismiss(boolean isLimitUpdate);

    void onFinishUpgrade();

    void onResponseUpgrade(UpgradeResponse response);
}
