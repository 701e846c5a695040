/*
 * Adapts an OkHttp response body and its headers to the app's ResponseBody interface; reading,
 * streaming and closing go straight to the OkHttp body.
 */
package com.rj.http.wrap;

import com.app.http.ResponseBody;
import com.app.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;

public class ResponseBodyWrapper implements ResponseBody {
    private final okhttp3.ResponseBody body;
    private final Headers headers;

    public ResponseBodyWrapper(okhttp3.ResponseBody body, Headers headers) {
        this.body = body;
        this.headers = headers;
    }

    @Override
    public String string() throws IOException {
        return body.string();
    }

    @Override
    public InputStream byteStream() {
        return body.byteStream();
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(body);
    }

    /**
     * Each call makes a new HeadersWrapper, all of them over the same Headers object.
     */
    @Override
    public HeadersWrapper headers() {
        return new HeadersWrapper(headers);
    }
}
