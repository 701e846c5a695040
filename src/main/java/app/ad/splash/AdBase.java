package app.ad.splash;

import ad.state.AdEventListener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import app.report.ErrorMessages;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 广告类基类。
 */
public abstract class AdBase {

    /*
     * 广告 ID.
     */
    public String adId;
    /*
     * 附加数据。
     */
    @Nullable
    public String extra;
    /*
     * 广告上报接口。
     */
    public AdEventListener listener;

    /**
     * 倒计时秒。
     */
    public int countdownSeconds = 5;

    /**
     * 广告类型。
     */
    public abstract int getType();

    /**
     * 展示广告。
     */
    public abstract void show(@NotNull Activity activity, @NotNull ViewGroup adLayout, @NotNull View logoUnionLayout,
                              int logoLayoutSize, @Nullable String adId, @Nullable String extra, int showSkip);

    /**
     * Overrides must call super so the ID, extra and listener are cleared. countdownSeconds is not
     * reset.
     */
    @CallSuper
    public void reset() {
        this.adId = null;
        this.extra = null;
        this.listener = null;
    }

    /**
     * 上报广告加载。
     */
    public final void reportLoad() {
        // Every report is dropped silently while no listener is set, for example after reset.
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.reportLoad(this.getType());
    }

    /**
     * 上传广告显示时间。
     * @param second 时间（秒）。
     */
    public final void reportCountdown(int second) {
        // second is the rounded-up value from the countdown timers, never above countdownSeconds.
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.reportCountdown(this.getType(), second);
    }

    /**
     * 上报广告失败。
     * @param errCode 错误码。
     * @param errMsg 错误信息，为空时使用错误码对应的默认信息。
     */
    public final void reportFail(int errCode, @Nullable String errMsg) {
        AdEventListener listener = this.listener;
        if (listener != null) {
            // Blank text such as spaces counts as empty and falls back to the message mapped to
            // errCode.
            boolean empty = errMsg == null || StringsKt.isBlank((CharSequence) errMsg);
            listener.reportFail(this.getType(), errCode, empty ? ErrorMessages.messages.get(errCode) : errMsg);
        }
    }

    /**
     * reportFail 函数的默认参数处理。
     */
    public static void reportFailDefault(
            AdBase ad,
            int errCode, // 错误码。
            String errMsg, // 错误信息。
            int mask,
            Object obj) {
        // A non-null obj means a super call, which is rejected. Mask bit 2 means errMsg was
        // omitted, so it becomes null and the default message applies.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onBaseAdFail");
        } else {
            if ((mask & 2) != 0) {
                errMsg = null;
            }
            ad.reportFail(errCode, errMsg);
            return;
        }
    }

    /**
     * Expose, show and click send the stored adId and extra, which are null after reset.
     */
    public final void reportExpose() {
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.reportExpose(this.getType(), this.adId, this.extra);
    }

    public final void reportShow() {
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.reportShow(this.getType(), this.adId, this.extra);
    }

    public final void reportClick() {
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.reportClick(this.getType(), this.adId, this.extra);
    }


    /**
     * reportFailWithCode 的默认参数处理，错误码默认为 -1。
     */
    public static void reportFailWithCodeDefault(
            AdBase ad,
            int errCode, // 错误码。
            int mask, Object obj) {
        // A non-null obj is rejected as a super call. Mask bit 1 means errCode was omitted, so -1
        // is sent.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onBaseAdLoad");
        } else {
            if ((mask & 1) != 0) {
                errCode = -1;
            }
            // The stored adId and extra go straight to the listener, with no message lookup.
            AdEventListener listener = ad.listener;
            if (listener != null)
                listener.reportFailWithCode(ad.getType(), ad.adId, errCode, ad.extra);
            return;
        }
    }
}
