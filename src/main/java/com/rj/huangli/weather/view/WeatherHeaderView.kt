/*
 * Header of the weather page: it inflates its layout, and each updateWeather call fills in the
 * current temperature, today's range and condition, wind and humidity, the age of the last weather
 * request, and an air-quality label. updateWeather passes data to private update methods in a
 * fixed order. The daily figures come from WeatherCache for today's date, not from the passed
 * WeatherInfo. The background method sets no view itself; it hands drawables to the registered
 * WeatherChangeListener. Missing data makes a field INVISIBLE rather than GONE, so the layout
 * keeps its space. The side ad icon is shown and loaded at most once per view instance.
 */
package com.rj.huangli.weather.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.bean.CommonCity
import com.rj.huangli.data.UserCityPrefs
import com.rj.huangli.http.entity.weather.WeatherDetailEntity.CurrentWeather
import com.rj.huangli.http.entity.weather.WeatherDetailEntity.DailyWeather
import com.rj.huangli.http.entity.weather.WeatherDetailEntity.WeatherInfo
import com.rj.huangli.prefs.WeatherPrefs
import com.rj.huangli.utils.NumberParser
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.view.AdSideView
import com.rj.huangli.weather.WeatherCache

import java.util.Calendar
import java.util.Locale

import kotlin.jvm.JvmOverloads

/**
 * 天气页面头部
 */
class WeatherHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Lets the host apply the page background (bg) and the header foreground (fg); either may be
     * null if ContextCompat.getDrawable finds nothing.
     */
    interface WeatherChangeListener {
        fun onHeaderBgChanged(bg: Drawable?, fg: Drawable?)
    }

    private val tvCurrentTemp: TextView
    private val tvTodayWeather: TextView
    private val tvTodayWeatherExtra: TextView
    private val tvUpdateTime: TextView
    private val tvAirQuality: TextView
    private val adSideIcon: AdSideView

    /**
     * Only updateHeaderBackground uses this; while it is null the chosen drawables are computed
     * and then dropped.
     */
    private var weatherChangeListener: WeatherChangeListener? = null

    init {
        inflate(context, R.layout.view_weather_header, this)

        tvCurrentTemp = findViewById(R.id.tv_current_temp)
        tvTodayWeather = findViewById(R.id.tv_today_weather)
        tvTodayWeatherExtra = findViewById(R.id.tv_today_weather_extra)
        tvUpdateTime = findViewById(R.id.tv_update_time)
        tvAirQuality = findViewById(R.id.tv_air_quality)
        adSideIcon = findViewById(R.id.view_ad_side_icon)

        // If the font asset fails to load, the exception is swallowed and the default typeface
        // stays.
        try {
            tvCurrentTemp.typeface = Typeface.createFromAsset(context.assets, "fonts/weather_thin.otf")
        } catch (e: Exception) {
        }
    }

    fun setWeatherChangeListener(listener: WeatherChangeListener?) {
        weatherChangeListener = listener
    }

    /**
     * The weather argument only supplies the "now" record, and it is used only when its nowtime
     * falls on today's calendar day. Older data leaves nowWeather null, which hides the current
     * temperature and the humidity.
     */
    fun updateWeather(weather: WeatherInfo?, city: CommonCity?) {
        var nowWeather: CurrentWeather? = null
        val currentCalendar = Calendar.getInstance()
        weather?.now?.let {
            if (CalendarUtil.isSameDay(CalendarUtil.parseTimestamp(it.nowtime), currentCalendar)) {
                nowWeather = it
            }
        }

        val dateNum = CalendarUtil.toDateNumber(currentCalendar)
        // The daily record is looked up by city and today's date number, so a city with nothing
        // cached gives null and every daily field is hidden.
        val dailyWeather = WeatherCache.getCachedDailyWeather(city, dateNum)
        updateHeaderBackground(dailyWeather)
        updateCurrentTemp(nowWeather)
        updateTodayWeather(dailyWeather)
        updateHumidityAndWind(nowWeather, dailyWeather)
        updateUpdateTime()
        updateAirQuality(dailyWeather)
        // Runs on every update, but only the first call per instance has any effect.
        showAdSideOnce()
    }

    /**
     * 开启广告
     */
    fun startAdSide() {
        // Forwards to the ad view; updateWeather never calls this or stopAdSide, so resume and
        // pause are left to the host.
        adSideIcon.resume()
    }

    /**
     * 停止广告
     */
    fun stopAdSide() {
        adSideIcon.pause()
    }

    /**
     * 更新背景
     */
    private fun updateHeaderBackground(dailyWeather: DailyWeather?) {
        if (dailyWeather == null) {
            return
        }
        // The same day/night decision picks both the base background and which icon code (dayImg
        // or nightImg) is checked.
        val isDaytime = CalendarUtil.isDaytime(dailyWeather.weatherCalendar)
        var bgId: Drawable? = null
        var fgId: Drawable? = null
        bgId = ContextCompat.getDrawable(
            CalendarApplication.getInstance(), if (isDaytime) R.drawable.weather_bg_day else R.drawable.weather_bg_night
        )
        var id: Int
        val weatherIcon = if (isDaytime) dailyWeather.dayImg else dailyWeather.nightImg
        // A rain code replaces the base background with the rain drawable and sets the rain
        // foreground. A snow code changes only the foreground and keeps the day or night base.
        // Example: at night with nightImg "60", bg is weather_bg_rain and fg is
        // weather_header_bg_rain.
        val rainBgIds = hashSetOf("10", "11", "12", "40", "60", "61", "37", "39", "64")
        val snowBgIds = hashSetOf("13", "14", "41", "42", "16")
        if (weatherIcon in rainBgIds) {
            bgId = ContextCompat.getDrawable(CalendarApplication.getInstance(), R.drawable.weather_bg_rain)
            id = R.drawable.weather_header_bg_rain
        } else if (weatherIcon in snowBgIds) {
            id = R.drawable.weather_header_bg_snow
        } else {
            id = if (isDaytime) R.drawable.weather_header_bg_sun else R.drawable.weather_header_bg_night_sun
        }

        fgId = ContextCompat.getDrawable(CalendarApplication.getInstance(), id)
        weatherChangeListener?.onHeaderBgChanged(bgId, fgId)
    }

    /**
     * 更新当前气温
     */
    private fun updateCurrentTemp(weather: CurrentWeather?) {
        // The temperature string is shown exactly as received; null or blank hides it.
        if (weather == null || weather.temp.isNullOrBlank()) {
            tvCurrentTemp.visibility = View.INVISIBLE
        } else {
            tvCurrentTemp.text = weather.temp
            tvCurrentTemp.visibility = View.VISIBLE
        }
    }

    /**
     * 更新今天天气
     */
    private fun updateTodayWeather(dailyWeather: DailyWeather?) {
        //当天高低温
        var todayWeatherText = ""
        val highTemp = dailyWeather?.dayTemp
        val lowTemp = dailyWeather?.nightTemp
        // The range needs both values. Example: nightTemp "12", dayTemp "20" and condition "晴"
        // give "今天 12~20°   晴". If only the condition exists it appears alone after "今天".
        if (!highTemp.isNullOrBlank() && !lowTemp.isNullOrBlank()) {
            todayWeatherText += "$lowTemp~$highTemp°   "
        }
        val condition = dailyWeather?.weatherCondition
        if (!condition.isNullOrBlank()) {
            todayWeatherText += condition
        }
        if (todayWeatherText.isBlank()) {
            tvTodayWeather.visibility = View.INVISIBLE
        } else {
            tvTodayWeather.text = "今天 $todayWeatherText"
            tvTodayWeather.visibility = View.VISIBLE
        }
    }

    /**
     * 更新湿度和风速
     */
    private fun updateHumidityAndWind(weather: CurrentWeather?, dailyWeather: DailyWeather?) {
        var humidityText = ""
        if (weather != null && !weather.humidity.isNullOrBlank()) {
            humidityText = "湿度${weather.humidity}"
        }

        dailyWeather?.let {
            // Wind direction and level follow the same day/night choice as the background.
            // Example: dayWind "东风", dayWindLevel "3级" and humidity "60%" give "东风 3级 | 湿度60%".
            var windDirText: String? = if (CalendarUtil.isDaytime(it.weatherCalendar)) it.dayWind else it.nightWind
            var windLevelText: String? = if (CalendarUtil.isDaytime(it.weatherCalendar)) it.dayWindLevel else it.nightWindLevel
            // Wind text is added only when both parts are present; otherwise only the humidity
            // text remains.
            if (!windDirText.isNullOrBlank() && !windLevelText.isNullOrBlank()) {
                humidityText = "$windDirText $windLevelText | $humidityText"
            }
        }

        if (humidityText.isBlank()) {
            tvTodayWeatherExtra.visibility = View.INVISIBLE
        } else {
            tvTodayWeatherExtra.text = humidityText
            tvTodayWeatherExtra.visibility = View.VISIBLE
        }
    }

    /**
     * 更新天气更新时间
     */
    private fun updateUpdateTime() {
        // Uses the user's saved city from prefs, not the city passed to updateWeather; with no
        // saved city the line is hidden.
        val city = UserCityPrefs.getUserCity(CalendarApplication.getInstance())
        if (city == null) {
            tvUpdateTime.visibility = View.INVISIBLE
        } else {
            val lastRequestTime = WeatherPrefs.getLastRequestTime(city.cityId)
            val currentTime = System.currentTimeMillis()
            var formatTime = ""
            // A negative difference, where the stored time is later than now, shows the error-date
            // string. Under 60000 ms shows "just now". Under 30 minutes shows whole minutes, so
            // 125000 ms becomes 2. Beyond that, the same day shows the request's hour and minute,
            // and an earlier day shows the error-date string again.
            val diff = currentTime - lastRequestTime
            if (diff < 0) {
                formatTime = CalendarApplication.getInstance().getString(R.string.weather_update_time_err_date)
            } else if (diff < 60000) {
                formatTime = CalendarApplication.getInstance().getString(R.string.weather_update_time_just_now)
            } else if (diff < 30 * 60000L) {
                formatTime = CalendarApplication.getInstance().getString(R.string.weather_format_update_time, (diff / 60000))
            } else if (CalendarUtil.isSameDay(lastRequestTime, currentTime)) {
                val calendar = Calendar.getInstance().apply { timeInMillis = lastRequestTime }
                val hour = calendar[Calendar.HOUR_OF_DAY]
                val minute = calendar[Calendar.MINUTE]
                formatTime = String.format(
                    Locale.getDefault(),
                    CalendarApplication.getInstance().getString(R.string.weather_format_publish_time),
                    hour,
                    minute
                )
            } else {
                formatTime = CalendarApplication.getInstance().getString(R.string.weather_update_time_err_date)
            }
            tvUpdateTime.text = formatTime
            tvUpdateTime.visibility = View.VISIBLE
        }
    }

    /**
     * 更新空气质量
     */
    private fun updateAirQuality(dailyWeather: DailyWeather?) {
        // Missing or unparsable aqi becomes -1. That leaves both the level and the icon at -1 and
        // hides the label.
        val aqi = NumberParser.parseInt(dailyWeather?.aqi, -1)

        var airQualityLevel: Int = -1
        // Level text has six bands, with everything above 300 sharing the last one. The icon below
        // adds a seventh band above 500. Example: aqi 320 gives level 5 and weather_aqi_5; aqi 600
        // gives level 5, weather_aqi_6 and a shown value of 550.
        if (aqi < 0) {
        } else if (aqi <= 50) {
            airQualityLevel = R.string.weather_aqi_level_0_description
        } else if (aqi <= 100) {
            airQualityLevel = R.string.weather_aqi_level_1_description
        } else if (aqi <= 150) {
            airQualityLevel = R.string.weather_aqi_level_2_description
        } else if (aqi <= 200) {
            airQualityLevel = R.string.weather_aqi_level_3_description
        } else if (aqi <= 300) {
            airQualityLevel = R.string.weather_aqi_level_4_description
        } else {
            airQualityLevel = R.string.weather_aqi_level_5_description
        }

        var airQualityIcon: Int = -1
        if (aqi >= 0) {
            if (aqi <= 50) {
                airQualityIcon = R.drawable.weather_aqi_0
            } else if (aqi <= 100) {
                airQualityIcon = R.drawable.weather_aqi_1
            } else if (aqi <= 150) {
                airQualityIcon = R.drawable.weather_aqi_2
            } else if (aqi <= 200) {
                airQualityIcon = R.drawable.weather_aqi_3
            } else if (aqi <= 300) {
                airQualityIcon = R.drawable.weather_aqi_4
            } else if (aqi <= 500) {
                airQualityIcon = R.drawable.weather_aqi_5
            } else {
                airQualityIcon = R.drawable.weather_aqi_6
            }
        }

        // Resource ids are positive, so > 0 checks that both a level and an icon were assigned.
        if (airQualityLevel > 0 && airQualityIcon > 0) {
            tvAirQuality.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(CalendarApplication.getInstance(), airQualityIcon), null, null, null
            )
            val levelStr = CalendarApplication.getInstance().getString(airQualityLevel)
            // 显示的数值最大为 550
            val sb = SpannableStringBuilder("$levelStr ${550.coerceAtMost(aqi)}   ")
            // The span starts just after the level text and its space, so the number and trailing
            // spaces use 15 dip text. Example: levelStr "良" and aqi 80 give "良 80   " with the
            // span from index 2 to the end.
            sb.setSpan(
                AbsoluteSizeSpan(15, true),
                levelStr.length + 1,
                sb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvAirQuality.text = sb
            tvAirQuality.visibility = View.VISIBLE
        } else {
            tvAirQuality.visibility = View.INVISIBLE
        }
    }

    /**
     * 广告曝光（只曝光一次）
     */
    private var adShown = false
    private fun showAdSideOnce() {
        if (adShown) return
        // The flag is set before loadAd, so later updateWeather calls never load again, even if
        // this load fails; a newly created view starts over.
        adShown = true
        adSideIcon.visibility = View.VISIBLE
        adSideIcon.loadAd(1503)
    }

}
