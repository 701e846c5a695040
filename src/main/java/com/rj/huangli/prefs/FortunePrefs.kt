/*
 * Tracks whether the tomorrow, week and month fortune sections are locked. A section is locked
 * only when its server lock flag, saved by saveLockStates, equals TRUE_VALUE and its last unlock
 * stamp does not fall in the current day, week or month. The unlock methods write the current time
 * as that stamp, so a section stays open until the period rolls over. After that it locks again
 * without any write.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils
import com.rj.huangli.http.entity.tab.FortuneTabEntity
import com.rj.huangli.utils.isSameDay
import com.rj.huangli.utils.isSameMonth
import com.rj.huangli.utils.isSameWeek

object FortunePrefs {
    private const val PREFS_FILE = "preferences_fortune"

    private const val KEY_LOCK_STATE_TOMORROW = "key_fortune_lock_state_tomorrow"
    private const val KEY_LOCK_STATE_WEEK = "key_fortune_lock_state_week"
    private const val KEY_LOCK_STATE_MONTH = "key_fortune_lock_state_month"

    private const val KEY_UNLOCK_TIME_TOMORROW = "key_fortune_unlock_time_tomorrow"
    private const val KEY_UNLOCK_TIME_WEEK = "key_fortune_unlock_time_week"
    private const val KEY_UNLOCK_TIME_MONTH = "key_fortune_unlock_time_month"

    fun saveLockStates(ext: FortuneTabEntity.ExtraConfig?) {
        if (ext == null) return
        val editor = PreferenceUtils.getEditor(PREFS_FILE) ?: return
        // Tracks whether any valid flag was put, so nothing is committed when the server sent only
        // invalid values.
        var changed = false
        // Values other than 1 or -1 are skipped, keeping the last saved flag for that section.
        if (isValidLockState(ext.tomorrowFortuneLock)) {
            PreferenceUtils.putValue(editor, KEY_LOCK_STATE_TOMORROW, ext.tomorrowFortuneLock)
            changed = true
        }
        if (isValidLockState(ext.weekFortuneLock)) {
            PreferenceUtils.putValue(editor, KEY_LOCK_STATE_WEEK, ext.weekFortuneLock)
            changed = true
        }
        if (isValidLockState(ext.monthFortuneLock)) {
            PreferenceUtils.putValue(editor, KEY_LOCK_STATE_MONTH, ext.monthFortuneLock)
            changed = true
        }
        if (changed) editor.commit()
    }

    private fun isUnlockExpired(key: String): Boolean {
        val now = System.currentTimeMillis()
        // A section that was never unlocked reads 0, which is not in the current period, so it
        // counts as expired.
        val unlockTime = PreferenceUtils.getValue(PREFS_FILE, key, 0L) as Long
        // Each stamp key maps to its own period check. Any other key returns false, meaning not
        // expired.
        return when (key) {
            KEY_UNLOCK_TIME_WEEK -> !isSameWeek(now, unlockTime)
            KEY_UNLOCK_TIME_MONTH -> !isSameMonth(now, unlockTime)
            KEY_UNLOCK_TIME_TOMORROW -> !isSameDay(now, unlockTime)
            else -> false
        }
    }

    /**
     * For example, after unlockTomorrow runs, this is false while isSameDay still matches the
     * stamp and becomes true again on a later day, as long as the flag stays TRUE_VALUE.
     */
    fun isTomorrowLocked(): Boolean =
        isLockStateOn(KEY_LOCK_STATE_TOMORROW) && isUnlockExpired(KEY_UNLOCK_TIME_TOMORROW)

    /**
     * Stamps the current time, which makes isTomorrowLocked false until the day changes.
     */
    fun unlockTomorrow() {
        PreferenceUtils.commitValue(PREFS_FILE, KEY_UNLOCK_TIME_TOMORROW, System.currentTimeMillis())
    }

    fun isWeekLocked(): Boolean =
        isLockStateOn(KEY_LOCK_STATE_WEEK) && isUnlockExpired(KEY_UNLOCK_TIME_WEEK)

    fun unlockWeek() {
        PreferenceUtils.commitValue(PREFS_FILE, KEY_UNLOCK_TIME_WEEK, System.currentTimeMillis())
    }

    fun isMonthLocked(): Boolean =
        isLockStateOn(KEY_LOCK_STATE_MONTH) && isUnlockExpired(KEY_UNLOCK_TIME_MONTH)

    fun unlockMonth() {
        PreferenceUtils.commitValue(PREFS_FILE, KEY_UNLOCK_TIME_MONTH, System.currentTimeMillis())
    }

    private fun isLockStateOn(key: String): Boolean {
        if (key.isBlank()) return false
        // The default is FALSE_VALUE, so a section stays unlocked until the server has sent
        // TRUE_VALUE for it.
        val value = PreferenceUtils.getValue(PREFS_FILE, key, NEG_FALSE_VALUE) as Int?
        return value != null && value == TRUE_VALUE
    }
}
