/*
 * Describes an ad that shows only while isValid holds: a non-blank image, a slot HttpValidator
 * accepts, a current time window and no installed target app. onClick tracks statisticEvent with a
 * click suffix and then umengEvent, then jumps via LinkOpener; onAdExposed tracks the exposure.
 */
package com.rj.huangli.http.entity.ad

import android.content.Context
import com.rj.huangli.http.HttpValidator
import app.util.AdUtils
import com.rj.huangli.utils.LinkOpener
import com.rj.util.analytics.EventTracker

open class AdBase {

    var imgUrl: String? = null
    
    var urlType: Int = 0
    var url: String? = null
    
    var startTime: Long = 0
    var endTime: Long = 0

    // 通过包名识别有没有安装
    var packageName: String? = null

    var statisticEvent: String? = null
    var umengEvent: String? = null

    open fun isValid(): Boolean {
        return !imgUrl.isNullOrBlank() && HttpValidator.isValidSlot(urlType, url) && HttpValidator.isWithinWindow(startTime, endTime) && !hasInstalled()
    }

    /**
     * Only urlType 3 with a non-blank package name checks installation; other slots never count as
     * installed.
     */
    fun hasInstalled(): Boolean {
        return urlType == 3 && !packageName.isNullOrBlank() && AdUtils.isPackageInstalled(packageName)
    }

    fun onClick(context: Context?) {
        onClick(context, "")
    }

    fun onClick(context: Context?, sourceFrom: String?) {
        // A null context returns before any tracking, so no click is recorded.
        context ?: return
        onStatistic("-点击")
        onUmengEvent()
        jump(context, sourceFrom)
    }

    open fun jump(context: Context?, sourceFrom: String?) {
        LinkOpener.openLink(context, urlType, url, "", sourceFrom, statisticEvent)
    }

    fun onStatistic(statisticSuffix: String?) {
        if (statisticEvent.isNullOrBlank()) return
        if (statisticSuffix.isNullOrBlank()) EventTracker.trackEvent(statisticEvent)
        else EventTracker.trackEvent(statisticEvent!! + statisticSuffix)
    }

    private fun onUmengEvent() {
        if (umengEvent.isNullOrBlank()) return
        EventTracker.trackEvent(umengEvent)
    }

    fun onAdExposed() {
        // A null statisticEvent skips tracking, but unlike onStatistic, a blank one is still
        // tracked.
        statisticEvent?.run {
            EventTracker.trackEvent("$this-曝光")
        }
    }
}
