/*
 * Holds a parsed weather detail response: one city's hourly, current and daily weather and life
 * indices, plus life-style card data. Nested classes are plain mutable holders; HourlyWeather and
 * DailyWeather add getters that derive display values from their raw strings. Hourly getters parse
 * the entry's timestamp with CalendarUtil and compare it with the device clock. Getters recompute
 * on every access and keep no cached state.
 */
package com.rj.huangli.http.entity.weather

import android.text.TextUtils
import com.rj.huangli.http.entity.base.VerData
import com.rj.huangli.http.entity.card.CardCommon
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.weather.WeatherCache
import java.util.Calendar

class WeatherDetailEntity(
    var weatherInfo: WeatherInfo? = null,
    var adLifeStyle: VerData<List<CardCommon.CardItem>>? = null
) {


    class WeatherInfo(
        var cityName: String?,
        var cityId: String?,
        var hourlyWeathers: List<HourlyWeather>?,
        var now: CurrentWeather?,
        var weather: List<DailyWeather>?,
        var lifestyle: List<LifeStyle>?,
        var showHourlyCondition: Int
    ) {
    }

    class HourlyWeather(
        var time: String?,
        var timeText: String?,
        var weather: String?,
        var weaImg: String?,
        var temp: String?
    ) {
        /**
         * Only day-of-year and hour are compared, so an entry stamped 14:30 counts as now at 14:05
         * on the same day.
         */
        val isNow: Boolean
            get() {
                var is_now = false
                val now = Calendar.getInstance()
                // An unparseable time leaves the result false.
                val weatherTime: Calendar? = CalendarUtil.parseTimestamp(time)
                if (weatherTime != null) {
                    val yearDay = now[Calendar.DAY_OF_YEAR]
                    val weatherTimeYearDay = weatherTime[Calendar.DAY_OF_YEAR]
                    val hour = now[Calendar.HOUR_OF_DAY]
                    val weatherTimeHour = weatherTime[Calendar.HOUR_OF_DAY]
                    is_now =
                        yearDay == weatherTimeYearDay && hour == weatherTimeHour//小时相等
                }
                return is_now
            }

        /**
         * Returns weaImg for hours 6 through 17 inclusive and the night key otherwise. For
         * example, hour 17 keeps the day icon, while hour 18 or hour 5 switches to night.
         */
        val iconId: String?
            get() {

                var iconId = weaImg
                val weatherTime: Calendar? = CalendarUtil.parseTimestamp(time)
                if (weatherTime != null) {
                    // 天气时间在 6 点到 17 点之外时使用夜间天气图标
                    val hour = weatherTime[Calendar.HOUR_OF_DAY]
                    if (6 > hour || 17 < hour) {
                        iconId = WeatherCache.toNightIconKey(weaImg)
                    }
                } else {
                    // An unparseable time yields an empty key rather than weaImg.
                    return ""
                }
                return iconId
            }
    }

    class CurrentWeather(
        var temp: String?,
        //压强
        var atm: String?,
        var humidity: String?,
        var nowtime: String?
    ) {
    }

    class DailyWeather(
        var time: String?,
        var dayWea: String?,
        var nightWea: String?,
        //天气白天的气温
        var dayTemp: String?,
        //天气晚上的气温
        var nightTemp: String?,
        //白天的风力
        var dayWindLevel: String?,
        //晚上的风力
        var nightWindLevel: String?,
        //白天的天气图标
        var dayImg: String?,
        //晚上的天气图标
        var nightImg: String?,
        var dayWind: String?,
        var nightWind: String?,
        var aqi: String?,
    ) {

        // 白天与夜间天气描述，不同时用“转”连接
        val weatherCondition: String?
            get() {
                // "晴"/"晴" gives "晴", "晴"/"多云" gives "晴转多云", and if both are blank the result is
                // null.
                return if (dayWea.isNullOrBlank() && nightWea.isNullOrBlank()) {
                    null
                } else if (!dayWea.isNullOrBlank() && !nightWea.isNullOrBlank()) {
                    if (dayWea == nightWea) {
                        dayWea
                    } else {
                        dayWea.toString() + "转" + nightWea
                    }
                } else if (!dayWea.isNullOrBlank()) {
                    dayWea
                } else {
                    // Reached only when dayWea is blank and nightWea is not.
                    nightWea
                }
            }

        // 温度范围如 -1~18°
        val tempRange: String?
            get() =
                if (TextUtils.isEmpty(dayTemp) || TextUtils.isEmpty(nightTemp))
                    /**
                     * isEmpty treats null and "" as missing; whitespace-only values still pass.
                     */
                    null
                else
                    "$nightTemp~$dayTemp°"

        /**
         * Parsed again on each access, with no caching.
         */
        val weatherCalendar: Calendar?
            get() = CalendarUtil.parseTimestamp(time)
    }

    class LifeStyle(var time: String?, var data: List<LifeIndex>?)

    class LifeIndex(
        var name: String?,
        var icon: String?, var desc: String?
    )
}
