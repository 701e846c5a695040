/*
 * Supplies PrivateAdLoader to callers of FeedLoaderFactory, passing all five arguments through
 * unchanged, so they get a loader typed to RjAdPrivate that reads locally cached private ads.
 */
package app.ads.feed.factory

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.factory.FeedLoaderFactory
import app.ad.feed.loader2.FeedLoader
import app.ad.format.feed.PrivateAdLoader
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.RjAdPrivate

class PrivateAdFactory: FeedLoaderFactory<RjAdPrivate> {

    override fun createLoader(adItem: AdStrategy.AdItem, adConfig: RjAdFeedConfig, listener: FeedLoader.LoaderListener?, reporter: AdEventCallback?, isShow: Boolean): FeedLoader<RjAdPrivate> {
        return PrivateAdLoader(adItem, adConfig, listener, reporter, isShow)
    }
}
