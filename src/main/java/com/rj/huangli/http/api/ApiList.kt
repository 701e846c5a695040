/*
 * Declares the server endpoints as annotated interface methods returning Call objects, with
 * switchable base addresses kept in the companion. Every endpoint but getWord defaults its url to
 * currentApiUrl plus a query whose c and m values repeat its PostController and PostMethod names.
 * Kotlin evaluates default arguments on each call, so reassigning currentApiUrl redirects later
 * calls that omit url, while an explicit url overrides it. ApiServiceHolder obtains the
 * implementation from ApiClient.
 */
package com.rj.huangli.http.api

import com.app.http.Call
import com.rj.http.annotation.ExternalRequest
import com.rj.http.annotation.Get
import com.rj.http.annotation.Param
import com.rj.http.annotation.ParamMap
import com.rj.http.annotation.Post
import com.rj.http.annotation.PostController
import com.rj.http.annotation.PostMethod
import com.rj.http.annotation.Url
import com.rj.http.bean.Response
import com.rj.huangli.database.entity.DreamEntity
import com.rj.huangli.http.entity.CommonConfig
import com.rj.huangli.http.entity.DBFileEntity
import com.rj.huangli.http.entity.FestivalEntity
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.http.entity.StartupConfig
import com.rj.huangli.http.entity.holiday.HolidayOfficialEntity
import com.rj.huangli.http.entity.tab.CalendarTabEntity
import com.rj.huangli.http.entity.tab.FortuneTabEntity
import com.rj.huangli.http.entity.tab.HuangLiTabEntity
import com.rj.huangli.http.entity.weather.LocationCity
import com.rj.huangli.http.entity.weather.WeatherDetailEntity

interface ApiList {
    
    /**
     * Nothing links currentHost to currentApiUrl: reassigning one leaves the other as it was, so
     * switching hosts means setting both.
     */
    companion object {
        const val DEFAULT_HOST = "http://www.app-host.example"
        /**
         * DEFAULT_HOST has no trailing slash and URL_PATH a leading one, so plain concatenation
         * gives the initial currentApiUrl.
         */
        const val URL_PATH = "/weskitapi/v1/index"    //域名后
        /**
         * Already has the host-plus-URL_PATH shape of currentApiUrl, so it can be assigned there
         * directly and the query constants still append to it.
         */
        const val URGENT_API = "http://203.0.113.8:8000/weskitapi/v1/index"    //备用接口
        /**
         * Each query starts with "?", so it appends straight onto a query-free address; with the
         * default, currentApiUrl + URL_QUERY_FORTUNE gives DEFAULT_HOST +
         * "/weskitapi/v1/index?c=Fortune&m=Fortune".
         */
        const val URL_QUERY_STARTSWITCH = "?c=StartSwitch&m=StartSwitch"
        const val URL_QUERY_FORTUNE = "?c=Fortune&m=Fortune"
        const val URL_QUERY_LOCATE = "?c=Weather&m=Location"
        const val URL_QUERY_DREAM_DETAIL = "?c=DreamDetail&m=DreamDetail"
        const val URL_HOLIDAY_OFFICIAL = "?c=Holiday&m=Index"
        
        // H5页面路径（相对于每个域名）
        const val URL_PRIVACYPOLICY = "/h5/vestBag/vestBagStatic/privacyAndAgreement/privacy.html"
        /**
         * Like URL_PATH these begin with "/", so they follow a bare host such as currentHost;
         * appended to currentApiUrl they would land after URL_PATH.
         */
        const val URL_DISCLAIMER = "/h5/vestBag/vestBagStatic/privacyAndAgreement/exemptions.html"
        const val URL_AGREE_PAGE = "/h5/vestBag/vestBagStatic/privacyAndAgreement/userAgreement.html"

        
        // 当前使用的 API 地址（可切换）
        var currentApiUrl: String = "$DEFAULT_HOST$URL_PATH"

        // 当前使用的 API 域名（可切换）
        var currentHost: String = "$DEFAULT_HOST"
    }

