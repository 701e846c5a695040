/*
 * Decides on each heartbeat tick whether to show one local push notification. onPulse checks
 * whether the config is from today, then either loads it from cache or the network, or moves on to
 * pushing. tryPushMessages applies the config's time window, daily count and minimum gap, then
 * tries the configured message types in order. fetchConfig throttles failed requests and stores
 * successful configs in preferences and cache. State lives in fields across ticks, so one instance
 * must be reused.
 */
package com.rj.huangli.alive.heartbeat

import com.rj.huangli.cache.CacheHelper
import com.rj.huangli.http.api.ApiServiceHolder
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.localpush.BasePushHandler
import com.rj.huangli.localpush.CustomPushHandler
import com.rj.huangli.localpush.DreamPushHandler
import com.rj.huangli.localpush.FortunePushHandler
import com.rj.huangli.localpush.HistoryPushHandler
import com.rj.huangli.localpush.ShichenPushHandler
import com.rj.huangli.localpush.WeatherPushHandler
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.prefs.CommonConfigPrefs
import com.rj.huangli.prefs.LocalPushPrefs
import com.rj.huangli.startup.WordManager
import com.rj.huangli.utils.CalendarUtil
import java.util.TimeZone
import kotlin.math.max

class LocalPushObserver : IHeartbeatObserver {

    companion object {
        const val PUSH_TYPE_1 =1
        const val PUSH_TYPE_2 =2
        const val PUSH_TYPE_3 =3
        const val PUSH_TYPE_4 =4
        const val PUSH_TYPE_5 =5
        const val PUSH_TYPE_6 =6

        const val NOTIFICATION_ID_1 = 202001
        const val NOTIFICATION_ID_2 = 202002
        const val NOTIFICATION_ID_3 = 202003
        const val NOTIFICATION_ID_4 = 202004
        const val NOTIFICATION_ID_5 = 202005
        const val NOTIFICATION_ID_6 = 202006

        /** 配置请求失败后再次请求的最小间隔：10分钟 **/
        private const val FETCH_INTERVAL_MS = 10 * 60 * 1000L
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        private const val EARLY_MORNING_CUTOFF_SECONDS = 5 * 60 * 60
    }

    private var notificationEnabled = false

    private var dailyLimitReached = false

    @Volatile
    private var isProcessing = false
    /**
     * Milliseconds added to UTC time to get local time-of-day; read once at construction.
     */
    private val timeZoneOffset: Int = TimeZone.getDefault().rawOffset
    private var randomDelaySeconds = 0

    private var launchTime = 0L
    private var lastRequestTime = 0L

    private var lastConfigFetchTime = 0L
    private var localPushConfig: LocalPushConfig? = null

    override fun onCreate() {
        launchTime = CommonConfigPrefs.getSwitchToBackgroundTime()
        notificationEnabled = NotificationHelper.isNotificationEnabled()
    }

    /**
     * fetchWord runs on every tick, before any of the push gating below.
     */
    override fun onPulse(progress: Long) {
        WordManager.fetchWord(false)

        // isProcessing stops a new tick from starting while an earlier one is still running.
        if (isProcessing || !notificationEnabled) return
        // Once the daily limit is reached, ticks do nothing until the day differs from the last
        // successful config fetch.
        if (dailyLimitReached && CalendarUtil.isSameDay(System.currentTimeMillis(), lastConfigFetchTime)) return
        isProcessing = true
        // Zero means not yet loaded this session, so the persisted success time is read once.
        if (lastConfigFetchTime <= 0) {
            lastConfigFetchTime = LocalPushPrefs.getLastFetchSuccessTime()
        }
        val now = System.currentTimeMillis()

        if (CalendarUtil.isSameDay(now, lastConfigFetchTime)) {
            if (localPushConfig == null) {
                localPushConfig = CacheHelper.get("cache_key_local_push_config", LocalPushConfig::class.java)
            }

            if (localPushConfig == null) {
                fetchConfig(now)
            } else {
                tryPushMessages(now)
            }

            randomDelaySeconds = 0
        } else {
            // 跨天情况：处理凌晨5点之前的随机延时请求
            val currentSecondOfDay = (timeZoneOffset + now) % DAY_MILLIS / 1000
            if (currentSecondOfDay < EARLY_MORNING_CUTOFF_SECONDS) {
                if (randomDelaySeconds <= 0) {
                    // The random second is picked once and kept until a same-day tick resets it,
                    // so fetches before 05:00 are spread out.
                    randomDelaySeconds = (1..EARLY_MORNING_CUTOFF_SECONDS).random()
                }
                if (currentSecondOfDay >= randomDelaySeconds) {
                    fetchConfig(now)
                }
            } else {
                fetchConfig(now)
            }

            dailyLimitReached = false
            // Runs on every tick while the config is from an earlier day, so the previous day's
            // notifications are cleared until a fetch succeeds.
            cancelNotifications()
        }
        isProcessing = false
    }

