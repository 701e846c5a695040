package com.rj.huangli.utils

import java.util.Calendar

/** Whether the two times (millis) fall on the same day. */
fun isSameDay(t1: Long, t2: Long): Boolean = CalendarUtil.isSameDay(t1, t2)

/** Whether the two times (millis) fall in the same week, weeks starting on Monday. */
fun isSameWeek(t1: Long, t2: Long): Boolean =
    CalendarUtil.getWeekStartOfDate(t1, Calendar.MONDAY).timeInMillis == CalendarUtil.getWeekStartOfDate(t2, Calendar.MONDAY).timeInMillis

/** Whether the two times (millis) fall in the same month of the same year. */
fun isSameMonth(t1: Long, t2: Long): Boolean {
    // Calendar.getInstance uses the default time zone, so the month boundary is the local one.
    val c1 = Calendar.getInstance().apply { timeInMillis = t1 }
    val c2 = Calendar.getInstance().apply { timeInMillis = t2 }
    return CalendarUtil.isSameMonth(c1, c2)
}
