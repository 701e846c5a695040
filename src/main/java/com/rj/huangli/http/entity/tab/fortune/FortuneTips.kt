/*
 * Bundles a title with four optional tip items; getTipsList keeps nulls in the order color,
 * number, food, position, and isEmpty ignores the title.
 */
package com.rj.huangli.http.entity.tab.fortune

data class FortuneTips(
    var title: String?,
    var color: FortuneTipsItem?,
    var number: FortuneTipsItem?,
    var food: FortuneTipsItem?,
    var position: FortuneTipsItem?,
) {

    fun getTipsList(): List<FortuneTipsItem?>? {
        return listOf(color, number, food, position)
    }

    fun isEmpty(): Boolean {
        return color == null && number == null && food == null && position == null
    }

    /**
     * One tip row, which FortuneTipsAdapter shows as an icon, the title joined to the value, and
     * desc.
     */
    data class FortuneTipsItem(
        var iconResId: Int,
        var title: String?,
        var value: String?,
        var desc: String?,
    )
}
