package com.rj.huangli.upgrade

import android.app.Activity
import com.jaltetor.upgradecore.manager.UpgradeManager

/** The home screen's upgrade check (HomeHandler message 2), through the upgrade SDK. */
object UpgradeHelper {
    fun checkUpdate(activity: Activity?, manual: Boolean) {
        // With no activity the check is skipped silently. manual is passed straight to the SDK.
        activity?.let { UpgradeManager.checkUpdate(it, manual) }
    }
}
