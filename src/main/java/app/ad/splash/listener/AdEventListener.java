/*
 * Receives splash ad events, each tagged with the ad type. AdBase calls onRequest, onClose,
 * onTick, onFail, onSuccess, onClick, onPresent and onExposure; the two download methods and
 * onTimeout are never called from AdBase.
 */
package app.ad.splash.listener;

import org.jetbrains.annotations.Nullable;

/**
 * 广告状态的接口。
 */
public interface AdEventListener {

    // 上报广告请求。
    void onRequest(int type, @Nullable String adId, @Nullable String extra);

    // 上报广告关闭。
    void onClose(int type);

    // 上传广告显示时间。
    void onTick(int type, int countdown);

    // 上报广告失败带错误码。
    void onFail(int type, int code, @Nullable String message);

    // 上报广告成功，错误码 -1 时不带。
    void onSuccess(int type, @Nullable String adId, int code, @Nullable String extra);

    void onClick(int type, @Nullable String adId, @Nullable String extra);

    void onDownloadStart(int type, @Nullable String adId, @Nullable String extra);

    void onPresent(int type, @Nullable String adId, @Nullable String extra);

    void onDownloadFinish(int type, @Nullable String adId, @Nullable String extra);

    void onExposure(int type, @Nullable String adId, @Nullable String extra);

    void onTimeout();
}
