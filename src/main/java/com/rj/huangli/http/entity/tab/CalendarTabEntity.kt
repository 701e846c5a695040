/*
 * Models the calendar tab payload: optional card sections, mostly wrapped in PosData and VerData,
 * plus server time and extra settings.
 */
package com.rj.huangli.http.entity.tab

import com.rj.huangli.database.entity.FestivalEntity
import com.rj.huangli.http.entity.base.PosData
import com.rj.huangli.http.entity.base.VerData
import com.rj.huangli.http.entity.card.CardCommon

/**
 * Every property has a default, so it builds with no arguments; nested plain classes still compare
 * by identity, not value.
 */
data class CalendarTabEntity(
    var serverTime: Long = 0,
    var cardCalendar: CardCalendar? = null,
    var cardHuangLi: PosData<*>? = null,
    var cardFortune: PosData<*>? = null,
    var cardTools: PosData<VerData<CardCommon?>>? = null,
    var cardFestival: PosData<VerData<List<FestivalImage>>>? = null,
    var extraConfig: ExtraConfig? = null,
) {
    /**
     * All three properties must be passed explicitly, though each, and its list entries, may be
     * null.
     */
    class CardCalendar(
        var holiday: VerData<List<Holiday?>?>?,
        var festivalAll: VerData<List<FestivalEntity?>?>?,
        var festivalUpdate: VerData<List<FestivalEntity?>?>?,
    ) {
        data class Holiday(
            var year: Int,
            var items: MutableList<Item?>?,
        ) {
            data class Item(var month: Int, var day: Int, var status: Int)
        }
    }

    /**
     * id falls back to -1 when not supplied.
     */
    class FestivalImage(
        var id: Int = -1,
        /**
         * 节日主图
         */
        var imgUrl: String? = null,
        /**
         * 节日小图标
         */
        var iconUrl: String? = null,
    )

    class ExtraConfig(var hideSpecifiedAdTimes: Int)
}
