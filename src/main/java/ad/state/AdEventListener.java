package ad.state;

import org.jetbrains.annotations.Nullable;

/**
 * 广告状态的接口。
 */
public interface AdEventListener {

    // 上报广告成功。
    void reportSuccess(int type, @Nullable String adId, @Nullable String extra);

    // 上报广告加载。
    void reportLoad(int type);

    // 上传广告显示时间。
    void reportCountdown(int type, int countdown);

    // 上报广告失败。
    void reportFail(int type, int code, @Nullable String message);

    // 上报广告失败带错误码。
    void reportFailWithCode(int type, @Nullable String adId, int code, @Nullable String extra);

    /**
     * AdBase passes getType() as type, with its stored adId and extra, which may be null.
     */
    void reportClick(int type, @Nullable String adId, @Nullable String extra);

    void reportClose(int type, @Nullable String adId, @Nullable String extra);

    void reportShow(int type, @Nullable String adId, @Nullable String extra);

    void reportDislike(int type, @Nullable String adId, @Nullable String extra);

    void reportExpose(int type, @Nullable String adId, @Nullable String extra);

    /**
     * A timeout carries no type, ID or extra.
     */
    void onTimeout();
}
