/*
 * Holds festival details as a list wrapped in VerData, where each festival has an id, a name, a
 * display date and cards made of a title and detail.
 */
package com.rj.huangli.http.entity

import com.rj.huangli.http.entity.base.VerData

class FestivalEntity(
    var fesDetail: VerData<List<FestivalItem>>? = null
) {
    class FestivalItem(
        var festivalId: Int = 0,
        var name: String? = null,
        var showDate: String? = null,
        var displayCard: List<FestivalCardItem>? = null,
    )

    class FestivalCardItem(var title: String? = null, var detail: String? = null)
}
