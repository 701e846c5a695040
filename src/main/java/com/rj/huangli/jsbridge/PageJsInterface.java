/*
 * Script bridge for pages in WebViewActivity that exposes encrypted request payloads, the saved
 * user profile, analytics hooks and control over the back key. The profile is read from
 * UserInformationPrefs once in the constructor, so this instance does not see later edits. Back
 * handling is a round trip: the script sets the intercept flag, isNeedInterceptBack() lets the
 * host read it, and notifyBackPressed2() runs the page's notifyBackPressed(). The page then calls
 * notifyWebBack(), which clears the flag and has the activity go back or finish.
 */
package com.rj.huangli.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rj.http.security.SecJob;
import com.rj.huangli.activity.WebViewActivity;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.utils.DensityUtils;
import com.app.util.AppInfo;
import com.app.util.DeviceInfo;
import com.rj.util.analytics.EventTracker;

import org.json.JSONObject;

public class PageJsInterface {
    private WebViewActivity activity;
    private boolean needInterceptBack;
    private UserInformation userInfo;

    public PageJsInterface(WebViewActivity activity) {
        this.activity = activity;
        userInfo = UserInformationPrefs.getUserInformation(this.activity);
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
    public String getDeviceId() {
        // Unlike AppJsInterface.getDeviceId(), this returns the UUID encrypted.
        return SecJob.encryptString(DeviceInfo.getUuid());
    }

    /**
     * Builds the same common fields as AppJsInterface with the shared static token, and returns
     * null on any failure.
     */
    private static JSONObject buildCommonParams() {
        try {
            JSONObject common = new JSONObject();
            common.put("token", AppJsInterface.getToken());
            common.put("sdkInt", String.valueOf(DeviceInfo.getSdkInt()));
            common.put("channel", AppInfo.getAppKey());
            common.put("platform", "android");
            common.put("vn", AppInfo.getVersionName());
            common.put("vc", AppInfo.getVersionCode());
            common.put("bvn", AppInfo.getVersionName());
            common.put("bvc", AppInfo.getVersionCode());
            common.put("deviceId", DeviceInfo.getUuid());
            common.put("uid", DeviceInfo.getUid());
            common.put("swidth", DensityUtils.getWidth());
            common.put("sheight", DensityUtils.getHeight());
            common.put("send_time", System.currentTimeMillis() / 1000);
            return common;
        } catch (Throwable th) {
            return null;
        }
    }

    private static JSONObject buildOrderParams(String orderNo) {
        try {
            JSONObject common = new JSONObject();
            // orderNo is added only when it is non-empty, so getEncryptData() sends an extra
            // object that holds only send_time.
            if (!TextUtils.isEmpty(orderNo)) {
                common.put("orderNo", orderNo);
            }
            common.put("send_time", System.currentTimeMillis() / 1000);
            return common;
        } catch (Throwable th) {
            return null;
        }
    }

    @JavascriptInterface
    public String getEncryptData() {
        try {
            JSONObject json = new JSONObject();
            // The encrypted payload has the shape {"common":{...},"extra":{"send_time":...}}. A
            // null part is left out, and any exception returns null to the page.
            json.put("common", buildCommonParams());
            json.put("extra", buildOrderParams(null));
            return SecJob.encryptString(json.toString());
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Same as getEncryptData(), but extra also carries orderNo when one is given, for example
     * {"orderNo":"A1","send_time":1234}.
     */
    @JavascriptInterface
    public String getEncryptPayOrderData(String orderNo) {
        try {
            JSONObject json = new JSONObject();
            json.put("common", buildCommonParams());
            json.put("extra", buildOrderParams(orderNo));
            return SecJob.encryptString(json.toString());
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * 是否需要拦截back键发送消息给客户端
     *
     * @param value 1:需要，其他：不需要
     */
    @JavascriptInterface
    public void setNeedInterceptBack(int value) {
        // Only exactly 1 turns interception on; 0, 2 and -1 all turn it off.
        needInterceptBack = value == 1;
    }

    @JavascriptInterface
    public void notifyWebBack() {
        // The flag is cleared before navigating, so the next back press is handled normally unless
        // the page sets it again.
        resetInterceptBack();
        if (activity != null) {
            activity.goBackOrFinish();
        }
    }

    @JavascriptInterface
    public String getUserName() {
        // Each profile getter returns a fallback value when no profile was saved: null for
        // strings, -1 for numbers and false for the lunar flag.
        if (userInfo == null) {
            return null;
        } else {
            return userInfo.getName();
        }
    }

    @JavascriptInterface
    public String getUserGender() {
        if (userInfo == null) {
            return null;
        } else {
            return userInfo.getGender();
        }
    }

    @JavascriptInterface
    public int getUserBornYear() {
        if (userInfo == null) {
            return -1;
        } else {
            return userInfo.getBornYear();
        }
    }

    @JavascriptInterface
    public int getUserBornMonth() {
        if (userInfo == null) {
            return -1;
        } else {
            return userInfo.getBornMonth();
        }
    }

    @JavascriptInterface
    public int getUserBornDay() {
        if (userInfo == null) {
            return -1;
        } else {
            return userInfo.getBornDay();
        }
    }

    @JavascriptInterface
    public int getUserBornHour() {
        if (userInfo == null) {
            return -1;
        } else {
            // 出生时固定返回0
            return 0;
        }
    }

    @JavascriptInterface
    public int getUserBornMinute() {
        if (userInfo == null) {
            return -1;
        } else {
            // 出生分钟固定返回0
            return 0;
        }
    }

    @JavascriptInterface
    public boolean isUserLunarType() {
        if (userInfo == null) {
            return false;
        } else {
            return userInfo.isLunarType();
        }
    }

    @JavascriptInterface
    public void executeActionInClient(int action) {

    }

    @JavascriptInterface
    public void notifyPaySuccess() {
        // Stores the paid state through CommonConfigPrefs and touches no activity or UI.
        CommonConfigPrefs.INSTANCE.markUserPaid();
    }

    /**
     * This method is not exposed to script, so only Java callers can read the flag.
     */
    public boolean isNeedInterceptBack() {
        return needInterceptBack;
    }

    public void resetInterceptBack() {
        needInterceptBack = false;
    }

    public void notifyBackPressed2() {
        if (activity != null) {
            // Runs the page's global notifyBackPressed() function, and does nothing if no activity
            // was given.
            activity.runScript("javascript:notifyBackPressed()");
        }
    }
}
