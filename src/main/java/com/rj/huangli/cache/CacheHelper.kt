/*
 * Saves values on disk as JSON strings under the key constants below, through DiskInfoCache with
 * the application instance as context. put serializes any non-null value. get reads plain JSON,
 * while getVerData and getVerDataList read a VerData wrapper that holds a version and a payload.
 * getData, getList and getVer unwrap that wrapper, so the getter used for a key must match the
 * shape that was stored under it.
 */
package com.rj.huangli.cache

import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.http.entity.base.VerData
import com.app.util.ParameterizedTypeImpl
import com.app.util.fromJson
import com.app.util.toJson

object CacheHelper {
    //Web
    const val cookieWhiteList = "cache_key_cookie_white_list"

    //日历
    const val tabData = "cache_key_tab_data"
    const val lunarData = "cache_key_lunar_data"

    //单元模块
    const val solarTerms = "cache_key_solar_terms"
    const val calendarTabCardTools = "cache_key_calendartab_cardtools"
    const val calendarTabCardFestival = "cache_key_calendartab_cardfestival"
    const val huangliTabCardTool = "cache_key_huanglitab_cardtool"
    const val weatherAdLifestyle = "cache_key_weather_ad_lifestyle"
    const val holidayOfficial = "cache_key_holiday_official"
    const val localPushConfig = "cache_key_local_push_config"

    fun put(key: String, any: Any?) {
        // A null value is skipped, so it does not clear an existing entry; remove does that.
        any ?: return
        DiskInfoCache.put(CalendarApplication.getInstance(), key, any.toJson())
    }

    fun remove(key: String) {
        DiskInfoCache.remove(CalendarApplication.getInstance(), key)
    }

    fun <T : Any> get(key: String, type: Class<T>): T? {
        return DiskInfoCache.get(CalendarApplication.getInstance(), key).fromJson(type)
    }

    fun getVer(key: String): Int {
        // Falls back to 0 whenever get gives null, as it does when the entry cannot be read as
        // VerData.
        return get(key, VerData::class.java)?.ver ?: 0
    }

    fun <T : Any> getData(key: String, type: Class<T>): T? {
        return getVerData(key, type)?.data
    }

    fun <T : Any> getList(key: String, type: Class<T>): List<T>? {
        return getVerDataList(key, type)?.data
    }

    fun <T : Any> getVerData(key: String, type: Class<T>): VerData<T>? {
        // The generic type is built at runtime because T is erased. For example,
        // getVerDataList(key, Foo::class.java) parses the JSON as VerData<List<Foo>> rather than
        // losing the element type.
        return DiskInfoCache.get(CalendarApplication.getInstance(), key).fromJson<VerData<T>>(ParameterizedTypeImpl(VerData::class.java, arrayOf(type)))
    }

    fun <T : Any> getVerDataList(key: String, type: Class<T>): VerData<List<T>>? {
        return DiskInfoCache.get(CalendarApplication.getInstance(), key).fromJson<VerData<List<T>>>(ParameterizedTypeImpl(VerData::class.java, arrayOf<java.lang.reflect.Type>(ParameterizedTypeImpl(List::class.java, arrayOf(type)))))
    }
}
