/*
 * Reads and writes startup settings that the server supplies. These cover the request domain,
 * splash skip rules, the interstitial delay, daemon keep-alive settings, the rules for the
 * notification permission guide and the data validity period. Local flags for privacy consent and
 * permission requests sit in the same preferences file. saveConfig writes only the fields that
 * pass their checks and commits once, so any field that is missing or out of range keeps its last
 * stored value; until a value is stored, each getter falls back to its hard-coded default.
 * isDataValid combines the stored validity period with a same-day check.
 */
package com.rj.huangli.prefs

import android.text.TextUtils
import com.app.util.PreferenceUtils
import com.rj.huangli.http.entity.StartupConfig
import com.rj.huangli.utils.CalendarUtil
import kotlin.random.Random

object StartupConfigPrefs {
    private const val preferencesName = "preferences_startup_config"

    /** 请求网络的域名 */
    private const val keyServerDomain = "key_server_domain"
    /** 开屏可跳过次数 */
    private const val keySplashCanSkipTimes = "key_splash_can_skip_times"
    /** 未达到可跳过次数时可跳过的概率 */
    private const val keySplashCanSkipPercent = "key_splash_can_skip_percent"
    /** 插屏广告延迟显示时间(秒) */
    private const val keyInterstitialDelayTime = "key_interstitial_delay_time"
    /** 同意隐私条例 */
    private const val keyPrivacyAgree = "key_privacy_agree"
    /** 已经请求过权限 */
    private const val keyPermissionRequested = "key_permission_requested"
    /** 是否可由守护sdk保活 */
    private const val keyCanKeepByDaemonSdk = "key_can_keep_by_daemon_sdk"
    /** 守护sdk心跳间隔 */
    private const val keyHeartbeatInterval = "key_heartbeat_interval"
    /** 激活后不显示通知权限引导的天数 */
    private const val keyNotiPermDaysNotShowAfterActivate = "key_noti_perm_guide_days_not_show_after_activate"
    /** 通知权限引导的显示间隔 */
    private const val keyNotiPermShowInterval = "key_noti_perm_guide_show_interval"
    /** 取消多少次后不再显示通知权限引导 */
    private const val keyNotiPermCancelTimesForbidShow = "key_noti_perm_guide_cancel_times_forbid_show"
    /** 权限引导上次的显示时间 */
    private const val keyNotiPermShowTimeStamp = "key_noti_perm_guide_show_time_stamp"
    /** 通知权限请求取消次数 */
    private const val keyNotiPermCancelTimes = "key_noti_perm_guide_cancel_times"
    /** 数据有效期 单位秒 */
    private const val keyDataValidPeriod = "key_data_valid_period"

    fun getServerDomain(): String? {
        // Returns an empty string when no domain has been saved.
        return PreferenceUtils.getValue(preferencesName, keyServerDomain, "")
    }

    /**
     * With the default skip count of 2, any splashShowTimes of 1 or more returns true at once. At
     * 0 it falls through to the random check.
     */
    fun canSkipSplash(splashShowTimes: Int): Boolean {
        val splashCanSkipTimes = PreferenceUtils.getValue(
            preferencesName, keySplashCanSkipTimes, 2
        )
        // 达成开屏可跳过次数，直接可跳
        if (splashShowTimes >= splashCanSkipTimes - 1) {
            return true
        }
        // 未达成可跳开屏次数，根据概率判断用户是否可跳开屏
        val splashCanSkipPercent = PreferenceUtils.getValue(
            preferencesName, keySplashCanSkipPercent, 90
        )
        // Draws a number from 1 to 100 inclusive, so the default percent of 90 allows a skip in 90
        // of 100 draws, and a stored 100 always allows one.
        val randomNum = (1..100).random(Random.Default)
        return randomNum <= splashCanSkipPercent
    }

    /** 获取插屏广告的延迟显示时间(毫秒) */
    fun getInterstitialDelayMillis(): Long {
        val delayTime = PreferenceUtils.getValue(
            preferencesName, keyInterstitialDelayTime, 0L
        )
        // The stored value is in seconds, so 3 becomes 3000 ms; the default 0 means no delay.
        return 1000 * delayTime
    }

    fun isCanKeepByDaemonSdk(): Boolean {
        val permit = PreferenceUtils.getValue(
            preferencesName, keyCanKeepByDaemonSdk, 1
        )
        // The default of 1 allows keep-alive until a config stores some other value.
        return (permit != null && permit == 1)
    }

    fun getHeartbeatInterval(): Long {
        return PreferenceUtils.getValue(
            preferencesName, keyHeartbeatInterval, 15L
        )
    }

    fun getNotiPermDaysNotShowAfterActivate(): Int {
        return PreferenceUtils.getValue(preferencesName, keyNotiPermDaysNotShowAfterActivate, 3)
    }

    fun getNotiPermShowInterval(): Int {
        return PreferenceUtils.getValue(preferencesName, keyNotiPermShowInterval, 3)
    }

    fun getNotiPermCancelTimesForbidShow(): Int {
        return PreferenceUtils.getValue(preferencesName, keyNotiPermCancelTimesForbidShow, 4)
    }

    fun recordNotiPermShowTime() {
        // Stored with commit so the timestamp is written before the call returns.
        PreferenceUtils.commitValue(preferencesName, keyNotiPermShowTimeStamp, System.currentTimeMillis())
    }

    fun getNotiPermShowTimeStamp(): Long {
        // A return of -1 means the guide has never been shown.
        return PreferenceUtils.getValue(preferencesName, keyNotiPermShowTimeStamp, -1L)
    }

