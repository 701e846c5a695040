/*
 * Holds the whole-year fortune summary, plus cover fields that are set after construction rather
 * than passed in.
 */
package com.rj.huangli.http.entity.tab.fortune

class FortuneWhole(
    var title: String?,
    var index: Int, //运势指数
    var analysis: String?,
    var analysisTitle: String?,
    var evaluation: String?
) {
    var showCover = false
    var coverDesc: String? = null
    var coverBtn: String? = null
}
