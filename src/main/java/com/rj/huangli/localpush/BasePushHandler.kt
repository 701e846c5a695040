/*
 * Shared base for local push handlers: subclasses build and show one notification from a push
 * message and return whether it was shown. They share one helper that wraps a deep-link URL in a
 * click broadcast limited to this app's package and keyed by the subclass's push id.
 */
package com.rj.huangli.localpush

import android.app.PendingIntent
import android.content.Intent
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.http.entity.LocalPushConfig

abstract class BasePushHandler {
    abstract fun showPush(pushMsg: LocalPushConfig.LocalPushMsg, tomorrow: Boolean): Boolean

     protected abstract fun getPushId(): Int
    protected abstract fun setPushId(pushId: Int)

    /**
     * 组装一个Pending Intent用于点击事件
     */
    protected fun buildPendingIntent(targetUrl:String?, event:String?): PendingIntent? {
        // A null or blank URL gives no click action for the notification.
        if (targetUrl.isNullOrBlank()) {
            return null
        }

        val broadcastIntent = Intent(ACTION_LOCAL_PUSH_CLICK).setPackage(CalendarApplication.getContext().packageName)
        broadcastIntent.putExtra(KEY_LOCAL_PUSH_URL, targetUrl)
        broadcastIntent.putExtra(KEY_LOCAL_PUSH_EVENT, event + "-点击")
        // The request code is the push id, so each id keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the newest extras.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            CalendarApplication.getContext(),
            getPushId(),
            broadcastIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return pendingIntent
    }

    companion object {
        const val ACTION_LOCAL_PUSH_CLICK = "com.runji.calendar.action.local_push_click"
        const val KEY_LOCAL_PUSH_URL = "key_local_push_url"
        const val KEY_LOCAL_PUSH_EVENT = "key_local_push_event"
    }
}
