/*
 * Declares the ad service's requests as an interface that ApiService turns into a dynamic proxy,
 * so each call is built by ServiceInvocationHandler from the method's annotations and parameters.
 * Every method returns a Call2, and all but fetchConfig wrap a Response of an ad entity. Most
 * methods take an optional JSON body plus either named query values or a raw string map.
 */
package app.net.api

import app.http.Call2
import app.net.annotation.Body
import app.net.annotation.Get2
import app.net.annotation.Ignored
import app.net.annotation.Path2
import app.net.annotation.Post2
import app.net.annotation.Put
import app.net.annotation.QueryName
import app.net.annotation.Raw
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.entity.AdInteractive
import com.rj.adsdk.entity.AdInterstitialStrategy
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.AdXy
import com.rj.adsdk.entity.InitConfig
import com.rj.adsdk.http.bean.Response

interface AdApi {
    companion object {
        val holder = ApiConfig.instance
    }

    class ApiConfig {
        companion object {
            val instance = ApiConfig()

            /**
             * This is a mutable companion var, so any code can reassign the base URL shared by all
             * callers.
             */
            var baseUrl = "http://www.service.example/api/v1/index"
        }
    }

    /**
     * Unlike the other methods, this one names no endpoint values and returns an untyped
     * Call2<Any>.
     */
    @Path2
    @Ignored
    fun fetchConfig(@Body json: String?): Call2<Any>

    @Post2("InitConfig")
    @Put("Index")
    @Get2
    fun getInitConfig(@Raw map: Map<String, String>?, @Body json: String?): Call2<Response<InitConfig>>

    //上报接口
    @Post2("AdverStatistic")
    @Put("Report")
    @Get2
    fun reportAdEvents(@QueryName("adEvents") adEvents: String?, @Body json: String?): Call2<Response<Any>>

    @Post2("Xy")
    @Put("Xy")
    @Get2
    fun getAdXy(@Raw map: Map<String, String>?, @Body json: String?): Call2<Response<AdXy>>

    /**
     * This method and the next two share Post2("Adver") and differ only by their Put value, extra
     * raw map and response entity.
     */
    @Post2("Adver")
    @Put("CommonAdverRule")
    @Get2
    fun getAdStrategy(
        @QueryName("appId") appId: String?,
        @QueryName("adPos") adPos: Int,
        @Body json: String?
    ): Call2<Response<AdStrategy>>

    /**
     * Same query names as getAdStrategy, plus a raw map, but it decodes an AdInterstitialStrategy
     * instead.
     */
    @Post2("Adver")
    @Put("InsertAdverRule")
    @Get2
    fun getInsertAdStrategy(
        @QueryName("appId") appId: String?,
        @QueryName("adPos") adPos: Int,
        @Raw map: Map<String, String>?,
        @Body json: String?
    ): Call2<Response<AdInterstitialStrategy>>

    @Post2("Adver")
    @Put("InteractiveAdver")
    @Get2
    fun getInteractiveAd(
        @QueryName("appId") appId: String?,
        @QueryName("adPos") adPos: Int,
        @Raw map: Map<String, String>?,
        @Body json: String?
    ): Call2<Response<AdInteractive>>

    @Post2("HyTech")
    @Put("HyTech")
    @Get2
    fun getHyTech(@Raw map: Map<String, String>?, @Body json: String?): Call2<Response<AdHytech>>

}
