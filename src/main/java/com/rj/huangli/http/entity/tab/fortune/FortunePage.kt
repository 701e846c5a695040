/*
 * Implements FortuneGeneralInterface over three optional sections. The total score, analysis title
 * and evaluation come from whole, and the four category scores come from index. A missing section
 * yields null, or 0 for the total score; tips is stored but never read here.
 */
package com.rj.huangli.http.entity.tab.fortune

import com.rj.huangli.bean.FortuneGeneralInterface

class FortunePage : FortuneGeneralInterface {

    var whole: FortuneWhole? = null
    var index: FortuneIndex? = null
    var tips: FortuneTips? = null

    override fun getFortuneTotalIndex(): Int {
        return whole?.index ?: 0
    }

    override fun getFortuneTotalAnalysisTitle(): String? {
        return whole?.analysisTitle
    }

    override fun getFortuneTotalEvaluation(): String? {
        return whole?.evaluation
    }

    override fun getFortuneLove(): SubIndex? {
        return index?.love
    }

    override fun getFortuneMoney(): SubIndex? {
        return index?.money
    }

    override fun getFortuneHealth(): SubIndex? {
        return index?.health
    }

    override fun getFortuneWork(): SubIndex? {
        return index?.work
    }

}
