/*
 * Groups a title with four SubIndex scores; getIndexList returns them as money, health, work,
 * love, keeping nulls.
 */
package com.rj.huangli.http.entity.tab.fortune

class FortuneIndex(
    var title: String?,
    var money: SubIndex?,
    var health: SubIndex?,
    var work: SubIndex?,
    var love: SubIndex?,
) {

    fun getIndexList(): List<SubIndex?> {
        return listOf(money, health, work, love)
    }
}
