package com.rj.huangli.upgrade

import android.app.Activity
import com.jaltetor.upgradecore.manager.UpgradeManager

/** The home screen's upgrade check: asks the upgrade library, with its dialog when [manual]. */
object UpgradeHelper {
    fun checkUpdate(activity: Activity?, manual: Boolean) {
        activity?.let { UpgradeManager.checkUpdate(it, manual) }
    }
}
