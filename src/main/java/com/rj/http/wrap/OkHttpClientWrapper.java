/*
 * Sends ApiRequest objects through one OkHttp client, either blocking or enqueued with a callback,
 * and returns the body and headers wrapped in a ResponseBodyWrapper. buildRequest turns an
 * ApiRequest into an OkHttp Request: the kind chooses POST with a body from buildRequestBody, or
 * GET with the params appended to the URL. Headers are added only when isValidHeader accepts them.
 * The client is built once with a logging interceptor and a WrapperCookieJar, so cookies received
 * on one call are sent on later matching calls through the same instance.
 */
package com.rj.http.wrap;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.app.http.ApiRequest;
import com.app.http.ProxyClient;
import com.app.http.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientWrapper implements ProxyClient {
    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient httpClient;

    public OkHttpClientWrapper(boolean isLoggerEnabled) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies and NONE logs nothing; the interceptor is
        // added either way, and only its level changes.
        logging.setLevel(isLoggerEnabled
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);

        builder.cookieJar(new WrapperCookieJar());

        httpClient = builder.build();
    }

    @Override
    public ResponseBody execute(@NonNull ApiRequest request) throws IOException {
        Request okRequest = buildRequest(request);
        // The OkHttp Response itself is not kept; the returned wrapper holds its body, and closing
        // that wrapper is what releases the connection.
        okhttp3.Response response = httpClient.newCall(okRequest).execute();
        return new ResponseBodyWrapper(response.body(), response.headers());
    }

    @Override
    public void execute(@NonNull ApiRequest request,
                        @NonNull InnerResponseCallback value) {
        Request okRequest = buildRequest(request);
        httpClient.newCall(okRequest)
                .enqueue(createCallback(value));
    }

    @NonNull
    private Callback createCallback(@NonNull InnerResponseCallback responseCallback) {
        // OkHttp calls these methods on its dispatcher thread, not on the thread that enqueued the
        // request.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                InnerResponseCallback callback = responseCallback;
                if (callback != null)
                    callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InnerResponseCallback callback = responseCallback;
                if (callback != null)
                    callback.onResponse(new ResponseBodyWrapper(response.body(), response.headers()));
            }
        };
    }

    private Request buildRequest(@NonNull ApiRequest request) {
        Request.Builder builder = new Request.Builder();

        // 0 = POST, anything else = GET
        if (request.getKind() == 0) {
            RequestBody requestBody = buildRequestBody(request);
            builder.post(requestBody)
                    .url(request.getUrl());
        } else {
            builder.get().url(buildUrlWithParams(request));
        }

        // 添加请求头
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                if (entry == null)
                    continue;

                if (isValidHeader(entry.getKey(), entry.getValue())) {
                    // Removing before adding leaves one value per name. OkHttp compares header
                    // names without regard to case, so if the map holds both "Token" and "token",
                    // whichever is iterated last wins.
                    builder.removeHeader(entry.getKey())
                            .addHeader(entry.getKey(), entry.getValue());
                }
            }
        }

        return builder.build();
    }

    private RequestBody buildRequestBody(ApiRequest request) {
        // The getRetries value picks the body type: 0 gives a URL-encoded form of the params, 2
        // gives a JSON body, and any other value gives a multipart form with the params plus every
        // listed file.
        if (request.getRetries() == 0) {
            FormBody.Builder builder = new FormBody.Builder();
            if (request.getParams() != null) {
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    if (entry == null)
                        continue;

                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }

        // 2 = JSON body
        if (2 == request.getRetries()) {
            return RequestBody.create(JSON_MEDIA_TYPE, request.getTag());
        }


        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (request.getParams() != null) {
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                if (entry == null)
                    continue;

                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        if (request.getFiles() != null) {
            for (Map.Entry<String, List<File>> entry : request.getFiles().entrySet()) {
                if (entry == null || entry.getValue() == null)
                    continue;

                // Each file becomes its own part under the map key, so a key with three files adds
                // three parts with the same field name, each marked application/zip whatever the
                // file holds.
                for (File file : entry.getValue())
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/zip"), file));
            }
        }
        return builder.build();
    }

    /**
     * Appends params to any existing query. For example, "a?x=1" with {y=2,z=3} becomes
     * "a?x=1&y=2&z=3". Keys and values are URL-encoded, and getParams must not be null here.
     */
    protected String buildUrlWithParams(ApiRequest request) {
        String url = request.getUrl();
        // lastIndexOf finds any "?" already in the URL, so an existing query is kept and the new
        // params follow an "&". With an empty params map, the URL just gains a trailing "?" or
        // "&".
        int lastQueryIndex = url.lastIndexOf("?");

        StringBuilder sb = new StringBuilder(url);
        if (lastQueryIndex < 0) {
            sb.append('?');
        } else {
            sb.append('&');
        }

        final int size = request.getParams().size();
        int index = 0;
        for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
            sb.append(Uri.encode(entry.getKey()))
                    .append("=")
                    .append(Uri.encode(entry.getValue()));
            index++;
            // The "&" is written only between entries: with two params, the first is followed by
            // "&" and the loop stops after the second.
            if (index == size)
                break;
            else
                sb.append('&');
        }

        return sb.toString();
    }


    /**
     * Accepts only non-empty names and values made entirely of printable ASCII, codes 32 to 126.
     * For example, a value containing a tab (9) or a Chinese character is rejected, and that
     * header is skipped quietly instead of reaching OkHttp's addHeader, which throws on such
     * characters.
     */
    private boolean isValidHeader(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return false;

        int S = key.length();
        for (int i = 0; i < S; i++) {
            char ch = key.charAt(i);

            if (ch > 31 && ch < 127) {
                continue;
            } else {
                return false;
            }
        }

        S = value.length();
        for (int i = 0; i < S; i++) {
            char ch = value.charAt(i);

            if (ch > 31 && ch < 127) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

}
