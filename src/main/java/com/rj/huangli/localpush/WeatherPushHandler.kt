/*
 * Shows today's or tomorrow's weather for the saved city unless the day's action check for type 2
 * is set. When WeatherPrefs reports the city's weather as stale, a remote fetch runs first and the
 * push is sent from its success callback. Otherwise sendWeatherPush reads WeatherCache directly.
 * sendWeatherPush looks up the daily entry by date number, builds the title from the condition,
 * and builds the text from whichever temperature and wind fields are present.
 */
package com.rj.huangli.localpush

import android.util.Pair
import com.app.util.Analytics
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.bean.CommonCity
import com.rj.huangli.data.UserCityPrefs
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.prefs.LocalPushPrefs
import com.rj.huangli.prefs.WeatherPrefs
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.weather.IWeatherView
import com.rj.huangli.weather.WeatherCache
import com.rj.huangli.weather.presenter.WeatherPresenter
import java.util.Calendar

// 天气推送
class WeatherPushHandler : BasePushHandler() {
    private var pushId = 202002

    override fun getPushId(): Int {
        return pushId
    }

    override fun setPushId(pushId: Int) {
        this.pushId = pushId
    }

    // 发起天气推送
    override fun showPush(pushMsg: LocalPushConfig.LocalPushMsg, tomorrow: Boolean): Boolean {
        if (LocalPushPrefs.wasUserActionToday(2)) {
            return false
        }
        val city = UserCityPrefs.getUserCity(CalendarApplication.getContext())

        city?.let {
            // 天气缓存需要更新时，先进行一次天气请求
            if (WeatherPrefs.isCityWeatherStale(city)) {
                // Returns true as soon as the fetch starts. onFetchFailed is empty, so a failed
                // fetch shows nothing, and the success callback ignores its data and has
                // sendWeatherPush read WeatherCache again.
                WeatherPresenter(object : IWeatherView {
                    override fun onFetchSuccess(data: Pair<WeatherDetailEntity, List<*>>?) {
                        sendWeatherPush(tomorrow, city)
                    }

                    override fun onFetchFailed() {
                    }

                }).fetchWeatherRemote(city, false)
                return true
            } else {
                return sendWeatherPush(tomorrow, city)
            }
        }
        return false
    }

    private fun sendWeatherPush(tomorrow: Boolean, city: CommonCity): Boolean {
        val calendar = Calendar.getInstance()

        val title : String
        if (tomorrow) {
            // For tomorrow the lookup date moves one day ahead, and Calendar.add rolls over month
            // and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            title = "明日天气："
        } else { // 推送天气的文案，发送的天气是当天天气
            title = "今日天气："
        }

        val todayWeather: WeatherDetailEntity.DailyWeather? = WeatherCache.fetchDailyWeather(
            city, CalendarUtil.toDateNumber(calendar))

        todayWeather?.let {
            var weatherSummary = it.weatherCondition
            // Without a condition there is nothing to put in the title, so no notification is
            // shown.
            if (weatherSummary.isNullOrBlank()) {
                return false
            }

            val pushTitle = title + weatherSummary
            var pushDesc = ""

            if (!todayWeather.tempRange.isNullOrBlank()) {
                pushDesc += todayWeather.tempRange
            }
            if (!todayWeather.dayWind.isNullOrBlank()) {
                // A separator is added only after a non-blank prefix. For example, 20~28℃, 东风 and
                // 3级 give 20~28℃ 东风 3级，点击查看详情, and all blank fields give just 点击查看详情.
                pushDesc += (if (pushDesc.isNotBlank())" " else "")  + todayWeather.dayWind
            }
            if (!todayWeather.dayWindLevel.isNullOrBlank()) {
                pushDesc += (if (pushDesc.isNotBlank())" " else "")  + todayWeather.dayWindLevel
            }
            pushDesc += (if (pushDesc.isNotBlank())"，" else "") + "点击查看详情"

            val pendingIntent = buildPendingIntent( "com.rj.calendar://weather/android", "本地推送-天气")
            NotificationHelper.showNotification(getPushId(),null, pushTitle, pushDesc, pendingIntent)
            Analytics.EventTracker.onEvent("本地推送-天气-展示")
            return true
        }

        return false
    }
}
