// Stand-in for OkGo 3 (com.lzy.net:okgo, not served by Maven Central): a callback getting the
// answer body as text, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
