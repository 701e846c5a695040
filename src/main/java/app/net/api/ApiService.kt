package app.net.api

import app.http.ServiceInvocationHandler
import app.http.ServiceMethodCache
import java.lang.reflect.Proxy

/**
 * Hands out one shared proxy-backed AdApi instead of building a proxy per call.
 */
class ApiService {
    class ApiProvider {
        val api: AdApi
            get() = ApiHolder.api
    }

    // Holds the proxy-backed API, created once when the holder is first loaded
    object ApiHolder {
        /**
         * Every AdApi call goes to ServiceInvocationHandler, which reads its annotations through
         * one shared ServiceMethodCache.
         */
        val api: AdApi = Proxy.newProxyInstance(
            AdApi::class.java.classLoader,
            arrayOf<Class<*>>(AdApi::class.java),
            ServiceInvocationHandler(ServiceMethodCache())
        ) as AdApi
    }

    companion object {
        val instance = ApiProvider()
    }
}