    private fun tryPushMessages(now: Long) {
        val config = localPushConfig ?: return
        // Seconds since local midnight, compared with the config's startTime, endTime and
        // todayTimeLimit.
        val secondsOfDay = (timeZoneOffset + now) % DAY_MILLIS / 1000

        // 检查是否在当前日期的推送时间段内
        if (config.startTime > secondsOfDay || config.endTime < secondsOfDay) {
            return
        }

        // 检查是否超过当日推送总次数
        val (pushedCount, lastPushTimestamp) = LocalPushPrefs.getTodayPushCounts()
        val isDayChanged = lastPushTimestamp <= 0 || !CalendarUtil.isSameDay(now, lastPushTimestamp)
        // This is the count that this push would make: if the last push was on another day it
        // restarts at 1. With dailyTimes 3 and 3 pushes already today, it becomes 4, which exceeds
        // the limit.
        val dailyCount = if (isDayChanged) 1 else (pushedCount + 1)

        if (dailyCount > config.dailyTimes) {
            dailyLimitReached = true
            return
        }

        // 检查距离上次本地推送间隔是否足够
        if (now - config.pushInterval * 1000L < max(launchTime, lastPushTimestamp)) {
            return
        }

        val pushConfigList = config.pushMsgList ?: return

        for (pushConfig in pushConfigList) {
            if (pushConfig == null) {
                continue
            }

            // 检查每类推送消息当日是否已经推送过
            if (LocalPushPrefs.hasPushedOnDay(pushConfig.type, now)) {
                continue
            }

            val pushHandler: BasePushHandler = when (pushConfig.type) {
                PUSH_TYPE_1 -> FortunePushHandler()
                PUSH_TYPE_2 -> WeatherPushHandler()
                PUSH_TYPE_3 -> ShichenPushHandler()
                PUSH_TYPE_4 -> DreamPushHandler()
                PUSH_TYPE_5 -> HistoryPushHandler()
                PUSH_TYPE_6 -> CustomPushHandler()
                else -> null
            } ?: continue

            val isFinalPushOfDay = secondsOfDay > config.todayTimeLimit
            // isFinalPushOfDay is true once the local second passes todayTimeLimit.
            val isSuccess = pushHandler.showPush(pushConfig, isFinalPushOfDay)

            // 消息推送成功则记录时间并退出，及时更新推送时间与次数
            if (isSuccess) {
                LocalPushPrefs.recordLocalPush(pushConfig.type, now)
                // The loop stops at the first handler that succeeds, so a tick shows at most one
                // notification.
                break
            }
        }
    }

    private fun fetchConfig(now: Long) {
        // 离上次发起配置请求获取未满10分钟，则忽略请求
        if (lastRequestTime <= 0) {
            lastRequestTime = LocalPushPrefs.getLastFetchFailTime()
        }
        if (now - lastRequestTime < FETCH_INTERVAL_MS) {
            return
        }

        localPushConfig = try {
            // execute() is a blocking call on the timer's thread. Both a null response and any
            // thrown error leave the config null.
            val response = ApiServiceHolder.getApiService().fetchLocalPushConfig().execute()
            response?.data
        } catch (e: Throwable) {
            null
        }

        if (localPushConfig != null) {
            lastConfigFetchTime = now
            LocalPushPrefs.setLastFetchSuccessTime(now)
            // Same key onPulse reads, so a restart on the same day can reuse this config without a
            // request.
            CacheHelper.put("cache_key_local_push_config", localPushConfig!!)
        } else {
            lastRequestTime = now
            LocalPushPrefs.setLastFetchFailTime(now)
        }
    }

    private fun cancelNotifications() {
        // Clears every notification ID, whatever type showed it.
        NotificationHelper.cancelNotification(NOTIFICATION_ID_1)
        NotificationHelper.cancelNotification(NOTIFICATION_ID_2)
        NotificationHelper.cancelNotification(NOTIFICATION_ID_3)
        NotificationHelper.cancelNotification(NOTIFICATION_ID_4)
        NotificationHelper.cancelNotification(NOTIFICATION_ID_5)
        NotificationHelper.cancelNotification(NOTIFICATION_ID_6)
    }

    override fun onDestroy() {

    }

}
