package com.jaltetor.commonlib.interfacz;

import com.jaltetor.commonlib.bean.UpgradeResponse;

/**
 * Result of an information-only update check (UpgradeManager.onlyCheckUpdate).
 */
public interface ICheckUpdateCallback {
    void onError(int code, String msg);

    void onSuccess(int code);

    void onResponse(UpgradeResponse response);
}
