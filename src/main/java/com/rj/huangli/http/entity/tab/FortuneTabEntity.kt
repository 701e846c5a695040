/*
 * Models the fortune tab payload: daily, week, month and demo share FortunePage, year uses
 * FortuneYear, and only extraConfig has a default.
 */
package com.rj.huangli.http.entity.tab

import com.rj.huangli.http.entity.tab.fortune.FortunePage
import com.rj.huangli.http.entity.tab.fortune.FortuneYear

data class FortuneTabEntity(
    var daily: MutableList<FortunePage>?,
    var week: FortunePage?,
    var month: FortunePage?,
    var year: FortuneYear?,
    var demo: FortunePage?,
    var extraConfig: ExtraConfig? = null,
) {
    class ExtraConfig(
        var tomorrowFortuneLock: Int,
        var weekFortuneLock: Int,
        var monthFortuneLock: Int,
    )
}
