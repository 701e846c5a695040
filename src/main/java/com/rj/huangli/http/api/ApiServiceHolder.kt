/*
 * Builds one ApiList through ApiClient when getApiService first touches the nested loader object,
 * then returns that same instance on every later call.
 */
package com.rj.huangli.http.api

import com.app.http.ApiClient

class ApiServiceHolder private constructor() {
    private object ApiListLoader {
        private val apiList = ApiClient.ClientBuilder2().build().create(ApiList::class.java)

        fun getApiList(): ApiList = apiList
    }

    companion object ApiServiceFactory {
        @JvmStatic
        fun getApiService(): ApiList {
            return ApiListLoader.getApiList()
        }
    }
}
