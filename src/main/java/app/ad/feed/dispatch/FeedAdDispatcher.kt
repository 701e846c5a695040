/*
 * Turns the next entry of a strategy's ad list into a loader, using the factory registered for the
 * entry's source: 1 builds a TtFeedLoaderFactory loader and 2 a GdtFeedLoaderFactory one. The
 * caller must then call load on it.
 */
package app.ad.feed.dispatch

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.factory.FeedLoaderFactory
import app.ad.feed.factory.GdtFeedLoaderFactory
import app.ad.feed.factory.TtFeedLoaderFactory
import app.ad.feed.loader2.FeedLoader
import app.util.AdUtils
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy

//轮询
open class FeedAdDispatcher<T : AdStrategy>(
    var adStrategy: T
) {
    /**
     * This index only grows, so each loadAd call uses up one entry and repeated calls walk through
     * adList in order.
     */
    private var adIndex: Int = 0
    var providers: HashMap<Int, FeedLoaderFactory<*>> = hashMapOf(
        1 to TtFeedLoaderFactory(),
        2 to GdtFeedLoaderFactory()
    )
    /**
     * Passed to every loader as isShow, which switches it to its interstitial renderer.
     */
    var showMode: Boolean = false

    open fun loadAd(
        config: RjAdFeedConfig,
        listener: FeedLoader.LoaderListener?,
        adCallback: AdEventCallback?
    ): FeedLoader<*>? {
        return AdUtils.safeGet(adStrategy.adList, adIndex++)?.run {
            // unknown ad sources fall back to source 1
            if (!providers.containsKey(adSource)) {
                // This rewrites the shared strategy item itself. For example, an item with source
                // 5 becomes source 1 and gets a TtExpressFeedLoader.
                adSource = 1
            }
            providers[adSource]?.createLoader(
                this,
                config,
                listener,
                adCallback,
                showMode
            )
        }
    }
}
