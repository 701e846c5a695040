/*
 * Holds a tab's nullable title and its integer type.
 */
package com.rj.huangli.bean.fortune

data class FortuneTab(
    var title: String?,
    var type: Int
)
