/*
 * Heartbeat listener that records each tick's wall-clock time, marks ticks that follow the
 * previous one within a set gap, and, while in the foreground, rewrites a daily count in
 * preferences.
 */
package app.jallalor.heartbeat

import app.lifecycle.ActivityTracker
import app.util.AdUtils

/**
 * 心跳时间跟踪：记录心跳时间，并在 [ActivityTracker.isForeground] 时更新 `key_ad_lock_show_times_today`。
 */
object LockTimeTracker : HeartbeatListener {
    private val checker = TimeChecker()

    @Volatile
    @JvmField
    var lastBurstTime: Long = 0

    @Volatile
    var lastTime: Long = 0

    /**
     * 检查时间并更新状态
     */
    class TimeChecker {

        /**
         * Synchronized so ticks on different threads update lastTime and lastBurstTime one at a
         * time. Example: ticks at 10,000 and 15,000 ms differ by 5,000, inside 4,000..8,000, so
         * lastBurstTime becomes 15,000. A 9,000 ms gap, or the first tick after lastTime 0, leaves
         * it unchanged.
         */
        @Synchronized
        fun checkTime(currentTime: Long) {
            val lastTimeSnapshot: Long = lastTime

            val timeDifference: Long = currentTime - lastTimeSnapshot
            lastTime = currentTime

            // 与上次心跳间隔在 4~8 秒之间
            if (timeDifference in 4000..8000) {
                lastBurstTime = currentTime
            }

            if (ActivityTracker.isForeground) {
                val countToday = AdUtils.getPreference<Long>(
                    "preferences_ad_lock",
                    "key_ad_lock_show_times_today",
                    0L
                )

                // The stored count goes through getActiveCount and isInTimeRange, and the result
                // is written back under the same key.
                val activeCount = AdUtils.getActiveCount(countToday)
                val newCount: Long = AdUtils.isInTimeRange(activeCount, System.currentTimeMillis())

                AdUtils.putPreference("preferences_ad_lock", "key_ad_lock_show_times_today", newCount)
            }
        }
    }

    /**
     * The tick value is ignored; the current time is used instead.
     */
    override fun onTick(time: Long) {
        val timeChecker: TimeChecker = checker
        val currentTimeMillis: Long = System.currentTimeMillis()
        timeChecker.checkTime(currentTimeMillis)
    }

    /**
     * Sets both times to now, so the next tick measures its gap from this moment.
     */
    override fun resetTime() {
        lastTime = System.currentTimeMillis()
        lastBurstTime = lastTime
    }
}
