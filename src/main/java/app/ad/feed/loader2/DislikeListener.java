/*
 * Dislike callback for an express feed ad: only choosing a dislike option has an effect, and it
 * reports a close for the holding loader; show, cancel and refuse do nothing.
 */
package app.ad.feed.loader2;

import com.bytedance.sdk.openadsdk.TTAdDislike;

import org.jetbrains.annotations.Nullable;

/**
 * Class: TTFeedExpress Dislike 的监听。
 */
public final class DislikeListener implements TTAdDislike.DislikeInteractionCallback {

    public final TtExpressFeedLoader holder;

    public DislikeListener(TtExpressFeedLoader holder) {
        this.holder = holder;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onSelected(int i, @Nullable String s) {
        // The position is fixed at 1, and nothing is reported while the loader has no reporter.
        if (this.holder.getReporter() != null)
            this.holder.getReporter().onClose(1, this.holder.getAdItem().getAdId(), null);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRefuse() {

    }

}
