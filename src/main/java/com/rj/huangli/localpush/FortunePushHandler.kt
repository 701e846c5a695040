/*
 * Shows the user's fortune for today or tomorrow, but only when saved user information exists and
 * is valid and the day's action check for type 1 is unset. If FortuneDataManager says its data
 * needs a refresh, the fetch runs first and the notification is sent from its success callback.
 * Otherwise sendFortunePush reads the stored page at once. sendFortunePush picks the today or
 * tomorrow page and sub-tab, and shows nothing when the page has no whole section.
 */
package com.rj.huangli.localpush

import com.app.util.Analytics
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.bean.UserInformation
import com.rj.huangli.data.FortuneDataManager
import com.rj.huangli.data.UserInformationPrefs
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.http.entity.tab.fortune.FortunePage
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.prefs.LocalPushPrefs
import java.util.Calendar

// 已开运势推送
class FortunePushHandler : BasePushHandler() {

    private var pushId = 202001

    override fun getPushId(): Int {
        return pushId
    }

    override fun setPushId(pushId: Int) {
        this.pushId = pushId
    }

    override fun showPush(pushMsg: LocalPushConfig.LocalPushMsg, tomorrow: Boolean):Boolean {
        val information =
            UserInformationPrefs.getUserInformation(CalendarApplication.getContext())
        information?.let {
            if (it.isValid) {
                if (LocalPushPrefs.wasUserActionToday(1)) {
                    return false
                }
                // 需要时先请求运势数据，成功后再推送
                if (FortuneDataManager.needFetchFortune(CalendarApplication.getContext())) {
                    FortuneDataManager.fetchFortune(
                        CalendarApplication.getContext(),
                        it,
                        true,
                        false,
                        false,
                        object : FortuneDataManager.FetchFortuneAdapter() {
                            override fun onSuccess() {
                                sendFortunePush(tomorrow, information)
                            }
                        })
                    return true
                } else {
                    return sendFortunePush(tomorrow, information)
                }
            }
        }
        return false
    }

    private fun sendFortunePush(
        tomorrow: Boolean,
        information: UserInformation
    ): Boolean {
        var subTab = "today"
        var day = "今日"
        // The tomorrow flag switches the page, the subTab query value and the title word together,
        // so the text matches the tab opened on click.
        val fortunePage: FortunePage? = if (tomorrow) {
            subTab = "tomorrow"
            day = "明日"

            FortuneDataManager.getTomorrowFortune(
                information,
                Calendar.getInstance()
            )
        } else {
            FortuneDataManager.getTodayFortune(
                information,
                Calendar.getInstance()
            )
        }

        val whole = fortunePage?.whole

        whole?.let {
            val targetUrl = "com.rj.calendar://fortune/android?subTab=$subTab"
            val pendingIntent = buildPendingIntent(targetUrl, "本地推送-已开运势")

             // For example, tomorrow with evaluation 大吉 gives the title 你的明日运势：大吉.
             val todayFortune = "你的${day}运势：" + it.evaluation

            val todayFortuneDetail = "“" + it.analysisTitle + "”，点击查看详情"

            NotificationHelper.showNotification(getPushId(), null, todayFortune, todayFortuneDetail, pendingIntent)
            Analytics.EventTracker.onEvent("本地推送-已开运势-展示")
            return true
        }
        
        return false
    }
}
