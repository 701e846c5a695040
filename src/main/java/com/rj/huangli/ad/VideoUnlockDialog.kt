/*
 * Gates a page behind a rewarded video. A one-button dialog offers the video, and its confirm
 * listener builds a video config for the position and calls UnlockCallback.unlock once the video
 * closes or reports a failure. openBehindGate decides whether the dialog is needed at all.
 * matchesUnlockCount and recordUnlockView keep a per-day view count, packed with its time into one
 * long preference value. Position 1402 gets a brown button, and positions other than 1401–1403 use
 * the 1401 IDs.
 */
package com.rj.huangli.ad

import android.app.Activity
import android.content.Context
import android.text.Html
import com.rj.adsdk.advideo.callback.RjAdVideoCallback
import com.rj.adsdk.advideo.config.RjAdVideoConfig
import com.rj.adsdk.open.RjAdSdk
import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.prefs.packTimeAndCount
import com.rj.huangli.prefs.splitTimeAndCount
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.view.SingleButtonDialog
import com.app.util.PreferenceUtils
import com.rj.util.analytics.EventTracker

object VideoUnlockDialog {

    /**
     * Cancel only logs an event, so the unlock callback never runs on this path.
     */
    class VideoUnlockDismissListener(private val tag: String) : SingleButtonDialog.OnDialogClickListener {
        override fun onClick(dialog: SingleButtonDialog) {
            EventTracker.onEvent(tag + "")
        }
    }

    interface UnlockCallback {
        fun unlock()
    }

    fun showUnlockDialog(activity: Activity?, unlockAdPos: Int, callback: UnlockCallback?) {
        if (activity == null) return
        val btnBg = if (unlockAdPos == AdIds.AD_POS_1402) R.drawable.single_button_dialog_btn_brown else R.drawable.single_button_dialog_btn
        val tag = getUnlockTag(unlockAdPos)
        SingleButtonDialog(activity)
            .setCancelableOnTouchOutside(false)
            .setTitleText(CalendarApplication.getInstance().getString(R.string.video_unlock_dialog_title))
            .setDescText(Html.fromHtml(CalendarApplication.getInstance().getString(R.string.video_unlock_dialog_content)))
            .setConfirmButtonText(CalendarApplication.getInstance().getString(R.string.video_unlock_dialog_btn))
            .setConfirmButtonBackground(activity.getDrawable(btnBg))
            .setCancelListener(VideoUnlockDismissListener(tag))
            .setConfirmListener(VideoUnlockRewardListener(activity, unlockAdPos, callback, tag))
            .show()
        EventTracker.onEvent(tag + "")
    }

    /**
     * Opens a page behind the video-unlock gate: while [locked] (the day's count reached) and the
     * context is an Activity, the page waits for the unlock; otherwise it opens at once. The day's
     * count is reset either way.
     */
    fun openBehindGate(context: Context?, locked: Boolean, unlockAdPos: Int, reset: Runnable, open: Runnable) {
        // A non-Activity context skips the dialog even when locked. After an unlock, reset runs
        // before open; on the direct path, open runs first.
        if (locked && context is Activity) {
            showUnlockDialog(context, unlockAdPos, object : UnlockCallback {
                override fun unlock() {
                    reset.run()
                    open.run()
                }
            })
        } else {
            open.run()
            reset.run()
        }
    }

