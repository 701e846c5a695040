package com.rj.adsdk.jallaLor.view

import android.app.Activity
import android.content.Intent
import com.rj.app.AppContext

/**
 * The lock-screen ad page: LockScreenAdManager starts it through [launcher] when the daily count and
 * the interval allow; ActivityTracker counts it as the SDK's foreground page.
 */
open class BaseHolderActivity : Activity() {

    class Launcher {
        fun start(background: Boolean) {
            val context = AppContext.getContext() ?: return
            context.startActivity(Intent(context, BaseHolderActivity::class.java)
                .putExtra("background", background).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        val launcher = Launcher()
    }
}
