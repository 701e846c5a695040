/*
 * Handles a self-hosted interstitial view being attached to a window. Each attach queues a
 * background task that records one more display, then reports an exposure with the owner's
 * position and ad ID. Detaching does nothing.
 */
package app.ad.interstitial.adapter;

import app.ad.feed.callback.AdEventCallback;

import android.view.View;

import app.ad.format.feed.PrivateAdLoader;
import app.ad.format.feed.PrivateAdRecordTask;
import app.ads.util.task.ThreadPool2;

import com.rj.adsdk.entity.RjAdPrivate;

import org.jetbrains.annotations.Nullable;

public final class PrivateAttachListener implements View.OnAttachStateChangeListener {

    public final PrivateInterstitialView owner;

    public final RjAdPrivate ad;

    public PrivateAttachListener(PrivateInterstitialView owner, RjAdPrivate ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void onViewAttachedToWindow(@Nullable View v) {
        RjAdPrivate ad = this.ad;
        if (ad != null) {
            // 在后台记录显示次数。
            PrivateAdRecordTask task = new PrivateAdRecordTask(ad);
            // Runs on the shared executor so the attach callback is not held up by the database
            // write; re-attaching the same view records again.
            ThreadPool2.executor.execute(task);
        }

        AdEventCallback adCallback = this.owner.getAdCallback();
        if (adCallback != null)
            adCallback.onExpose(this.owner.getPosition(), this.owner.getAdItem().getAdId(), null);

    }

    @Override
    public void onViewDetachedFromWindow(@Nullable View v) {
    }
}
