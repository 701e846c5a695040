/*
 * Builds a GdtFeedLoader for one ad entry, passing the item, config, listener, event callback and
 * show flag through unchanged.
 */
package app.ad.feed.factory

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.FeedLoader
import app.ad.feed.loader2.GdtFeedLoader
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy

class GdtFeedLoaderFactory : FeedLoaderFactory<NativeUnifiedADData> {
    override fun createLoader(
        adItem: AdStrategy.AdItem,
        adConfig: RjAdFeedConfig,
        listener: FeedLoader.LoaderListener?,
        adCallback: AdEventCallback?,
        isShow: Boolean
    ): FeedLoader<NativeUnifiedADData> {
        // The loader comes back idle, because nothing in its construction starts a request; the
        // caller has to call load.
        return GdtFeedLoader(
            adItem,
            adConfig,
            listener,
            adCallback,
            isShow
        )
    }
}
