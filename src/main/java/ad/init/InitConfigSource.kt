package ad.init

import app.http.Call2
import app.http.CallbackAdapter
import app.http.ServiceMethodCache
import app.net.api.AdApi
import app.net.api.ApiService
import com.rj.adsdk.entity.InitConfig
import com.rj.adsdk.http.bean.Response
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class InitConfigSource(val testMode: Boolean) : SingleOnSubscribe<InitConfig> {

    override fun subscribe(emitter: SingleEmitter<InitConfig>) {
        var callUrl = if (testMode) "http://203.0.113.8:8000/weskitapi/v1/index" else AdApi.ApiConfig.baseUrl
        callUrl += "?c=InitConfig&m=Index"
        ApiService.instance.api.getInitConfig(AdReadiness.getCommonParams(), callUrl).enqueue(InitConfigObserver(emitter))
    }

    class InitConfigObserver(private val emitter: SingleEmitter<InitConfig>) :
        CallbackAdapter<Response<InitConfig>>() {

        override fun onSuccess(call: Call2<Response<InitConfig>>?, t: Response<InitConfig>?) {
            (if (ServiceMethodCache.isSuccessful(t)) t else null)?.data?.let {
                emitter.onSuccess(it)
                return
            }
            emitter.onError(Exception())
        }

        override fun onFailure(call: Call2<Response<InitConfig>>?, t: Throwable?) {
            emitter.onError(t ?: Exception())
        }
    }
}
