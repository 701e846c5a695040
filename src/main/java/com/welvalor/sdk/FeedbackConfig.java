package com.welvalor.sdk;

import android.text.TextUtils;

/**
 * The feedback SDK's account with the feedback server (app id, encryption key) and the app's
 * install data sent along. Nothing in this app sets it up, so it stays invalid and FeedbackApi
 * answers every request with an error.
 */
public class FeedbackConfig {
    /**
     * Created eagerly; every caller shares this one instance and its fields.
     */
    private static final FeedbackConfig INSTANCE = new FeedbackConfig();

    private String appId;
    private String passId;
    private String encryptKey;
    private String channel;
    private String deviceId;
    /**
     * The three times stay 0 while unset.
     */
    private long thisVersionFirstStartTime;
    private long firstInstallTime;
    private long lastUpdateTime;

    public static FeedbackConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Only app id and key are required. TextUtils.isEmpty treats null and "" alike, so an unset
     * field fails the check; passId and channel are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(encryptKey);
    }

    public String getAppId() {
        return appId;
    }

    public String getPassId() {
        return passId;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getThisVersionFirstStartTime() {
        return thisVersionFirstStartTime;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
