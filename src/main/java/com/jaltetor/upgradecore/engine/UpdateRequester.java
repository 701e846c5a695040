package com.jaltetor.upgradecore.engine;

import android.content.Context;

import com.jaltetor.commonlib.http.HttpManager;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.manager.UpgradeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the upgrade server whether a newer version exists for this app.
 */
public final class UpdateRequester {

    /** The upgrade server's check address (a setting: the local server stand-in). */
    public static String url = "http://127.0.0.1/upgrade/check";

    /**
     * Without an UpgradeConfig, appkey and ext are left out of the request.
     */
    static void requestUpdate(Context context, boolean isManual, UpdateCallback callback) {
        UpgradeConfig config = UpgradeManager.getUpgradeConfig();
        Map<String, String> params = new HashMap<>();
        params.put("packname", context.getPackageName());
        // Sent as text, e.g. "105", and "0" when the version code cannot be read.
        params.put("version", String.valueOf(PackageUtil.getVersionCode()));
        // "" when no installed-package MD5 has been stored.
        params.put("md5", SPUtil.getValue("key_installed_apk_md5", ""));
        // "1" marks a check the user asked for.
        params.put("manual", isManual ? "1" : "0");
        if (config != null) {
            params.put("appkey", config.getAppkey());
            params.put("ext", config.getExt());
        }
        HttpManager.get(url, params, CommonResponse.class, new UpdateJsonCallback(callback));
    }
}
