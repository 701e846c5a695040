/*
 * Produces loaders typed to AdXy.AdItem by returning a FeedAd built from the same five arguments,
 * so Xy items are loaded through FeedAd.
 */
package app.ads.feed.factory

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.factory.FeedLoaderFactory
import app.ad.feed.loader2.FeedLoader
import app.ad.format.feed.FeedAd
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.AdXy

class XyAdFactory: FeedLoaderFactory<AdXy.AdItem> {

    override fun createLoader(adItem: AdStrategy.AdItem, adConfig: RjAdFeedConfig, listener: FeedLoader.LoaderListener?, reporter: AdEventCallback?, isShow: Boolean): FeedLoader<AdXy.AdItem> {
        return FeedAd(adItem, adConfig, listener, reporter, isShow)
    }
}
