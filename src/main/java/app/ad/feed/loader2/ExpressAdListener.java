/*
 * Turns the SDK's interaction and render callbacks for one express feed ad into reports on the
 * holding loader. Clicks and shows go to its reporter, when one is set, at fixed position 1.
 * Render results go to the loader's success or failure path.
 */
package app.ad.feed.loader2;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.jetbrains.annotations.Nullable;

/**
 * Class: TTFeedExpress 的渲染监听。
 */
public final class ExpressAdListener implements TTNativeExpressAd.ExpressAdInteractionListener {

    public final TtExpressFeedLoader holder;

    public ExpressAdListener(TtExpressFeedLoader holder) {
        this.holder = holder;
    }

    @Override
    public void onAdClicked(@Nullable View view, int type) {
        if (holder.getReporter() != null)
            holder.getReporter().onClick(1, holder.getAdItem().getAdId(), null);
    }

    @Override
    public void onAdShow(@Nullable View view, int type) {
        if (holder.getReporter() != null)
            holder.getReporter().onExpose(1, holder.getAdItem().getAdId(), null);
    }

    @Override
    public void onRenderFail(@Nullable View view, @Nullable String msg, int code) {
        // The SDK message is dropped; only the numeric code goes along, as text, under failure
        // code 103.
        holder.notifyFailed(103, String.valueOf(code));
    }

    @Override
    public void onRenderSuccess(@Nullable View view, float width, float height) {
        // A successful render without a view is still treated as failure 103, since there is
        // nothing to display.
        if (view != null) {
            holder.notifySuccess(view, null, null);
        } else {
            holder.notifyFailed(103, null);
        }
    }
}
