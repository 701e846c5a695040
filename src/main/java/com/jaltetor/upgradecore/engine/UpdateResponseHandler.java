/*
 * Adapts the requester's UpdateCallback to the public ICheckUpdateCallback used by
 * requestUpgradeInfo. Errors pass through unchanged. A response is accepted only with code 200,
 * 201 or 202; then onSuccess receives the code and onResponse receives the converted
 * UpgradeResponse, which is null if the response has no data. A null response maps to 603, and
 * other codes forward the server's code and message.
 */
package com.jaltetor.upgradecore.engine;

import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.upgradecore.bean.CommonResponse;

final class UpdateResponseHandler implements UpdateCallback {
    private UpdateEngine engine;
    private ICheckUpdateCallback callback;

    UpdateResponseHandler(UpdateEngine engine, ICheckUpdateCallback iCheckUpdateCallback) {
        this.engine =  engine;
        this.callback = iCheckUpdateCallback;
    }

    @Override
    public final void onError(int code, String msg) {
        if (this.callback != null) {
            this.callback.onError(code, msg);
        }
    }

    @Override
    public final void onSuccess(Object data) {
        // Assumes the requester delivers a CommonResponse; any other type throws
        // ClassCastException here.
        CommonResponse commonResponse = (CommonResponse) data;
        if (commonResponse == null) {
            if (this.callback != null) {
                this.callback.onError(603, "升级配置错误");
            }
        } else{
            if (commonResponse.getCode() == 200 || commonResponse.getCode() == 201 || commonResponse.getCode() == 202) {
                if (this.callback != null) {
                    this.callback.onSuccess(commonResponse.getCode());
                    this.callback.onResponse(engine.convertResponse(commonResponse.getData()));
                }
            } else if (this.callback != null) {
                this.callback.onError(commonResponse.getCode(), commonResponse.getMsg());
            }
        }
    }
}
