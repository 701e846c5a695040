/*
 * OkHttp interceptor that, for a project whose environment is not online, sends each request to
 * the host the given IHostTransform derives from the original host and that environment; otherwise
 * the request passes through untouched.
 */
package com.galdetix.env.network;

import android.text.TextUtils;

import com.galdetix.env.EnvSwitcher;
import com.galdetix.env.util.EnvLogger;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MultiBaseUrlInterceptor<T extends IHostTransform> implements Interceptor {

    private static final String TAG = "MultiBaseUrlInterceptor";
    /**
     * May be null, in which case every request passes through.
     */
    private T urlSwitcher;
    private String mProjectName;

    public MultiBaseUrlInterceptor(T switcher, String projectName) {
        urlSwitcher = switcher;
        mProjectName = projectName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final String env = EnvSwitcher.getProjectEnv(mProjectName);

        // An empty project name bypasses rewriting whatever the env is.
        if (TextUtils.isEmpty(mProjectName)) {
            return chain.proceed(chain.request());
        }

        // 当且仅当开启多域名 并且 线下环境 生效
        if (EnvSwitcher.isOnline(env) || urlSwitcher == null) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();

        if (request != null) {
            HttpUrl httpUrl = request.url();
            Request.Builder newBuilder = request.newBuilder();

            // 1.获取老的url 日志打印
            EnvLogger.logWithTag(TAG, "oldUrl:" + (httpUrl != null ? httpUrl.toString() : "oldHttpUrl is null"));

            // 2.重建新的HttpUrl，修改需要修改的url部分
            HttpUrl newFullUrl = null;
            if (httpUrl != null) {
                // Only the host is swapped; scheme and port are copied from the old URL, so path
                // and query stay as they were, unless the new host names its own port.
                String host = urlSwitcher.convertHost(httpUrl.host(), env);
                int colon = host.indexOf(':');
                newFullUrl = httpUrl.newBuilder().scheme(httpUrl.scheme())
                        .host(colon > 0 ? host.substring(0, colon) : host)
                        .port(colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : httpUrl.port())
                        .build();
                // 3.重建这个request，通过builder.url(newFullUrl).build();
                EnvLogger.logWithTag(TAG, "newHttpUrl:" + newFullUrl.toString());
                // newBuilder keeps the original method, headers and body, so only the URL of the
                // request changes.
                return chain.proceed(newBuilder.url(newFullUrl).build());
            }
            return null;
        }
        return null;
    }
}
