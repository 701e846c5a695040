/*
 * Runs home-screen work on the thread this Handler is bound to, choosing the job by the message
 * code. Refresh starts an upgrade check against the activity, which is held only weakly. Init
 * loads the common config, and the startup check loads the startup config. The permission request
 * hands a task to ThreadUtils. That task checks storage and phone-state permissions, records one
 * tracking event for each permission, and passes both results to the ad SDK. The activity is used
 * only by the refresh path.
 */
package com.rj.huangli.home

import android.os.Handler
import android.os.Message
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback
import com.rj.adsdk.open.RjAdPermission
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.permission.PermissionHelper
import com.rj.huangli.startup.StartupHelper
import com.rj.huangli.upgrade.UpgradeHelper
import com.rj.util.analytics.EventTracker
import com.rj.util.thread.ThreadUtils
import java.lang.ref.WeakReference
import kotlin.contracts.ExperimentalContracts

class HomeHandler(activity: HomeActivity) : Handler() {

    companion object {
        const val MSG_INIT = 1
        const val MSG_REFRESH = 2
        const val MSG_STARTUP_CHECK = 3
        const val MSG_REQUEST_PERMISSIONS = 4
    }

    /**
     * A WeakReference lets the activity be collected while messages are still queued, so this
     * Handler does not keep it alive.
     */
    private val activityRef = WeakReference(activity)

    @ExperimentalContracts
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_REFRESH -> {
                // This can be null once the activity has been collected, and it is passed to
                // checkUpdate unchanged.
                val activity = activityRef.get()
                UpgradeHelper.checkUpdate(activity, false)
            }
            MSG_INIT -> StartupHelper.loadCommonConfig()
            MSG_STARTUP_CHECK -> {
                StartupHelper.loadStartupConfig(false)
            }
            // The permission check is handed to ThreadUtils instead of running inside
            // handleMessage.
            MSG_REQUEST_PERMISSIONS -> ThreadUtils.execute(PermissionCheckTask)
        }
    }

    /**
     * A stateless singleton, so every permission request reuses the same task and callback
     * instances.
     */
    private object PermissionCheckTask : Runnable {
        override fun run() {
            PermissionHelper.checkStorageAndPhonePermissions(CalendarApplication.getInstance(), PermissionResultCallback)
        }

        private object PermissionResultCallback : IPermissionCheckCallback {
            override fun onCheckResult(grants: Array<String>?, denies: Array<String>?) {
                // Grants are checked before denies, so a permission listed in both arrays counts
                // as granted. A permission in neither array, or with both arrays null, falls to
                // else and is treated as not granted, with its own tracking event.
                val storageGranted = when {
                    grants?.contains("android.permission.WRITE_EXTERNAL_STORAGE") == true -> {
                        EventTracker.track("")
                        true
                    }
                    denies?.contains("android.permission.WRITE_EXTERNAL_STORAGE") == true -> {
                        EventTracker.track("")
                        false
                    }
                    else -> {
                        EventTracker.track("")
                        false
                    }
                }
                val phoneStateGranted = when {
                    grants?.contains("android.permission.READ_PHONE_STATE") == true -> {
                        EventTracker.track("")
                        true
                    }
                    denies?.contains("android.permission.READ_PHONE_STATE") == true -> {
                        EventTracker.track("")
                        false
                    }
                    else -> {
                        EventTracker.track("")
                        false
                    }
                }
                // Both flags are always set, even when the result was neither granted nor denied.
                RjAdPermission.setPermissionExternalStorage(storageGranted)
                RjAdPermission.setPermissionReadPhoneState(phoneStateGranted)
            }
        }
    }

}
