/*
 * Transport used by ProxyCall: a blocking execute returns the raw body, and the callback form
 * reports either the body or the failure.
 */
package com.app.http;

import androidx.annotation.NonNull;

import com.rj.http.wrap.InnerResponseCallback;

import java.io.IOException;

public interface ProxyClient {

    ResponseBody execute(@NonNull ApiRequest request) throws IOException;

    void execute(@NonNull ApiRequest request, @NonNull InnerResponseCallback callback);
}
