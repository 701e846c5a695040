/*
 * Keeps launch-related history in preferences_newsuer: a total start count, a first-start time,
 * the last seen app version string, the first home entry time and a short burst counter of
 * launches. The burst counter and first-start time reuse the LaunchTimePacker packing, with a
 * count or tag in the high part and a millisecond time in the low part. getVersionFirstStartTime
 * writes on its first call, so it is not a pure read.
 */
package com.rj.huangli.prefs

import com.app.util.AppInfo
import com.app.util.PreferenceUtils

object NewUserPrefs {
    private const val PREFS_FILE = "preferences_newsuer"

    private const val KEY_START_TIMES = "key_newuser_start_times"
    private const val KEY_VERSION_FIRST_START_TIME = "key_this_version_first_start_time"
    private const val KEY_APP_VERSION = "key_app_version"
    private const val KEY_FIRST_ENTRY_HOME_TIME = "key_first_entry_home_activity"

    private const val KEY_LAUNCH_TIMES_LAST_20S = "key_launch_times_last_twenty_second"
    private const val KEY_LAUNCH_TIMES_OVER_THREE = "key_launch_times_over_three_occurred"

    fun incrementStartTimes() {
        // Negative stored values are clamped to 0 before one is added.
        val current = maxOf(getStartTimes(), 0)
        PreferenceUtils.commitValue(PREFS_FILE, KEY_START_TIMES, current + 1)
    }

    fun getStartTimes(): Int {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_START_TIMES, 0) as Int
    }

    fun getVersionFirstStartTime(): Long {
        val packed = PreferenceUtils.getValue(PREFS_FILE, KEY_VERSION_FIRST_START_TIME, 0L) as Long
        // The stored value carries the tag 206 in its high part and the time in its low part
        val (tag, time) = splitTimeAndCount(packed)
        // On the first call, or if the stored value lacks the tag, the current time is stored with
        // the tag and returned, so later calls return that same time.
        if (tag == 206 && time > 0) return time
        val now = System.currentTimeMillis()
        PreferenceUtils.commitValue(PREFS_FILE, KEY_VERSION_FIRST_START_TIME, packTimeAndCount(206, now))
        return now
    }

    fun isNewVersion(): Boolean {
        val saved = PreferenceUtils.getValue(PREFS_FILE, KEY_APP_VERSION, "")
        // A missing or blank saved string counts as a new version.
        if (saved.isNullOrBlank()) return true
        return saved != getAppVersion()
    }

    fun saveAppVersion() {
        PreferenceUtils.commitValue(PREFS_FILE, KEY_APP_VERSION, getAppVersion())
    }

    /**
     * Name and code are joined without a separator; for example, name 2.1 and code 5 give 2.15.
     */
    private fun getAppVersion(): String = AppInfo.getVersionName() + AppInfo.getVersionCode()

    fun recordFirstEntryHome() {
        // The -1 default means no time is stored yet, so only the first call writes and later
        // calls keep that first time.
        if (getFirstEntryHomeTime() > 0) return
        PreferenceUtils.commitValue(PREFS_FILE, KEY_FIRST_ENTRY_HOME_TIME, System.currentTimeMillis())
    }

    fun getFirstEntryHomeTime(): Long {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_FIRST_ENTRY_HOME_TIME, -1L) as Long
    }

    fun getLaunchTimesLast20s(): Int {
        val packed = PreferenceUtils.getValue(PREFS_FILE, KEY_LAUNCH_TIMES_LAST_20S, 0L) as Long
        val (count, time) = splitTimeAndCount(packed)
        val diff = System.currentTimeMillis() - time
        // The 20-second window is measured from the time stored when the burst started, not from
        // the latest launch. A negative difference, as after a clock change, also reads as 0.
        return if (diff in 0..19999) count else 0
    }

    fun incrementLaunchTimes() {
        val packed = PreferenceUtils.getValue(PREFS_FILE, KEY_LAUNCH_TIMES_LAST_20S, 0L) as Long
        val (count, time) = splitTimeAndCount(packed)
        val diff = System.currentTimeMillis() - time
        // Example: a first launch at t stores (1, t), a launch at t+5000 stores (2, t), and one at
        // t+25000 starts over with (1, t+25000).
        val newPacked = if (diff in 0..19999) {
            packTimeAndCount(count + 1, time)
        } else {
            packTimeAndCount(1, System.currentTimeMillis())
        }
        PreferenceUtils.commitValue(PREFS_FILE, KEY_LAUNCH_TIMES_LAST_20S, newPacked)
    }

    fun setLaunchTimesOverThree(over: Boolean) {
        PreferenceUtils.commitValue(PREFS_FILE, KEY_LAUNCH_TIMES_OVER_THREE, over)
    }

    fun isLaunchTimesOverThree(): Boolean {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_LAUNCH_TIMES_OVER_THREE, false) as Boolean
    }
}
