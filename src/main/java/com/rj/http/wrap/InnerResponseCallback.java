package com.rj.http.wrap;

import com.app.http.ResponseBody;

/**
 * What a ProxyClient reports back for an asynchronous request.
 */
public interface InnerResponseCallback {
    void onResponse(ResponseBody body);

    /**
     * Takes a Throwable, so errors as well as exceptions can arrive here.
     */
    void onFailure(Throwable error);
}