    /**
     * With verParam defaulting to null this needs no arguments, as do fetchLocationByIp and
     * fetchLocalPushConfig; the other ParamMap endpoints require the map argument.
     */
    @Post
    @PostController("StartSwitch")
    @PostMethod("StartSwitch")
    fun fetchStartupConfig(@ParamMap verParam: Map<String, String>? = null, @Url url: String? = currentApiUrl + URL_QUERY_STARTSWITCH): Call<Response<StartupConfig>>

    @Post
    @PostController("Fortune")
    @PostMethod("Fortune")
    fun fetchFortuneTabData(@ParamMap userParam: Map<String, String>?, @Url url: String? = currentApiUrl + URL_QUERY_FORTUNE): Call<Response<FortuneTabEntity>>

    @Post
    @PostController("Weather")
    @PostMethod("Location")
    fun fetchLocationByIp(
        @Url url: String? = currentApiUrl + URL_QUERY_LOCATE
    ): Call<Response<LocationCity>>

    @Post
    @PostController("Weather")
    @PostMethod("Index")
    fun fetchWeather(
        @Param("cityId") cityId: String?,
        @Param("verAdLifeStyle") verAdLifeStyle: String?,
        @Url url: String? = currentApiUrl + "?c=Weather&m=Index"
    ): Call<Response<WeatherDetailEntity>>

    @Post
    @PostController("CalendarTab")
    @PostMethod("Index")
    fun fetchCalendarTabData(@ParamMap verParam: Map<String, String>?, @Url url: String? = currentApiUrl + "?c=CalendarTab&m=Index"): Call<Response<CalendarTabEntity>>

    @Post
    @PostController("HuangLiTab")
    @PostMethod("HuangLiTab")
    fun fetchHuangLiTabData(@ParamMap verParam: Map<String, String>?, @Url url: String? = currentApiUrl + "?c=HuangLiTab&m=HuangLiTab"): Call<Response<HuangLiTabEntity>>

    @Post
    @PostController("FesDetail")
    @PostMethod("FesDetail")
    fun fetchFesDetail(@Param("verFesDetail") verFesDetail: String?, @Url url: String? = currentApiUrl + "?c=FesDetail&m=FesDetail"): Call<Response<FestivalEntity>>

    /**
     * dreamId is a non-null String, unlike the other Param arguments, so Kotlin callers cannot
     * pass null.
     */
    @Post
    @PostController("DreamDetail")
    @PostMethod("DreamDetail")
    fun fetchDreamDetailData(@Param("dreamId") dreamId:String, @Url url: String? = currentApiUrl + URL_QUERY_DREAM_DETAIL): Call<Response<DreamEntity>>

    @Post
    @PostController("Holiday")
    @PostMethod("Index")
    fun fetchHolidayOfficial(@Param("verHoliday") verHoliday: String?, @Url url: String? = currentApiUrl + URL_HOLIDAY_OFFICIAL): Call<Response<HolidayOfficialEntity>>

    /**
     * verParam is non-null here, unlike the nullable maps of the other endpoints.
     */
    @Post
    @PostController("DbFile")
    @PostMethod("DbFile")
    fun fetchDbFile(@ParamMap verParam: Map<String, String>, @Url url: String? = currentApiUrl + "?c=DbFile&m=DbFile"): Call<Response<DBFileEntity>>

    @Post
    @PostController("PushConfig")
    @PostMethod("PushConfig")
    fun fetchLocalPushConfig(
        @Url url: String? = currentApiUrl + "?c=PushConfig&m=PushConfig"
    ): Call<Response<LocalPushConfig>>

    @Post
    @PostController("NormalSwitch")
    @PostMethod("NormalSwitch")
    fun fetchCommonConfig(
        @ParamMap verParam: Map<String, String>?,
        @Url url: String? = currentApiUrl + "?c=NormalSwitch&m=NormalSwitch"
    ): Call<Response<CommonConfig>>

    /**
     * Returns Call<Any> without the Response wrapper, so the reply body stays untyped.
     */
    @Post
    @PostController("UserTagCollect")
    @PostMethod("UserTagCollect")
    fun reportUserAction(
        @Param("actionType") actionType: String?,
        @Url url: String? = currentApiUrl + "?c=UserTagCollect&m=UserTagCollect"
    ): Call<Any>

    // 完整的外部URL请求，直接返回字符串
    @ExternalRequest
    @Get
    fun getWord(@Url ur: String?): Call<String>
}
