/*
 * Holds an ad position, two optional ad ids and a divider flag. toFeedData repackages the first
 * three for AdFeedView.
 */
package com.rj.huangli.home.base.model

import com.rj.huangli.ad.AdFeedView

class AdFeedItem(
        var adPos: Int,
        var adCsjId: String?,
        var adGdtId: String?,
        var showDivider: Boolean = true
) {
    fun toFeedData(): AdFeedView.AdFeedParams {
        return AdFeedView.AdFeedParams(adPos, adCsjId, adGdtId)
    }
}
