/*
 * Shows the history-of-today notification using the title, text and link supplied by the push
 * message, then logs a display event.
 */
package com.rj.huangli.localpush

import com.app.util.Analytics
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.notification.NotificationHelper

// 历史今天推送
class HistoryPushHandler : BasePushHandler() {
    private var pushId = 202005

    override fun getPushId(): Int {
        return pushId
    }

    override fun setPushId(pushId: Int) {
        this.pushId = pushId
    }

    // 发起历史今天推送
    override fun showPush(pushMsg: LocalPushConfig.LocalPushMsg, tomorrow: Boolean):Boolean {

        // 组装点击跳转的URL
        val targetUrl = when(pushMsg.urlType) {
            // Type 1 opens the URL in the in-app web page, type 2 treats it as a deep link, and
            // anything else ends the push with false.
            1 -> "com.rj.calendar://web/android?url=" + pushMsg.url
            2 -> pushMsg.url
            else -> null
        }
        // 此时如果目标URL为空，则直接忽略本次推送
        if (targetUrl.isNullOrBlank()) {
            return false
        }

        val pendingIntent = buildPendingIntent(targetUrl, "本地推送-历史今天")

        NotificationHelper.showNotification(getPushId(),null, pushMsg.title,pushMsg.desc, pendingIntent)
        Analytics.EventTracker.onEvent("本地推送-历史今天-展示")

        return true
    }
}
