/*
 * Receives upgrade-check callbacks and only writes a debug log line for each under the tag
 * "UpgradeCallback", taking no other action. MainActivity passes a new instance to
 * UpgradeManager.checkUpdate. Parameters such as the response, the download flag and the dismiss
 * flags are not used.
 */
package com.zalritra.appfleet.ui

import android.util.Log
import com.jaltetor.commonlib.bean.UpgradeResponse
import com.jaltetor.commonlib.interfacz.IUpgradeCallback

internal class UpgradeListener : IUpgradeCallback {

    override fun onUpdateDialogShow() {
        Log.d("UpgradeCallback", "onUpdateDialogShow")
    }

    /**
     * Logs the error code and message; no retry or user notice follows.
     */
    override fun onErrorUpgrade(code: Int, msg: String?) {
        Log.d("UpgradeCallback", "onErrorUpgrade code is" + code + " msg is " + msg)
    }

    override fun onUpdateDialogDismiss(isClickNegative: Boolean, isClickPositive: Boolean, isLimitUpdate: Boolean) {
        Log.d("UpgradeCallback", "onUpdateDialogDismiss")
    }

    override fun onStartUpgrade() {
        Log.d("UpgradeCallback", "start")
    }

    override fun onStaticDownload(isDownloaded: Boolean) {
        Log.d("UpgradeCallback", "onStaticDownload")
    }

    override fun onWifiDialogDismiss(isLimitUpdate: Boolean) {
        Log.d("UpgradeCallback", "onWifiDialogDismiss")
    }

    override fun onFinishUpgrade() {
        Log.d("UpgradeCallback", "finish")
    }

    override fun onResponseUpgrade(response: UpgradeResponse?) {
        Log.d("UpgradeCallback", "onResponseUpgrade")
    }
}
