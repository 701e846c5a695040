/*
 * Groups the five yearly topic items and the type strings that tag each entry of FortuneYear's
 * display list.
 */
package com.rj.huangli.http.entity.tab.fortune

data class YearFortuneContent(
    var fate: YearFortuneItem?,
    var money: YearFortuneItem?,
    var work: YearFortuneItem?,
    var health: YearFortuneItem?,
    var love: YearFortuneItem?
) {

    companion object {
        const val TYPE_WHOLE = "whole" //年运势总运
        const val TYPE_FATE = "fate" //命运走势

        const val TYPE_LOVE = "love" //情感姻缘
        const val TYPE_WORK = "work" //事业工作
        const val TYPE_HEALTH = "health" //健康状态
        const val TYPE_MONEY = "money" //财富运势
    }

    class YearFortuneItem {
        /**
         * Defaults to fate until FortuneYear's conversion stamps the real type.
         */
        var type = TYPE_FATE
        var testStatus = 0
        var title: String? = null
        var url: String? = null
        var text: String? = null

    }
}
