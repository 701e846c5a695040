/*
 * Carries a year's fortune and flattens it into one display list: the summary item first, then the
 * content items in the fixed order fate, money, health, work, love. Content items are changed in
 * place, not copied, so the list shares them with content.
 */
package com.rj.huangli.http.entity.tab.fortune

import android.content.Context
import android.text.TextUtils

data class FortuneYear(
    var whole: FortuneWhole?,
    var testStatus: Int,
    var tabTitle: String?,
    var content: YearFortuneContent?
) {

    //将总运及各分项运势转换为列表
    fun getYearFortuneConvertList(context: Context?): List<Any>? {
        // A null context returns null, not an empty list.
        context ?: return null
        val list = mutableListOf<Any>()
        //年运势总运
        val wholeTitle = this@FortuneYear.whole?.run { if (!TextUtils.isEmpty(analysis)) this else null }
        wholeTitle?.let {
            val item = YearFortuneContent.YearFortuneItem().apply {
                title = it.title
                type = YearFortuneContent.TYPE_WHOLE
                text = it.analysis
            }
            list.add(item)
        }
        content?.run {
            fate?.let {
                // Each present item gets the year's testStatus and its type, replacing what it
                // held before; null items are skipped.
                it.testStatus = this@FortuneYear.testStatus
                it.type = YearFortuneContent.TYPE_FATE
                list.add(it)
            }
            money?.let {
                it.testStatus = this@FortuneYear.testStatus
                it.type = YearFortuneContent.TYPE_MONEY
                list.add(it)
            }
            health?.let {
                it.testStatus = this@FortuneYear.testStatus
                it.type = YearFortuneContent.TYPE_HEALTH
                list.add(it)
            }
            work?.let {
                it.testStatus = this@FortuneYear.testStatus
                it.type = YearFortuneContent.TYPE_WORK
                list.add(it)
            }
            love?.let {
                it.testStatus = this@FortuneYear.testStatus
                it.type = YearFortuneContent.TYPE_LOVE
                list.add(it)
            }
        }
        return list
    }

}
