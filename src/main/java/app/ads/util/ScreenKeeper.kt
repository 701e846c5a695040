/*
 * Keeps an Activity's screen on for a limited time by setting FLAG_KEEP_SCREEN_ON and posting a
 * main-thread runnable that clears it later. Runnables are stored by the activity's hashCode so
 * repeat calls reuse and restart the same timer.
 */
package app.ads.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import java.lang.ref.WeakReference

object ScreenKeeper {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by Activity.hashCode(); entries stay until releaseKeepScreenOn removes them.
     */
    private val runnableMap = hashMapOf<Int, ScreenOnRunnable?>()

    class ScreenOnRunnable(activity: Activity) : Runnable {
        // Weak reference so a pending timer does not keep a finished activity alive; if it has
        // been collected, run does nothing.
        private val activityRef: WeakReference<Activity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun run() {
            activityRef.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

    }

    /**
     * 让屏幕保持点亮一段时间
     */
    fun keepScreenOn(activity: Activity?, duration: Long) {
        // Null activity or non-positive duration changes nothing, not even the flag.
        if (activity == null || duration <= 0) {
            return
        }
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        var runnable = runnableMap[activity.hashCode()]
        if (runnable == null) {
            runnable = ScreenOnRunnable(activity)
        }
        // Removing before posting restarts the countdown: calling with 5000 ms, then again 3000 ms
        // later with 5000 ms, clears the flag at 8000 ms, not 5000.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, duration)
        runnableMap[activity.hashCode()] = runnable
    }

    /**
     * 释放屏幕常亮引起的各种资源
     */
    fun releaseKeepScreenOn(activity: Activity?) {
        if (activity != null) {
            val runnable = runnableMap[activity.hashCode()]
            if (runnable != null) {
                // Only the pending timer and map entry go; the keep-on flag stays set.
                handler.removeCallbacks(runnable)
                runnableMap.remove(activity.hashCode())
            }
        }
    }

    fun cancelKeepScreenOn(activity: Activity?) {
        if (activity != null) {
            val runnable = runnableMap[activity.hashCode()]
            if (runnable != null) {
                // Unlike release, the map entry stays, so a later keepScreenOn reuses this
                // runnable.
                handler.removeCallbacks(runnable)
            }
        }
    }

}
