/*
 * Abstracts a response: the body as text or as a stream, closing it, and its headers.
 */
package com.app.http;

import com.rj.http.wrap.HeadersWrapper;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseBody {
    String string() throws IOException;

    InputStream byteStream();

    void close();

    HeadersWrapper headers();
}
