package com.rj.huangli.notification

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.rj.huangli.R
import com.rj.huangli.prefs.NewUserPrefs
import com.rj.huangli.prefs.StartupConfigPrefs

/**
 * The guide that asks the user to turn notifications on, shown by the screens that post them
 * (scene 1 home, 2 fortune, 4 reminders, 5 a new alarm). The callback hears how it ended: the user
 * cancelled, it was not allowed to show, or the user came back from the settings.
 */
class NotiPermGuideManager(private val context: Context, private val scene: Int, private val callback: GuideCallback?) {

    private var dialog: AlertDialog? = null
    /**
     * Set only when the user picks the settings. onHostResume reports the end once and clears it,
     * so later resumes stay quiet.
     */
    var goingToSettings = false

    /**
     * Open with empty bodies, so a caller overrides only the outcomes it cares about.
     */
    open class GuideCallback {
        open fun onCancelClicked() {}
        open fun onDialogForbidden() {}
        open fun onNotiPermGuideFinished() {}
    }

    companion object {
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * Shows the guide, or, when notifications are on already or [limited] and the startup
         * config's limits (days after the first start, days between two guides, cancels) forbid
         * it, tells the callback onDialogForbidden and returns null.
         */
        fun show(context: Context?, scene: Int, limited: Boolean, callback: GuideCallback?): NotiPermGuideManager? {
            // Notifications already on always forbid the guide. The startup-config limits are
            // checked only when limited is true.
            if (context == null || NotificationManagerCompat.from(context).areNotificationsEnabled() || (limited && !isAllowedNow())) {
                callback?.onDialogForbidden()
                return null
            }
            return NotiPermGuideManager(context, scene, callback).apply { showDialog() }
        }

        private fun isAllowedNow(): Boolean {
            val now = System.currentTimeMillis()
            // Not within the configured days after the first home entry. For example, with 3 days
            // a user who first entered 2 days ago gets no guide.
            if (now - NewUserPrefs.getFirstEntryHomeTime() < StartupConfigPrefs.getNotiPermDaysNotShowAfterActivate() * DAY_MILLIS) {
                return false
            }
            val lastShown = StartupConfigPrefs.getNotiPermShowTimeStamp()
            // A stamp of 0 means never shown, so the interval is not checked for a first guide.
            if (lastShown > 0 && now - lastShown < StartupConfigPrefs.getNotiPermShowInterval() * DAY_MILLIS) {
                return false
            }
            // With a limit of 3, the third cancel stops the guide for good.
            return StartupConfigPrefs.getNotiPermCancelTimes() < StartupConfigPrefs.getNotiPermCancelTimesForbidShow()
        }
    }

    private fun showDialog() {
        // Stamped before the dialog appears, so the interval counts from this show even if the
        // user never answers.
        StartupConfigPrefs.recordNotiPermShowTime()
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.home_noti_guide_title)
            .setMessage(R.string.home_noti_guide_message)
            .setPositiveButton(R.string.home_noti_guide_open) { _, _ -> openSettings() }
            .setNegativeButton(R.string.home_noti_guide_cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }

    private fun onCancel() {
        StartupConfigPrefs.incrementNotiPermCancelTimes()
        callback?.onCancelClicked()
    }

    private fun openSettings() {
        // Set before leaving, so the resume on the way back sees it.
        goingToSettings = true
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        }
    }

    /** Called by the host's onResume: coming back from the settings ends the guide. */
    fun onHostResume() {
        if (goingToSettings) {
            goingToSettings = false
            callback?.onNotiPermGuideFinished()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
