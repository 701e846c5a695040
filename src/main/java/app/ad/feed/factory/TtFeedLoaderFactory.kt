/*
 * Builds a TtExpressFeedLoader for one ad entry and hands over every argument unchanged.
 */
package app.ad.feed.factory

import app.ad.feed.callback.AdEventCallback
import android.view.View
import app.ad.feed.loader2.FeedLoader
import app.ad.feed.loader2.TtExpressFeedLoader
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy

class TtFeedLoaderFactory : FeedLoaderFactory<View> {
    override fun createLoader(
        adItem: AdStrategy.AdItem,
        adConfig: RjAdFeedConfig,
        listener: FeedLoader.LoaderListener?,
        adCallback: AdEventCallback?,
        isShow: Boolean
    ): FeedLoader<View> {
        // The loader comes back idle, because nothing in its construction starts a request; the
        // caller has to call load.
        return TtExpressFeedLoader(
            adItem,
            adConfig,
            listener,
            adCallback,
            isShow
        )
    }
}
