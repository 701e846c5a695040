/*
 * Smaller script bridge for fortune pages that offers SecJob encryption and decryption, event
 * tracking and a pay-success hook.
 */
package com.rj.huangli.jsbridge;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rj.http.security.SecJob;
import com.rj.huangli.activity.WebViewActivity;
import com.rj.util.analytics.EventTracker;

public class FortuneJsInterface {
    private WebViewActivity activity;

    public FortuneJsInterface(WebViewActivity activity) {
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
    public void onAnalyzeEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            EventTracker.track(event);
        }
    }

    @JavascriptInterface
    public void notifyFortunePaySuccess() {
        // Payment success is announced as a broadcast with a fixed action instead of a direct
        // call, so any receiver registered for that action can refresh. Nothing happens if no
        // activity was given.
        if (activity != null) activity.sendBroadcast(new Intent("com.runji.calendar.action.refresh_fortune"));
    }
}
