package com.rj.huangli.weather

import android.util.SparseArray

import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.bean.CommonCity
import com.rj.huangli.cache.CacheHelper
import com.rj.huangli.data.UserCityPrefs
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.utils.CalendarUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 天气缓存管理器。
 * <p>
 * 缓存用户城市及其天气数据。
 * 通过 [refreshCurrentCityWeather] 或 [updateWeatherInfo] 刷新，
 * 然后通过 [getCachedDailyWeather]、[getCurrentWeather] 和 [getWeatherIconRes] 读取数据。
 */
object WeatherCache {

    /** 缓存的用户城市（用于匹配缓存是否对应当前城市） */
    private var cachedCity: CommonCity? = null

    /** 按日期数值存储的每日天气 */
    private val dailyWeatherCache = SparseArray<WeatherDetailEntity.DailyWeather>()

    /** 缓存的实时天气快照 */
    private var currentWeather: WeatherDetailEntity.CurrentWeather? = null

    /**
     * 获取缓存的每日天气数据。
     *
     * @param city 目标城市，须与当前缓存用户城市一致
     * @param date 日期数值（见 [CalendarUtil.toDateNumber]）
     * @return 匹配的每日天气，无缓存或参数无效时返回 null
     */
    fun getCachedDailyWeather(city: CommonCity?, date: Int): WeatherDetailEntity.DailyWeather? {
        var daily: WeatherDetailEntity.DailyWeather? = null
        // A date of 0 is treated as invalid, and a lookup only hits when the requested city equals
        // the city cached by the last update; otherwise the answer is null even if the map holds
        // data.
        if (city != null && date != 0 && cachedCity != null && cachedCity == city) {
            try {
                daily = dailyWeatherCache[date]
            } catch (e: Exception) {
                daily = null
            }

        }
        return daily
    }

    /**
     * 获取每日天气数据，内存缓存中没有时从本地缓存的天气数据中查找。
     *
     * @param city 目标城市
     * @param date 日期数值（见 [CalendarUtil.toDateNumber]）
     * @return 匹配的每日天气，找不到或参数无效时返回 null
     */
    fun fetchDailyWeather(city: CommonCity?, date: Int): WeatherDetailEntity.DailyWeather? {
        // The in-memory map is tried first; on a miss the stored weather for the given city is
        // scanned, so this also works for a city other than the cached one.
        var daily = getCachedDailyWeather(city, date)
        if (daily == null && city != null && date != 0) {
            val info = fetchWeatherInfo(city)
            if (info != null) {
                val weather = info.weather
                if (weather != null) {
                    var i = 0
                    val len = weather.size
                    while (i < len) {
                        val item = weather[i]
                        // Each entry's timestamp is reduced to the same date number used as the
                        // map key, and the first match wins, so duplicate dates resolve to the
                        // earliest entry in the list.
                        if (item != null && date == CalendarUtil.toDateNumber(CalendarUtil.parseTimestamp(item.time))) {
                            daily = item
                            break
                        }
                        i++
                    }
                }
            }
        }
        return daily
    }

    /**
     * 获取缓存的当前实时天气。
     *
     * @param city 目标城市，须与当前缓存用户城市一致
     * @return 实时天气数据，无缓存时返回 null
     */
    fun getCurrentWeather(city: CommonCity?): WeatherDetailEntity.CurrentWeather? {
        // Returns null for any city other than the cached one, so a stale snapshot from a previous
        // city is never handed out.
        if (city != null && city == cachedCity) {
            return currentWeather
        }
        return null
    }

    /**
     * 获取指定日期天气 icon 的资源 id。
     *
     * @param weather 每日天气数据
     * @param iconType icon 类型（1 为列表 icon，其他为普通 icon）
     * @return 对应 icon 的资源 id
     */
    fun getWeatherIconRes(weather: WeatherDetailEntity.DailyWeather?, iconType: Int): Int {
        if (weather != null) {
            // 白天取日间 icon，否则取夜间 icon；列表 icon 在夜间再换成夜间版本
            val isDaytime = CalendarUtil.isDaytime(weather.weatherCalendar)
            val id = if (isDaytime) weather.dayImg else weather.nightImg
            return getWeatherIconId(
                if (iconType == 1 && !isDaytime) toNightIconKey(id) else id,
                iconType
            )
        }
        return getWeatherIconId(null, iconType)
    }

    /**
     * 根据 icon 标识获取本地资源 id。
     *
     * @param iconId icon 标识
     * @param iconType icon 类型（1 为列表 icon，其他为普通 icon）
     * @return 对应的 drawable 资源 id
     */
    fun getWeatherIconId(iconId: String?, iconType: Int): Int {
        val context = CalendarApplication.getContext()
        val packageName = context.getPackageName()
        // 列表 icon 与普通 icon 使用不同资源，找不到时使用对应的空 icon
        val resource = if (iconType != 1) R.drawable.calendar_weather_icon_null else R.drawable.calendar_weather_list_icon_null
        // With a null id the name ends in "null", which matches the empty-icon drawable naming, so
        // a missing id still resolves to a placeholder.
        val resourceName = (if (iconType != 1) "calendar_weather_icon_" else "calendar_weather_list_icon_") + iconId

        var resourceId = CalendarApplication.getContext().getResources().getIdentifier(resourceName, "drawable", packageName)
        // getIdentifier returns 0 when no drawable has that name, which is replaced by the empty
        // icon for the requested type.
        if (resourceId <= 0) {
            resourceId = resource
        }
        return resourceId
    }

