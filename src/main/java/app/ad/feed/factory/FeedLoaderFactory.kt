package app.ad.feed.factory

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.FeedLoader
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy

/** Makes the loader for one strategy item of one ad source. */
interface FeedLoaderFactory<DATA> {
    /**
     * isShow is passed on to the loader; the listener and callback may be null.
     */
    fun createLoader(
        adItem: AdStrategy.AdItem,
        adConfig: RjAdFeedConfig,
        listener: FeedLoader.LoaderListener?,
        adCallback: AdEventCallback?,
        isShow: Boolean
    ): FeedLoader<DATA>
}
