/*
 * Holds the weekly SubIndex for each of the four categories, plus a title and two integer fields
 * that nothing here reads.
 */
package com.rj.huangli.http.entity.tab.fortune

class FortuneWeekIndex {

    var title: String? = null
    var moneyWeekIndex: SubIndex? = null
    var healthWeekIndex: SubIndex? = null
    var workWeekIndex: SubIndex? = null
    var loveWeekIndex: SubIndex? = null

    var curTabSelPos: Int = 0
    var tag: Int = 0

    /**
     * Unlike FortuneIndex.getIndexList, this drops nulls, so with only health and love set the
     * list is health then love.
     */
    fun getWeekCurveList(): List<SubIndex>? {
        val list = arrayListOf<SubIndex>()
        moneyWeekIndex?.let {
            list.add(it)
        }
        healthWeekIndex?.let {
            list.add(it)
        }
        workWeekIndex?.let {
            list.add(it)
        }
        loveWeekIndex?.let {
            list.add(it)
        }
        return list
    }
}
