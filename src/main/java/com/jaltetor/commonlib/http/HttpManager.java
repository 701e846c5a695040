package com.jaltetor.commonlib.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP for the upgrade SDK, on OkGo's client: GET requests whose JSON answer is parsed into a
 * given class.
 */
public final class HttpManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        OkGo.getInstance().init(application);
    }

    /**
     * params must not be null; an empty map adds no query parameters.
     */
    public static void get(String url, Map<String, String> params, final Class<?> type, final NormalJsonCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // A bad URL is also answered on the main thread after this call returns, like every
            // other outcome.
            MAIN.post(() -> callback.onError(-1, "bad url " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // Body read and response closed before the status check, so the response is
                // released on both the error and success paths.
                String body = response.body() != null ? response.body().string() : null;
                response.close();
                if (!response.isSuccessful()) {
                    // The error code is the HTTP status and the message comes from the status
                    // line.
                    MAIN.post(() -> callback.onError(code, response.message()));
                    return;
                }
                Object result;
                try {
                    result = new Gson().fromJson(body, type);
                } catch (RuntimeException e) {
                    // Unparseable JSON ends in a success carrying null, not onError; an empty or
                    // absent body does too.
                    result = null;
                }
                // Copied into an effectively final local so the lambda can capture it.
                Object parsed = result;
                MAIN.post(() -> callback.onBaseSuccess(parsed));
            }
        });
    }
}
