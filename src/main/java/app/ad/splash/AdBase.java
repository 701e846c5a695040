/*
 * Base for splash ads. It holds the ad ID, extra data, listener and countdown that subclasses use,
 * and turns each ad event into one listener call tagged with the subclass's getAdType().
 * Subclasses implement show and call the report methods from their own callbacks and timers. The
 * two static helpers stand in for default arguments: a bit set in mask replaces that argument with
 * its default, and a non-null last argument throws.
 */
package app.ad.splash;

import app.ad.splash.listener.AdEventListener;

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
    public abstract int getAdType();

    /**
     * 展示广告。
     */
    public abstract void show(@NotNull Activity activity, @NotNull ViewGroup adLayout, @NotNull View logoUnionLayout,
                              int logoLayoutSize, @Nullable String adId, @Nullable String extra, int showSkip);

    /**
     * CallSuper makes overriding subclasses call this too, so the shared fields are cleared;
     * countdownSeconds keeps its value.
     */
    @CallSuper
    public void release() {
        this.adId = null;
        this.extra = null;
        this.listener = null;
    }

    /**
     * 上报广告关闭。
     */
    public final void notifyDismissed() {
        // Every report is dropped silently while no listener is set, for example after release.
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.onClose(this.getAdType());
    }

    /**
     * 上传广告显示时间。
     * @param second 时间（秒）。
     */
    public final void reportCountdown(int second) {
        // The countdown timers call this only with values not above countdownSeconds, which starts
        // at 5, so the reported seconds never rise.
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.onTick(this.getAdType(), second);
    }

    /**
     * 上报广告失败。
     * @param errCode 错误码。
     * @param errMsg 错误信息，为空时使用错误码对应的默认信息。
     */
    public final void notifyFailed(int errCode, @Nullable String errMsg) {
        AdEventListener listener = this.listener;
        if (listener != null) {
            boolean empty = errMsg == null || StringsKt.isBlank((CharSequence) errMsg);
            // A null or blank message such as "  " is replaced by the text looked up under errCode
            // in ErrorMessages.messages.
            listener.onFail(this.getAdType(), errCode, empty ? ErrorMessages.messages.get(errCode) : errMsg);
        }
    }

    /**
     * notifyFailed 函数的默认参数处理。
     */
    public static void reportFailDefault(
            AdBase ad,
            int errCode, // 错误码。
            String errMsg, // 错误信息。
            int mask,
            Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onBaseAdFail");
        } else {
            // Bit 2 of mask marks errMsg as omitted. For example, mask 2 with errMsg "x" still
            // sends null, which notifyFailed then replaces by the code's default text; mask 0
            // passes errMsg through.
            if ((mask & 2) != 0) {
                errMsg = null;
            }
            ad.notifyFailed(errCode, errMsg);
            return;
        }
    }

    /**
     * Expose, show and click send the stored adId and extra, which are null after release.
     */
    public final void reportExpose() {
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.onExposure(this.getAdType(), this.adId, this.extra);
    }

    public final void notifyPresent() {
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.onPresent(this.getAdType(), this.adId, this.extra);
    }

    public final void notifyClicked() {
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.onClick(this.getAdType(), this.adId, this.extra);
    }


    /**
     * 上报广告成功（onSuccess）的默认参数处理，错误码默认为 -1。
     */
    public static void reportFailWithCodeDefault(
            AdBase ad,
            int errCode, // 错误码。
            int mask, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onBaseAdLoad");
        } else {
            // Bit 1 of mask marks errCode as omitted and sets it to -1; with mask 0 the given code
            // reaches onSuccess.
            if ((mask & 1) != 0) {
                errCode = -1;
            }
            AdEventListener listener = ad.listener;
            if (listener != null)
                listener.onSuccess(ad.getAdType(), ad.adId, errCode, ad.extra);
            return;
        }
    }

    /**
     * 上报广告加载成功，不带错误码。
     */
    public final void notifyState() {
        // Passes mask 1, so the 0 is ignored and onSuccess receives -1 along with the stored adId
        // and extra.
        reportFailWithCodeDefault(this, 0, 1, null);
    }

    /**
     * 上报广告请求已发出。
     */
    public final void startTimer() {
        // Only reports the request to the listener; no timer is created here.
        AdEventListener listener = this.listener;
        if (listener != null)
            listener.onRequest(this.getAdType(), this.adId, this.extra);
    }
}