    /**
     * 用天气数据刷新缓存，仅当数据属于当前用户城市时更新天气。
     */
    fun updateWeatherInfo(weather: WeatherDetailEntity.WeatherInfo?) {
        val city = UserCityPrefs.getUserCity(CalendarApplication.getContext())
        if (city == null) return

        // The city is recorded even when the data is rejected below, so readers compare against
        // the current user city; data left over from a different previous city is dropped.
        if (cachedCity != city) {
            dailyWeatherCache.clear()
            currentWeather = null
        }
        cachedCity = city
        var info: WeatherDetailEntity.WeatherInfo? = weather
        // 校验天气数据是否属于当前城市
        if (info?.cityId != city.cityId) {
            info = null
        }

        if (info != null) {
            // Cleared only when valid data arrives, so a mismatched or empty update keeps the
            // previous days; entries sharing a date overwrite each other, the last one winning.
            dailyWeatherCache.clear()
            val weatherList = info.weather
            if (weatherList != null) {
                for (w in weatherList) {
                    if (w != null) {
                        val calendar = CalendarUtil.parseTimestamp(w.time)
                        dailyWeatherCache.put(CalendarUtil.toDateNumber(calendar), w)
                    }
                }
            }
            currentWeather = info.now
        }
    }

    /**
     * 读取当前用户城市在本地缓存中的天气数据并刷新缓存。
     */
    fun refreshCurrentCityWeather() {
        val city = UserCityPrefs.getUserCity(CalendarApplication.getContext())
        if (city != null) {
            updateWeatherInfo(fetchWeatherInfo(city))
        }
    }

    /**
     * 从本地缓存中获取天气数据。
     *
     * @param city 目标城市
     * @return 天气数据，城市为空或本地无缓存时返回 null
     */
    fun fetchWeatherInfo(city: CommonCity?): WeatherDetailEntity.WeatherInfo? {
        if (city == null) return null
        val info = CacheHelper.get(city.weatherKey, WeatherDetailEntity.WeatherInfo::class.java)
        return info
    }

    /**
     * 将 icon 标识转换为夜间版本（仅部分 icon 有夜间版本）。
     *
     * @param iconId icon 标识
     * @return 夜间 icon 标识，没有夜间版本时原样返回
     */
    fun toNightIconKey(iconId: String?): String? {
        when (iconId) {
            "20", "28", "32", "39", "41", "65" -> return "night_" + iconId
        }
        return iconId
    }

    // ==================== 格式化工具方法 ====================

    /**
     * 格式化日期为 MM/dd 字符串。
     *
     * @param calendar 日历
     * @return 格式化日期字符串，日历为空时返回空字符串
     */
    fun formatDate(calendar: Calendar?): String? {
        if (calendar != null) {
            val format = SimpleDateFormat("MM/dd", Locale.getDefault())
            return format.format(calendar.getTime())
        }
        // A null calendar gives an empty string rather than null.
        return ""
    }

    /**
     * 获取相对日期名称（昨天、今天、明天、后天），其他日期由 [CalendarUtil.getWeekdayName] 给出。
     *
     * @param weatherDate 天气日期
     * @return 相对日期名称
     */
    fun getRelativeDayName(weatherDate: Calendar?): String? {
        val today = Calendar.getInstance()
        val tomorrow = Calendar.getInstance()
        val dayAftertomorrow = Calendar.getInstance()
        val yesterday = Calendar.getInstance()

        tomorrow.add(Calendar.DATE, 1)
        dayAftertomorrow.add(Calendar.DATE, 2)
        yesterday.add(Calendar.DATE, -1)

        val isToday = CalendarUtil.isSameDay(weatherDate, today)
        val isTomorrow = CalendarUtil.isSameDay(weatherDate, tomorrow)
        val isDayAfterTomorrow = CalendarUtil.isSameDay(weatherDate, dayAftertomorrow)
        val isYesterday = CalendarUtil.isSameDay(weatherDate, yesterday)

        // Yesterday is checked before the others, though the four dates never overlap, so the
        // order only matters if isSameDay treats null specially.
        return when {
            isYesterday -> "昨天"
            isToday -> "今天"
            isTomorrow -> "明天"
            isDayAfterTomorrow -> "后天"
            else -> CalendarUtil.getWeekdayName(weatherDate, 1)
        }
    }

    // ==================== 废弃方法 ====================

    @Deprecated("天气详情页-header-天气icon")
    @JvmStatic
    fun fetchHeaderIcon() {
    }

    @Deprecated("月历表上今天对应的天气icon")
    @JvmStatic
    fun fetchCalendarIcon() {
    }
}
