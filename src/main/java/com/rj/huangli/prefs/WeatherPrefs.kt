/*
 * Tracks when weather was last requested for each city and which weather bar style is chosen.
 * saveWeatherDetail stamps the current time under a key for the city's id. isCityWeatherStale
 * compares that stamp with now and with the app start time to decide whether a network refresh is
 * needed. The style is a single int key holding 0 or 1.
 */
package com.rj.huangli.prefs

import android.text.TextUtils
import com.app.util.AppInfo
import com.app.util.PreferenceUtils
import com.rj.huangli.bean.CommonCity
import com.rj.huangli.http.entity.weather.WeatherDetailEntity

object WeatherPrefs {
    private const val preferencesName = "preferences_weather"

    /** 记录天气更新的时间 */
    private const val keyWeatherLastRequestTimePrefix = "key_weather_last_request_time_"
    /** 天气栏样式 */
    private const val keyWeatherStyle = "key_weather_style"

    private const val STYLE_DEFAULT = 0
    private const val STYLE_ALTERNATE = 1

    /**
     * 判断城市的天气信息是否过期
     */
    fun isCityWeatherStale(city: CommonCity?): Boolean {
        if (city == null) {
            return false
        }
        val lastRequestTime = getLastRequestTime(city.cityId)
        val cacheInterval = System.currentTimeMillis() - lastRequestTime
        // 本地缓存有效时间 5min
        if (cacheInterval >= (1000L * 60 * 5)) {
            return true
        }
        val appStartTime = AppInfo.getStartTime()
        // 冷启动首次刷新一定要从网络数据获取
        return lastRequestTime <= appStartTime
    }

    fun getLastRequestTime(cityId: String?): Long {
        if (TextUtils.isEmpty(cityId)) {
            // An empty id gives 0, which makes the elapsed time huge, so the city reads as stale.
            return 0
        }
        return PreferenceUtils.getValue(
            preferencesName, keyWeatherLastRequestTimePrefix + cityId, 0L
        )
    }

    fun setAlternateStyle() {
        PreferenceUtils.commitValue(
            preferencesName, keyWeatherStyle, STYLE_ALTERNATE
        )
    }

    fun setDefaultStyle() {
        PreferenceUtils.commitValue(
            preferencesName, keyWeatherStyle, STYLE_DEFAULT
        )
    }

    fun isAlternateStyle(): Boolean {
        val style = PreferenceUtils.getValue(
            preferencesName, keyWeatherStyle, STYLE_DEFAULT
        )
        // Only the alternate value counts; the default or any other stored number counts as the
        // default style.
        return style != null && style == STYLE_ALTERNATE
    }

    /**
     * 保存最新天气数据
     */
    fun saveWeatherDetail(weatherEntity: WeatherDetailEntity?) {
        if (weatherEntity == null) {
            return
        }
        var hasChanged = false
        val editor = PreferenceUtils.getEditor(preferencesName)

        editor?.run {
            // Only the request time is written here, never the weather content. With no info, or a
            // null or empty city id, nothing is committed.
            val weatherInfo = weatherEntity.weatherInfo
            if (weatherInfo != null) {
                val cityId = weatherInfo.cityId?.takeIf {
                    TextUtils.isEmpty(it).not()
                }

                if (cityId != null) {
                    // The current time is used rather than any time held in the entity, so the
                    // 5-minute window starts when the save happens.
                    putLong(keyWeatherLastRequestTimePrefix + cityId, System.currentTimeMillis())
                    hasChanged = true
                }
            }

            if (hasChanged) {
                commit()
            }
        }
    }
}
