/*
 * Holds one fortune sub-index with its analysis and a curve of timed index points. Both list
 * getters walk the curve in order and skip null nodes, so values and labels stay aligned by
 * position.
 */
package com.rj.huangli.http.entity.tab.fortune

import com.rj.huangli.utils.CalendarUtil
import java.util.Calendar

class SubIndex : Comparable<SubIndex> {
    companion object {
        const val TAG_SUB_INDEX_MONEY = 0      //财运

        const val TAG_SUB_INDEX_HEALTH = 1      //健康

        const val TAG_SUB_INDEX_WORK = 2        //工作

        const val TAG_SUB_INDEX_LOVE = 3        //感情
    }

    var index //运势指数
            = 0
    var tag = 0
    var analysis: String? = null
    var indexCurve: List<IndexCurveNode?>? = null

    /**
     * Returns an empty list, never null, when the curve is null.
     */
    fun getIndexList(): List<Int>? {
        val list = mutableListOf<Int>()
        indexCurve?.forEach { item -> item?.let { list.add(it.index) } }
        return list
    }

    //横轴标签：今日/明日/星期
    fun getxAxisList(): List<String>? {
        val list = mutableListOf<String>()
        // Node times are multiplied by 1000, so they are read as seconds.
        indexCurve?.forEach { item -> item?.let { list.add(getCalendarDay(it.time * 1000)) } }
        return list
    }

    //转换：日期 到 今日/明日/星期
    private fun getCalendarDay(time: Long): String {
        val nowCalendar = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val nowCalendarWeekDay = nowCalendar.get(Calendar.DAY_OF_WEEK)
        val calendarWeekDay = calendar.get(Calendar.DAY_OF_WEEK)
        if (calendarWeekDay == nowCalendar.get(Calendar.DAY_OF_WEEK)) {
            return "今日"
        } else if (nowCalendarWeekDay == Calendar.SATURDAY) {
            if (calendarWeekDay == Calendar.SUNDAY) {
                return "明日"
            }
        } else if (nowCalendarWeekDay == Calendar.SUNDAY) {
            if (calendarWeekDay == nowCalendar.get(Calendar.DAY_OF_WEEK) + 1) {
                if (calendarWeekDay == Calendar.MONDAY) {
                    return CalendarUtil.getWeekdayName(calendar, 1)
                }
            }
        } else if (calendarWeekDay == nowCalendar.get(Calendar.DAY_OF_WEEK) + 1) {
            return "明日"
        }
        return CalendarUtil.getWeekdayName(calendar, 1)
    }

    //按指数比较
    override fun compareTo(other: SubIndex): Int {
        var result = 0
        if (index > other.index) {
            result = 1
        } else if (index < other.index) {
            result = -1
        }
        return result
    }

    data class IndexCurveNode(
        var index: Int,
        var time: Long
    )
}
