/*
 * Contract for one HTTP request: bind an ApiRequest with initialize, then run it blocking with
 * execute or asynchronously with enqueue; it also exposes the URL and the flattened params.
 */
package com.app.http;

import androidx.annotation.NonNull;

import com.rj.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public interface Call<T> {
    Call<T> initialize(ApiRequest request);

    T execute() throws IOException, ConvertException;

    void enqueue(@NonNull Callback<T> callback);

    String getUrl();

    /**
     * 返回请求参数（一维表）
     *
     * @return 请求参数
     */
    Map<String, String> getRequestParams();
}
