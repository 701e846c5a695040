/*
 * Keeps app-wide settings from a server CommonConfig in preferences_common_config and reads them
 * back with fallbacks. saveConfig is the only writer of the server values here, and it skips
 * values that fail its checks so that earlier good values survive. The getters turn stored seconds
 * into milliseconds and combine lock-style flags with the local paid flag. The lucky day and dream
 * methods pair a server-provided unlock count with a per-feature search counter key and pass both
 * to VideoUnlockDialog.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils
import com.rj.huangli.ad.VideoUnlockDialog
import com.rj.huangli.cache.CacheHelper
import com.rj.huangli.http.entity.CommonConfig

object CommonConfigPrefs {
    private const val PREFS_FILE = "preferences_common_config"

    private const val KEY_TRAFFIC_DIRECT_DOWNLOAD = "key_can_traffic_direct_download"
    private const val KEY_HOT_START_SPLASH_INTERVAL = "key_hot_start_splash_interval"
    private const val KEY_HOT_START_INTERSTITIAL_INTERVAL = "key_hot_start_interstitial_interval"
    private const val KEY_PAY_USER_HIDE_INTERACTIVE = "key_pay_user_hide_interactive"
    private const val KEY_TIMES_UNLOCK_LUCKY_DAY = "key_times_unlock_luckyday"
    private const val KEY_TIMES_UNLOCK_DREAM = "key_times_unlock_dream"
    private const val KEY_USER_HAS_PAID = "key_user_has_paid"
    private const val KEY_SWITCH_TO_BACKGROUND_TIME = "key_switch_to_background_time"
    private const val KEY_SEARCH_TIMES_LUCKY_DAY = "key_search_times_luckday"
    private const val KEY_SEARCH_TIMES_DREAM = "key_search_times_dream"

    fun isTrafficDirectDownload(): Boolean {
        // The default is TRUE_VALUE, so direct download counts as allowed until a saved config
        // stores FALSE_VALUE.
        val value = PreferenceUtils.getValue(PREFS_FILE, KEY_TRAFFIC_DIRECT_DOWNLOAD, TRUE_VALUE) as Int?
        return value != null && value == TRUE_VALUE
    }

    fun getHotStartSplashIntervalMs(): Long {
        // The stored number is scaled from seconds to milliseconds here. With nothing stored, the
        // default 30 gives 30000 ms.
        return (PreferenceUtils.getValue(PREFS_FILE, KEY_HOT_START_SPLASH_INTERVAL, 30) as Int) * 1000L
    }

    fun getHotStartInterstitialIntervalMs(): Long {
        // Uses the same scaling as the splash interval: the default 600 gives 600000 ms.
        return (PreferenceUtils.getValue(PREFS_FILE, KEY_HOT_START_INTERSTITIAL_INTERVAL, 600) as Int) * 1000L
    }

    fun isPayUserHidden(): Boolean {
        // Both conditions must hold: the server flag must be TRUE_VALUE (its default here is
        // FALSE_VALUE), and markUserPaid must have stored true. Either one alone gives false.
        val value = PreferenceUtils.getValue(PREFS_FILE, KEY_PAY_USER_HIDE_INTERACTIVE, NEG_FALSE_VALUE) as Int?
        return value != null && value == TRUE_VALUE && PreferenceUtils.getValue(PREFS_FILE, KEY_USER_HAS_PAID, false) as Boolean
    }

    fun saveConfig(config: CommonConfig?) {
        if (config == null) return
        // The editor is fetched before anything else, so if it is null even the cookie white list
        // below is not cached.
        val editor = PreferenceUtils.getEditor(PREFS_FILE) ?: return
        CacheHelper.put("cache_key_cookie_white_list", config.cookieWhiteList)
        // Only 1 or -1 are written. Any other value, such as 0, leaves the previously saved flag
        // in place.
        if (isValidLockState(config.canTrafficDirectDownload)) {
            PreferenceUtils.putValue(editor, KEY_TRAFFIC_DIRECT_DOWNLOAD, config.canTrafficDirectDownload)
        }
        val ad = config.adConfig
        if (ad != null) {
            // Non-positive intervals are ignored, so the getters keep returning the last good
            // value or their default.
            if (ad.hotStartSplashInterval > 0) {
                PreferenceUtils.putValue(editor, KEY_HOT_START_SPLASH_INTERVAL, ad.hotStartSplashInterval)
            }
            if (ad.hotStartInterstitialInterval > 0) {
                PreferenceUtils.putValue(editor, KEY_HOT_START_INTERSTITIAL_INTERVAL, ad.hotStartInterstitialInterval)
            }
            if (isValidLockState(ad.payUserHideInteractive)) {
                PreferenceUtils.putValue(editor, KEY_PAY_USER_HIDE_INTERACTIVE, ad.payUserHideInteractive)
            }
            // Unlike the fields above, both unlock counts are written as given whenever adConfig
            // is present, including 0 or negative values.
            PreferenceUtils.putValue(editor, KEY_TIMES_UNLOCK_LUCKY_DAY, ad.timesUnlockLuckyDay)
            PreferenceUtils.putValue(editor, KEY_TIMES_UNLOCK_DREAM, ad.timesUnlockDream)
        }
        editor.commit()
    }

    fun markUserPaid() {
        PreferenceUtils.commitValue(PREFS_FILE, KEY_USER_HAS_PAID, true)
    }

    fun getSwitchToBackgroundTime(): Long {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_SWITCH_TO_BACKGROUND_TIME, 0L) as Long
    }

    fun setSwitchToBackgroundTime(time: Long) {
        // Negative times are dropped and the previous stamp is kept. The getter's default is 0.
        if (time < 0) return
        PreferenceUtils.commitValue(PREFS_FILE, KEY_SWITCH_TO_BACKGROUND_TIME, time)
    }

    fun isLuckyDayUnlocked(): Boolean {
        // The count defaults to FALSE_VALUE when the server never sent one. It is passed on
        // together with the KEY_SEARCH_TIMES_LUCKY_DAY counter key.
        val times = PreferenceUtils.getValue(PREFS_FILE, KEY_TIMES_UNLOCK_LUCKY_DAY, NEG_FALSE_VALUE) as Int
        return VideoUnlockDialog.matchesUnlockCount(PREFS_FILE, KEY_SEARCH_TIMES_LUCKY_DAY, times)
    }

    fun resetLuckyDaySearchTimes() {
        VideoUnlockDialog.recordUnlockView(PREFS_FILE, KEY_SEARCH_TIMES_LUCKY_DAY)
    }

    fun isDreamUnlocked(): Boolean {
        // Mirrors isLuckyDayUnlocked, using the dream count and the KEY_SEARCH_TIMES_DREAM counter
        // key.
        val times = PreferenceUtils.getValue(PREFS_FILE, KEY_TIMES_UNLOCK_DREAM, NEG_FALSE_VALUE) as Int
        return VideoUnlockDialog.matchesUnlockCount(PREFS_FILE, KEY_SEARCH_TIMES_DREAM, times)
    }

    fun resetDreamSearchTimes() {
        VideoUnlockDialog.recordUnlockView(PREFS_FILE, KEY_SEARCH_TIMES_DREAM)
    }
}
