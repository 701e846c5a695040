/*
 * Collects app and device descriptors plus current times into a flat string map and serializes it
 * to one JSON string. ProxyCall embeds that string as commonParamJson in the requests it wraps as
 * extraParamJson.
 */
package com.app.http;

import android.text.TextUtils;

import com.app.util.AppInfo;
import com.app.util.DeviceInfo;
import com.app.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static String build() {
        final Map<String, String> params = new HashMap<>();
        params.put("appVerName", AppInfo.getVersionName());
        params.put("appVerCode", String.valueOf(AppInfo.getVersionCode()));
        params.put("packageName", AppInfo.getChannel());
        params.put("channel", AppInfo.getAppKey());
        params.put("osPlatform", "android");
        params.put("osVerName", DeviceInfo.getOsVersion());
        params.put("osVerCode", String.valueOf(DeviceInfo.getSdkInt()));
        params.put("deviceId", DeviceInfo.getUuid());
        params.put("uid", DeviceInfo.getUid());
        params.put("oaid", AppInfo.getSubChannel());
        params.put("imei", DeviceInfo.getImei());
        params.put("mac", DeviceInfo.getMac());
        params.put("imsi", DeviceInfo.getImsi());
        params.put("androidId", DeviceInfo.getAndroidId());
        params.put("brand", DeviceInfo.getBrand());
        params.put("model", DeviceInfo.getModel());
        params.put("resolution", DeviceInfo.getResolution());
        params.put("netType", DeviceInfo.getNetworkType());
        params.put("iccid", DeviceInfo.getIccid());
        // Times are sent in whole seconds because the millisecond values are divided by 1000, so
        // 1234567 ms becomes 1234.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("thisVersionFirstStartTime", String.valueOf(AppInfo.getStartTime() / 1000));
        params.put("firstInstallTime", String.valueOf(AppInfo.getFirstInstallTime() / 1000));
        params.put("lastUpdateTime", String.valueOf(AppInfo.getLastUpdateTime() / 1000));
        String userAgent = null;
        // Reading the system property may throw, for example a SecurityException. Any failure
        // leaves userAgent null, and the key is then left out.
        try {
            userAgent = System.getProperty("http.agent");
        } catch (Throwable e) {
        }
        // userAgent is added only when it is non-null and non-empty, so the JSON may lack that key
        // entirely.
        if (!TextUtils.isEmpty(userAgent)) {
            params.put("userAgent", userAgent);
        }
        return JsonUtils.toJson(params);
    }
}