    /**
     * Starts from the 1401 IDs and replaces them only for 1402 and 1403. Any other position, such
     * as 1301, gets the 1401 IDs but still reports its own position through setAdPos. The HY ID is
     * a fixed literal, not a per-position constant.
     */
    private fun buildVideoConfig(activity: Activity, unlockAdPos: Int, callback: RjAdVideoCallback?): RjAdVideoConfig {
        var csjAdId = AdIds.AD_1401_CSJ_ID
        var gdtAdId = AdIds.AD_1401_GDT_ID
        var bdAdId = AdIds.AD_1401_BD_ID
        when (unlockAdPos) {
            AdIds.AD_POS_1401 -> Unit
            AdIds.AD_POS_1402 -> {
                csjAdId = AdIds.AD_1402_CSJ_ID
                gdtAdId = AdIds.AD_1402_GDT_ID
                bdAdId = AdIds.AD_1402_BD_ID
            }
            AdIds.AD_POS_1403 -> {
                csjAdId = AdIds.AD_1403_CSJ_ID
                gdtAdId = AdIds.AD_1403_GDT_ID
                bdAdId = AdIds.AD_1403_BD_ID
            }
        }
        return RjAdVideoConfig.Builder()
            .setActivity(activity)
            .setAdPos(unlockAdPos)
            .setCsjAdId(csjAdId)
            .setGdtAdId(gdtAdId)
            .setHyAdId("")
            .setBdAdId(bdAdId)
            .setVideoCallback(callback)
            .build()
    }

    class VideoUnlockRewardListener(
        private val activity: Activity,
        private val unlockAdPos: Int,
        private val callback: UnlockCallback?,
        private val tag: String
    ) : SingleButtonDialog.OnDialogClickListener {
        override fun onClick(dialog: SingleButtonDialog) {
            RjAdSdk.showRewardVideo(
                buildVideoConfig(
                    activity,
                    unlockAdPos,
                    object : RjAdVideoCallback {
                        override fun onAdLoad() {}

                        // A failed load still unlocks, so the user is not left blocked when no
                        // video can play.
                        override fun onAdFail(errorCode: Int) {
                            callback?.unlock()
                        }

                        override fun onVideoPlay() {}

                        override fun onVideoFinish() {}

                        override fun onAdClick() {}

                        // Unlocks on close whether or not onVideoFinish was reached, so closing a
                        // video early also unlocks.
                        override fun onAdClosed() {
                            callback?.unlock()
                        }

                        override fun onReloadDialogShow(type: Int) {}

                        override fun onReloadDialogClose(type: Int) {}
                    }
                )
            )
            EventTracker.onEvent(tag + "")
        }
    }

    private fun getUnlockTag(unlockAdPos: Int): String {
        return when (unlockAdPos) {
            AdIds.AD_POS_1401 -> ""
            AdIds.AD_POS_1402 -> ""
            AdIds.AD_POS_1403 -> ""
            else -> ""
        }
    }

    /**
     * Predicts the count the next recordUnlockView would store and compares it with targetCount. A
     * same-day stored count of 2 gives 3, so a targetCount of 3 matches; a lastTime of 0 or from
     * another day gives 1. A blank key or field returns false.
     */
    fun matchesUnlockCount(prefKey: String?, prefField: String?, targetCount: Int): Boolean {
        if (prefKey.isNullOrBlank() || prefField.isNullOrBlank()) return false
        val stored = PreferenceUtils.getValue(prefKey, prefField, 0L)
        val (count, lastTime) = splitTimeAndCount(stored)
        val now = System.currentTimeMillis()
        val resolved = if (lastTime > 0L && CalendarUtil.isSameDay(now, lastTime)) count + 1 else 1
        return resolved == targetCount
    }

    /**
     * Stores the same-day count plus one, or 1 on a new day, packed with the current time, so the
     * next call measures its day from this view.
     */
    fun recordUnlockView(prefKey: String?, prefField: String?) {
        if (prefKey.isNullOrBlank() || prefField.isNullOrBlank()) return
        val stored = PreferenceUtils.getValue(prefKey, prefField, 0L)
        val (count, lastTime) = splitTimeAndCount(stored)
        val now = System.currentTimeMillis()
        val nextCount = if (lastTime > 0L && CalendarUtil.isSameDay(now, lastTime)) count + 1 else 1
        PreferenceUtils.commitValue(prefKey, prefField, packTimeAndCount(nextCount, now))
    }
}
