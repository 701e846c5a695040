/*
 * Adapts the JSON HTTP callback to UpdateCallback. A parsed CommonResponse goes to onSuccess, a
 * null one becomes error 603, and HTTP errors pass through unchanged.
 */
package com.jaltetor.upgradecore.engine;

import com.jaltetor.commonlib.http.NormalJsonCallback;
import com.jaltetor.upgradecore.bean.CommonResponse;

final class UpdateJsonCallback extends NormalJsonCallback {

    private UpdateCallback callback;

    UpdateJsonCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onBaseSuccess(Object o) {
        CommonResponse response = (CommonResponse) o;
        if (response != null) {
            callback.onSuccess(response);
        } else {
            callback.onError(603, "升级配置错误");
        }
    }

    @Override
    public final void onError(int code, String errorMsg) {
        callback.onError(code, errorMsg);
    }
}
