/*
 * Receives MobPush callbacks. It starts the daemon when a notification arrives, defers channel-0
 * notification clicks to PushMessageHandler, and forwards tag results from operation 0 to
 * PushManager.syncPushTags.
 */
package com.rj.huangli.push

import android.content.Context
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import com.rj.huangli.daemon.DaemonStarter
import com.rj.util.analytics.EventTracker
import com.rj.util.thread.ThreadUtils

class PushReceiver : MobPushReceiver {
    override fun onCustomMessageReceive(ctx: Context?, message: MobPushCustomMessage?) {}
    override fun onNotifyMessageReceive(ctx: Context?, message: MobPushNotifyMessage?) {
        // The daemon is started before the null check, so even a null message triggers it.
        DaemonStarter.start(ctx)
        if (message == null) {
            return
        }
        EventTracker.log("")
        EventTracker.log("")
    }

    override fun onNotifyMessageOpenedReceive(ctx: Context?, message: MobPushNotifyMessage?) {
        // Only channel 0 is handled here. Any other channel, or a null message, is ignored.
        if (message == null || message.channel != 0) {
            return
        }
        PushManager.logPushInfo("")
        // The click is handled after a 200 ms delay, on whatever thread ThreadUtils.postDelayed
        // uses, with the context and message held by the runnable until then.
        ThreadUtils.postDelayed(
            NotifyClickRunnable(ctx, message),
            200L
        )
    }

    override fun onTagsCallback(
        ctx: Context?,
        tags: Array<String?>?,
        operation: Int,
        errorCode: Int
    ) {
        // Only operation 0 syncs tags. errorCode is not checked, and a null tag array is passed on
        // as a null list.
        if (operation == 0) {
            PushManager.syncPushTags(ctx, tags?.asList())
        }
    }

    override fun onAliasCallback(ctx: Context?, alias: String?, operation: Int, errorCode: Int) {}

    private class NotifyClickRunnable(
        private val ctx: Context?,
        private val message: MobPushNotifyMessage?
    ) : Runnable {
        override fun run() {
            PushMessageHandler.onNotificationClicked(ctx, message)
        }
    }
}
