// Stand-in for OkGo 3 (com.lzy.net:okgo, not served by Maven Central): a POST of form fields (or
// multipart when a file is added), run by okhttp3; the answer goes to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    /**
     * isReplace is ignored and a repeated key always replaces, whereas OkGo appends the extra
     * value when it is false.
     */
    public PostRequest<T> params(String key, String value, boolean... isReplace) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    private RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), e.getValue()));
        }
        return multipart.build();
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).post(body()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.onError(new Response<String>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String text = response.body() == null ? null : response.body().string();
                final int code = response.code();
                response.close();
                main.post(() -> {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(new Response<>(text, null));
                    } else {
                        callback.onError(new Response<String>(text, new IOException("HTTP " + code)));
                    }
                });
            }
        });
    }
}
