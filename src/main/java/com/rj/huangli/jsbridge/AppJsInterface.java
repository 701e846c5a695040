/*
 * Bridge object whose @JavascriptInterface methods can be called from page script in a WebView. It
 * encrypts and decrypts strings through SecJob, builds an encrypted payload of device and app
 * fields plus JSON supplied by the caller, reports analytics events, and returns app and
 * order-source info as JSON strings. getToken() is public and static so other bridges reuse the
 * same token.
 */
package com.rj.huangli.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rj.http.security.SecJob;
import com.rj.huangli.activity.WebViewActivity;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.Md5Utils;
import com.app.util.AppInfo;
import com.app.util.DeviceInfo;
import com.rj.util.analytics.EventTracker;

import org.json.JSONObject;

public class AppJsInterface {
    private WebViewActivity activity;

    public AppJsInterface(WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String encryptString(String data) {
        return SecJob.encryptString(data);
    }

    @JavascriptInterface
    public String decryptString(String data) {
        return SecJob.decryptString(data);
    }

    @JavascriptInterface
    public String encryptStringWithExtra(String sourceJson) {
        // Any parse or encryption failure is caught and the script gets null. For example, a
        // sourceJson of "[1]" is not an object, so the JSONObject constructor throws.
        try {
            JSONObject extra = new JSONObject();
            // Null or empty input gives an empty extra object instead of an error.
            if (!TextUtils.isEmpty(sourceJson)) {
                extra = new JSONObject(sourceJson);
            }

            JSONObject common = buildCommonParams();

            JSONObject json = new JSONObject();
            // If buildCommonParams() failed it returns null, and putting a null value leaves the
            // common key out instead of stopping the call.
            json.put("common", common);
            json.put("extra", extra);
            return SecJob.encryptString(json.toString());
        } catch (Throwable th) {
            return null;
        }
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceInfo.getUuid();
    }

    private static JSONObject buildCommonParams() {
        try {
            JSONObject common = new JSONObject();
            common.put("token", getToken());
            common.put("sdkInt", String.valueOf(DeviceInfo.getSdkInt()));
            common.put("channel", AppInfo.getAppKey());
            common.put("platform", "android");
            // vn and bvn get the same version name, and vc and bvc get the same version code.
            common.put("vn", AppInfo.getVersionName());
            common.put("vc", AppInfo.getVersionCode());
            common.put("bvn", AppInfo.getVersionName());
            common.put("bvc", AppInfo.getVersionCode());
            common.put("deviceId", DeviceInfo.getUuid());
            common.put("uid", DeviceInfo.getUid());
            common.put("swidth", DensityUtils.getWidth());
            common.put("sheight", DensityUtils.getHeight());
            // send_time is in whole seconds, so 1234567 ms becomes 1234.
            common.put("send_time", System.currentTimeMillis() / 1000);
            return common;
        } catch (Throwable th) {
            return null;
        }
    }

    @JavascriptInterface
    public void onAnalyzeEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            EventTracker.track(event);
        }
    }
    @JavascriptInterface
    public void onAnalyzeUmengEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            EventTracker.trackEvent(event);
        }
    }
    @JavascriptInterface
    public String getAppInfo() {
        // A field that cannot be added is skipped, so the result is at least "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", AppInfo.getVersionCode());
            jsonObject.put("packageName", CalendarApplication.getInstance().getPackageName());
        } catch (Throwable ignored) {
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String getOrderSource() {
        String orderSource = "";
        // With no activity, or with an empty source, the result is {"source":""}.
        if (activity != null && !TextUtils.isEmpty(activity.getSourceFrom())) {
            orderSource = activity.getSourceFrom();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", orderSource);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    public static String getToken() {
        // Passes a fixed seed string to Md5Utils and returns its result; PageJsInterface uses this
        // same token.
        return Md5Utils.md5String("TOKEN_SEED_PLACEHOLDER");
    }
}
