/*
 * Keeps the bookkeeping for local push notifications in one preferences file: the last fetch
 * success and failure times, a daily push counter stored together with the last push time under
 * one key, and the last push time and last user action time for each type. recordLocalPush updates
 * the counter and the per-type time through one editor and then calls a single apply.
 * getTodayPushCounts and hasPushedOnDay read those values back. Day boundaries are decided by
 * CalendarUtil.isSameDay.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils
import com.rj.huangli.utils.CalendarUtil

object LocalPushPrefs {
    private const val preferencesName = "preferences_local_push"
    private const val keyLastFetchSuccessTime = "key_last_fetch_success_time"
    private const val keyLastFetchFailTime = "key_last_fetch_fail_time"

    /** 今日推送次数 */
    private const val keyTodayPushTimes = "key_today_local_push_times"

    /** 上次推送某类型内容的时间 */
    private const val keyLastPushPrefix = "key_last_local_push_"

    /** 上次用户操作某类型的时间 */
    private const val keyUserActionPrefix = "key_user_action_with_type_"

    fun getLastFetchSuccessTime(): Long {
        return PreferenceUtils.getValue(
            preferencesName, keyLastFetchSuccessTime, 0L
        )
    }

    /**
     * Non-positive times are ignored, so a zero or negative value never overwrites a stored time.
     */
    fun setLastFetchSuccessTime(time: Long) {
        if (time > 0) {
            PreferenceUtils.applyValue(
                preferencesName, keyLastFetchSuccessTime, time
            )
        }
    }

    fun getLastFetchFailTime(): Long {
        return PreferenceUtils.getValue(
            preferencesName, keyLastFetchFailTime, 0L
        )
    }

    fun setLastFetchFailTime(time: Long) {
        if (time > 0) {
            PreferenceUtils.applyValue(
                preferencesName, keyLastFetchFailTime, time
            )
        }
    }

    /**
     * 获取今日推送的消息总数和时间
     */
    fun getTodayPushCounts(): Pair<Int /*今日推送次数*/, Long /*上次推送时间*/> {
        // The stored count is not reset when it is read, so on a new day this still returns
        // yesterday's count with yesterday's time; callers must check the time against today.
        val todayPushCountAndTime = PreferenceUtils.getValue(
            preferencesName, keyTodayPushTimes, 0L
        )
        return splitTimeAndCount(todayPushCountAndTime)
    }

    /**在 [time] 当天是否发送过类型 [type] 的消息 */
    fun hasPushedOnDay(type: Int, time: Long): Boolean {
        val lastPushTime = PreferenceUtils.getValue(
            preferencesName, "$keyLastPushPrefix${type}", 0L
        )
        // The check on a positive value keeps the unset default 0 from ever counting as a push.
        return lastPushTime > 0 && CalendarUtil.isSameDay(lastPushTime, time)
    }

    /**
     * 记录本地推送已发送推送消息
     */
    fun recordLocalPush(type: Int, time: Long) {
        // If no editor is returned, the run block is skipped and nothing is recorded.
        val editor = PreferenceUtils.getEditor(preferencesName)

        editor?.run {
            // 今日推送总数+1
            val (todayPushCount, lastPushTime) = splitTimeAndCount(
                PreferenceUtils.getValue(
                    preferencesName, keyTodayPushTimes, 0L
                )
            )

            // The count carries on only when the stored last push falls on the same day as time.
            // For example, a stored count of 2 from earlier today becomes 3, while a stored count
            // from yesterday restarts at 1; either way the new time is packed in.
            PreferenceUtils.putValue(
                this, keyTodayPushTimes, if (lastPushTime > 0 && CalendarUtil.isSameDay(time, lastPushTime)) {
                    // 已发送过推送，今日推送总数+1
                    packTimeAndCount(todayPushCount + 1, time)
                } else {
                    // 记录第一条推送
                    packTimeAndCount(1, time)
                })

            // A type of zero or less still adds to the daily total, but it gets no per-type
            // timestamp.
            if (type > 0) {
                // 记录对应类型的推送
                PreferenceUtils.putValue(
                    this, "$keyLastPushPrefix${type}", time
                )
            }

            apply()
        }
    }

    fun wasUserActionToday(type: Int): Boolean {
        val typeLastActionTime = PreferenceUtils.getValue(
            preferencesName, "$keyUserActionPrefix${type}", 0L
        )
        return CalendarUtil.isSameDay(typeLastActionTime, System.currentTimeMillis())
    }

    fun recordUserAction(type: Int) {
        PreferenceUtils.applyValue(
            preferencesName, "$keyUserActionPrefix${type}", System.currentTimeMillis()
        )
    }
}
