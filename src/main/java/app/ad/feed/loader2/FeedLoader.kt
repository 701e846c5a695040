/*
 * Contract for the feed loaders: load starts a request, the host forwards lifecycle calls, and
 * results reach a LoaderListener by source, ad id and code.
 */
package app.ad.feed.loader2

import android.view.View

interface FeedLoader<out DATA> {
    fun release()
    fun load(extra: String? = null)
    fun getAdSource(): Int
    fun onResume()
    fun onPause()
    fun isExpired(): Boolean

    interface LoaderListener {
        fun onLoaded(adSource: Int, adId: String?, renderedView: View?, ecpmInfo: String?)
        fun onLoadFailed(adSource: Int, adId: String?, code: Int, msg: String?)
        fun onRenderFailed(adSource: Int, adId: String?, code: Int, msg: String?)
    }
}
