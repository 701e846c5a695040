/*
 * Holds one OkHttpClientWrapper, created at class load with the debug flag, and hands the same
 * instance to every caller.
 */
package com.app.http;

import com.rj.http.wrap.OkHttpClientWrapper;

public class ProxyClientFactory {
    private static OkHttpClientWrapper client = new OkHttpClientWrapper(ApiClient.isDebug());

    public static ProxyClient getClient(){
        return client;
    }
}
