/*
 * Helpers shared by the prefs objects. They pack a count and a millisecond time into one Long,
 * read back a count only if it was stamped today, and check the two-valued lock flags.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils
import com.rj.huangli.utils.isSameDay

// Packs a count and a timestamp into one Long
const val TIME_SHIFT = 10_000_000_000_000L

/**
 * Example: packTimeAndCount(3, 1_234_567_890_123) gives 31_234_567_890_123, which splits back into
 * (3, 1_234_567_890_123). Times must stay below TIME_SHIFT for this to round-trip.
 */
fun splitTimeAndCount(packed: Long): Pair<Int, Long> {
    val count = (packed / TIME_SHIFT).toInt()
    val time = packed % TIME_SHIFT
    return Pair(count, time)
}

fun packTimeAndCount(count: Int, time: Long): Long {
    return count * TIME_SHIFT + time
}

fun getStoredCount(prefsFile: String?, key: String?): Int {
    if (prefsFile.isNullOrBlank() || key.isNullOrBlank()) return 0
    val packed = PreferenceUtils.getValue(prefsFile, key, 0L) as Long
    val (times, time) = splitTimeAndCount(packed)
    // A count stamped on an earlier day is treated as 0.
    if (!isSameDay(System.currentTimeMillis(), time)) return 0
    return times
}

// Shared lock state validation
const val TRUE_VALUE = 1
const val FALSE_VALUE = -1
const val POS_TRUE_VALUE = TRUE_VALUE
const val NEG_FALSE_VALUE = FALSE_VALUE

/**
 * 0 and any other value are rejected, which saveConfig and saveLockStates use to leave the stored
 * flag unchanged.
 */
fun isValidLockState(value: Int): Boolean {
    return value == TRUE_VALUE || value == FALSE_VALUE
}
