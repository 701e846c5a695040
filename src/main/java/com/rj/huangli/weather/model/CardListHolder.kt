/*
 * Mutable holder for a nullable list of card items, null until assigned.
 */
package com.rj.huangli.weather.model

import com.rj.huangli.http.entity.card.CardCommon

class CardListHolder {

    var cardItems: List<CardCommon.CardItem?>? = null
}
