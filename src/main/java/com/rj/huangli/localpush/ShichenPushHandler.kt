/*
 * Shows the next lucky two-hour period of today unless the day's action check for type 3 is set.
 * buildLuckyHourText derives the day's stem-branch, reads the day's fortune string indexed by
 * period, and scans forward from the current period for a 吉 mark. Only when one is found are the
 * period data refreshed and the notification shown.
 */
package com.rj.huangli.localpush

import com.app.util.Analytics
import com.rj.huangli.almanac.AlmanacDataLoader
import com.rj.huangli.almanac.AlmanacText
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.database.DatabaseManager
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.lunar.LunarFormatter
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.prefs.LocalPushPrefs
import java.util.Calendar

// 时辰宜忌推送
class ShichenPushHandler : BasePushHandler() {
    private var pushId = 202003

    override fun getPushId(): Int {
        return pushId
    }

    override fun setPushId(pushId: Int) {
        this.pushId = pushId
    }

    // 发起时辰宜忌推送
    override fun showPush(pushMsg: LocalPushConfig.LocalPushMsg, tomorrow: Boolean): Boolean {
        if (LocalPushPrefs.wasUserActionToday(3)) {
            return false
        }
        val pendingIntent = buildPendingIntent(
            "com.rj.calendar://shichen/android", "本地推送-时辰宜忌")

        val luckyHour = buildLuckyHourText()
        // 如果此时没有吉时，不进行推送
        if (!luckyHour.isNullOrBlank()) {
            // 更新时辰状态信息
            updateShichenCache()

            NotificationHelper.showNotification(
                getPushId(),null,
                luckyHour,
                "要事建议安排在此时，点击查看详情", pendingIntent)
            Analytics.EventTracker.onEvent("本地推送-时辰宜忌-展示")

            return true
        }
        return false
    }

    private fun buildLuckyHourText(): String? {
        val currentCalendar = Calendar.getInstance()
        val lunar = LunarFormatter.getDayGanZhi(
            currentCalendar[Calendar.YEAR],
            currentCalendar[Calendar.MONTH],
            currentCalendar[Calendar.DAY_OF_MONTH]
        )
        val dailyFortune = AlmanacText.dailyFortune(lunar)
        // 选择一个值得推送内容的时辰
        var luckyHour = (Calendar.getInstance()[Calendar.HOUR_OF_DAY] + 1) / 2 % 12
        // The scan stops after index 11 without wrapping, so late in the day with no later 吉
        // period the result is null; getOrNull treats a shorter string as not lucky.
        while (luckyHour < 12) {
            if (dailyFortune.getOrNull(luckyHour) == '吉') {
                break
            }
            ++luckyHour
        }

        // 确认是否存在吉时
        if (luckyHour < 12) {
            // The index times two is passed as an hour, so index 7 becomes 14.
            val s = LunarFormatter.getHourGanZhi(lunar, luckyHour * 2)
            val time = LunarFormatter.getGanText(s) + LunarFormatter.getZhiText(s)
            return "今日吉时：" + time + "时（" + AlmanacText.shichenRanges[luckyHour] + "）"
        }

        return null
    }

    // 预先刷新界面的时辰状态
    private fun updateShichenCache() {
        val db = DatabaseManager.getWritableDatabase(CalendarApplication.getContext())
        if (db != null) {
            AlmanacDataLoader.importTransData(CalendarApplication.getContext(), db)
        }
    }
}
