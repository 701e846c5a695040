package com.rj.adsdk.jallaLor.view

import ad.lock.LockScreenAdManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.util.AdUtils
import com.rj.app.AppContext

/**
 * The lock-screen ad page: LockScreenAdManager starts it through [launcher] when the daily count and
 * the interval allow; ActivityTracker counts it as the SDK's foreground page.
 */
open class BaseHolderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each show adds one to today's count, stamped now: LockScreenAdManager's daily cap and
        // interval read it.
        val key = "key_ad_lock_show_times_today"
        // Count and time share one long; a missing preference reads as 0L.
        val timesToday = AdUtils.decodeTodayCount(AdUtils.getPreference("preferences_ad_lock", key, 0L))
        // Counted in onCreate, so a recreated page counts again.
        AdUtils.putPreference("preferences_ad_lock", key, AdUtils.encodeTodayCount(timesToday + 1, System.currentTimeMillis()))
        setContentView(FrameLayout(this))
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the callback can hear show and unlock more than once.
        LockScreenAdManager.lockCallback?.onLockShow()
    }

    override fun onStop() {
        super.onStop()
        LockScreenAdManager.lockCallback?.onUnlock()
    }

    class Launcher {
        fun start(background: Boolean) {
            val context = AppContext.getContext() ?: return
            // NEW_TASK is needed because the context may be the Application; with no context
            // nothing is launched.
            context.startActivity(Intent(context, BaseHolderActivity::class.java)
                .putExtra("background", background).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        val launcher = Launcher()
    }
}