    fun incrementNotiPermCancelTimes() {
        // Reads the current count and commits the count plus one, so 0 becomes 1.
        PreferenceUtils.commitValue(preferencesName, keyNotiPermCancelTimes, getNotiPermCancelTimes() + 1)
    }

    fun getNotiPermCancelTimes(): Int {
        return PreferenceUtils.getValue(preferencesName, keyNotiPermCancelTimes, 0)
    }

    fun getDataValidPeriodMillis(): Long {
        // The default of 28800 seconds becomes 28,800,000 ms, which is 8 hours. Multiplying by
        // 1000L makes the result a Long.
        val dataValidPeriod = PreferenceUtils.getValue(preferencesName, keyDataValidPeriod, 28800)
        return dataValidPeriod * 1000L
    }

    fun saveConfig(config: StartupConfig?) {
        if (config == null) {
            return
        }

        // This counts the fields that were actually put, so a config with nothing usable causes no
        // write.
        var writeCount = 0
        val editor = PreferenceUtils.getEditor(preferencesName)

        editor?.run {
            // 请求域名
            if (!TextUtils.isEmpty(config.serverDomain)) {
                PreferenceUtils.putValue(this, keyServerDomain, config.serverDomain)
                writeCount++
            }

            // Zero or negative periods are skipped, which leaves the previous period or the 8-hour
            // default in place.
            if (config.dataValidPeriod > 0) {
                PreferenceUtils.putValue(this, keyDataValidPeriod, config.dataValidPeriod)
                writeCount++
            }

            // 广告模块
            val adConfig = config.adConfig
            if (adConfig != null) {
                // The checks here differ on purpose: the skip count and percent must be positive,
                // but a delay of 0 is accepted, so the server can turn the delay off.
                if (adConfig.splashCanSkipTimes > 0) {
                    PreferenceUtils.putValue(this, keySplashCanSkipTimes, adConfig.splashCanSkipTimes)
                    writeCount++
                }
                if (adConfig.splashCanSkipPercent > 0) {
                    PreferenceUtils.putValue(this, keySplashCanSkipPercent, adConfig.splashCanSkipPercent)
                    writeCount++
                }
                if (adConfig.interstitialDelayTime >= 0) {
                    PreferenceUtils.putValue(this, keyInterstitialDelayTime, adConfig.interstitialDelayTime)
                    writeCount++
                }
            }

            // 守护sdk模块
            val daemonConfig = config.daemonConfig
            if (daemonConfig != null) {
                if (isValidLockState(daemonConfig.canKeepByDaemonSDK)) {
                    PreferenceUtils.putValue(this, keyCanKeepByDaemonSdk, daemonConfig.canKeepByDaemonSDK)
                    writeCount++
                }
                // Any non-zero interval is stored, negative ones included; only 0 is treated as
                // unset.
                if (daemonConfig.heartbeatInterval != 0L) {
                    PreferenceUtils.putValue(this, keyHeartbeatInterval, daemonConfig.heartbeatInterval)
                    writeCount++
                }
            }

            // 通知权限引导显示规则
            val notiPermGuide = config.notiPermGuide
            if (notiPermGuide != null) {
                // Zero is accepted for the days after activation and for the show interval, but
                // the cancel limit must be at least 1.
                if (notiPermGuide.daysNotShowAfterActivate >= 0) {
                    PreferenceUtils.putValue(
                        this, keyNotiPermDaysNotShowAfterActivate,
                        notiPermGuide.daysNotShowAfterActivate
                    )
                    writeCount++
                }

                if (notiPermGuide.showInterval >= 0) {
                    PreferenceUtils.putValue(
                        this, keyNotiPermShowInterval,
                        notiPermGuide.showInterval
                    )
                    writeCount++
                }

                if (notiPermGuide.cancelTimesForbidShow > 0) {
                    PreferenceUtils.putValue(
                        this, keyNotiPermCancelTimesForbidShow,
                        notiPermGuide.cancelTimesForbidShow
                    )
                    writeCount++
                }
            }

            // 执行修改
            if (writeCount > 0) {
                // All the puts above are committed together in one commit, or none are.
                commit()
            }
        }
    }

    /**
     * 隐私协议是否已经同意
     */
    fun isPrivacyAgreed(): Boolean {
        return PreferenceUtils.getValue(
            preferencesName, keyPrivacyAgree, false
        )
    }

    /**
     * 标记隐私协议已经同意
     */
    fun setPrivacyAgreed() {
        PreferenceUtils.commitValue(
            preferencesName, keyPrivacyAgree, true
        )
    }

    /**
     * 是否已经请求过权限
     */
    fun isPermissionRequested(): Boolean {
        return PreferenceUtils.getValue(
            preferencesName, keyPermissionRequested, false
        )
    }

    /**
     * 标记权限已经请求过
     */
    fun setPermissionRequested() {
        PreferenceUtils.commitValue(
            preferencesName, keyPermissionRequested, true
        )
    }

    /**
     * The result is true when there is no timestamp (0 or less). It is also true when the
     * timestamp falls on the same day as now and is no more than the validity period in the past.
     */
    fun isDataValid(timeStamp: Long): Boolean {
        if (timeStamp <= 0) {
            return true
        }
        val nowTime = System.currentTimeMillis()
        // Data from an earlier day is invalid even if it is still inside the validity period.
        if (!CalendarUtil.isSameDay(timeStamp, nowTime)) {
            return false
        }
        val validPeriod = getDataValidPeriodMillis()
        val interval = nowTime - timeStamp
        // Take an 8-hour period with data saved at 09:00. At 15:00 the gap is 6 h, so the data is
        // valid; at 17:30 the gap is 8.5 h, so it is not. A timestamp in the future gives a
        // negative interval and fails.
        if (interval >= 0L && validPeriod >= interval) {
            return true
        }
        return false
    }
}
