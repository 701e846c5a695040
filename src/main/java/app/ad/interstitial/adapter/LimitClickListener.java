/*
 * Reports a close for the owning interstitial adapter each time the limited-click listener fires,
 * passing the adapter's position and ad ID. Nothing is reported while the adapter has no callback.
 */
package app.ad.interstitial.adapter;

import app.ad.feed.callback.AdEventCallback;

import android.view.View;

import com.rj.adsdk.util.limitclick.RjAdLimitClickListener;

public final class LimitClickListener implements RjAdLimitClickListener {

    public final CsjInterstitialAdapter owner;

    public LimitClickListener(CsjInterstitialAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        AdEventCallback adCallback = this.owner.getAdCallback();
        if (adCallback != null) {
            adCallback.onClose(this.owner.getPosition(), this.owner.getAdItem().getAdId(), null);
        }
    }
}
