/*
 * Sends the impression tracking requests for an interstitial snippet when its view is attached,
 * then reports the exposure. The exposure carries price data built from the snippet. Each attach
 * repeats both steps, and detaching does nothing.
 */
package app.ad.interstitial.adapter;

import app.ad.feed.callback.AdEventCallback;

import android.view.View;

import app.ad.format.feed.HytechAdLoader;
import ad.tracking.StrategyRequest;
import app.net.api.ApiService;

import com.rj.adsdk.entity.AdHytech;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class SnippetAttachListener implements View.OnAttachStateChangeListener {

    public final NormalInterstitialAdapter owner;

    public final AdHytech.BaseSnippet snippet;

    public SnippetAttachListener(NormalInterstitialAdapter owner, AdHytech.BaseSnippet snippet) {
        this.owner = owner;
        this.snippet = snippet;
    }

    @Override
    public void onViewAttachedToWindow(@Nullable View v) {
        List<String> impList = snippet.getImp();
        if (impList != null && !impList.isEmpty()) {
            for (String it : impList) {
                if (it != null)
                    ApiService.Companion.getInstance().getApi().fetchConfig(it).enqueue(new StrategyRequest());
            }
        }

        AdEventCallback adCallback = this.owner.getAdCallback();
        if (adCallback != null)
            adCallback.onExpose(this.owner.getPosition(), this.owner.getAdItem().getAdId(), HytechAdLoader.toPriceJson(snippet));
    }

    @Override
    public void onViewDetachedFromWindow(@Nullable View v) {
    }
}
