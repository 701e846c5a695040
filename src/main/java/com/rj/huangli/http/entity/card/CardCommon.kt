/*
 * Models a titled card of clickable items, keeps only items inside their time window, and handles
 * an item click by tracking first, then navigating.
 */
package com.rj.huangli.http.entity.card

import android.content.Context
import android.text.TextUtils
import com.rj.huangli.http.HttpValidator
import com.rj.huangli.utils.LinkOpener
import com.rj.util.analytics.EventTracker

open class CardCommon(var cardTitle: String? = null, var cardDesc: String? = null, var items: List<CardItem>? = null) {

    fun getValidItems(): List<CardItem>? {
        // Returns null when items is null; otherwise keeps the non-null items whose start and end
        // times pass HttpValidator.
        return items?.filter { it != null && HttpValidator.isWithinWindow(it.startTime, it.endTime) }
    }
    
    open class CardItem {
        var startTime: Long = 0
        var endTime: Long = 0
        var id: Int = 0
        var title: String? = null
        var desc: String? = null
        var tag: String? = null
        var imgUrl: String? = null
        var urlType: Int = 0
        var url: String? = null
        var statisticEvent: String? = null

        fun onClick(context: Context?, sourceFrom: String?) {
            context ?: return
            onStatistic("-点击")
            jump(context, sourceFrom)
        }

        open fun jump(context: Context?, sourceFrom: String?) {
            // urlType 1 opens the url in a web view titled with the item title; every other type
            // goes through openLink with the statistic event.
            if (urlType == 1) LinkOpener.openWebView(context, title, url, sourceFrom)
            else LinkOpener.openLink(context, urlType, url, title, sourceFrom, statisticEvent)
        }

        fun onStatistic(statisticSuffix: String?) {
            // TextUtils.isEmpty lets a whitespace-only event name through, while the suffix uses a
            // blank check.
            if (TextUtils.isEmpty(statisticEvent)) return
            if (statisticSuffix.isNullOrBlank()) EventTracker.trackEvent(statisticEvent)
            else EventTracker.trackEvent(statisticEvent!! + statisticSuffix)
        }
    }
}
