/*
 * Supplies HytechAdLoader to callers of FeedLoaderFactory, passing the ad item, config, listener,
 * reporter and show flag through unchanged, so they get a loader typed to AdHytech.BaseSnippet.
 */
package app.ads.feed.factory

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.factory.FeedLoaderFactory
import app.ad.feed.loader2.FeedLoader
import app.ad.format.feed.HytechAdLoader
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.entity.AdStrategy

class HytechAdFactory: FeedLoaderFactory<AdHytech.BaseSnippet> {

    override fun createLoader(adItem: AdStrategy.AdItem, adConfig: RjAdFeedConfig, listener: FeedLoader.LoaderListener?, reporter: AdEventCallback?, isShow: Boolean): FeedLoader<AdHytech.BaseSnippet> {
        return HytechAdLoader(adItem, adConfig, listener, reporter, isShow)
    }
}
