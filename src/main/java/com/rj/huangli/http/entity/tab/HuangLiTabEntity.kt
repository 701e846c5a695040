/*
 * Holds huangli tab settings; every property has a default, so construction needs no arguments.
 */
package com.rj.huangli.http.entity.tab

import com.rj.huangli.http.entity.base.VerData
import com.rj.huangli.http.entity.card.CardCommon

class HuangLiTabEntity(
    var cardTool: VerData<CardCommon>? = null,
    var timesUnlockHuangLiInterpret: Int = 0,
    var switchMultipleToRefreshAd: Int = 4,
)
