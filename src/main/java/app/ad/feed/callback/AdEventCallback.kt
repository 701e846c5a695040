package app.ad.feed.callback

import android.view.View

/**
 * What a feed or interstitial ad reports back to its controller, keyed by ad source (code), ad id
 * (data) and the source's price/extra json (channel).
 */
interface AdEventCallback {
    /**
     * showAd hands over the view to display; the other calls report each step by source, ad id and
     * channel.
     */
    fun showAd(code: Int, data: String?, view: View, channel: String?)
    fun onLoadSuccess(code: Int, data: String?, result: Int, channel: String?)
    fun onRequest(code: Int, data: String?)
    fun onNoDataResult(boolean: Boolean)
    fun onExpose(code: Int, data: String?, channel: String?)
    fun onClick(code: Int, data: String?, channel: String?)
    fun onClose(code: Int, data: String?, channel: String?)
    fun onDownloadStart(code: Int, data: String?, channel: String?)
    fun onDownloadComplete(code: Int, data: String?, channel: String?)
    /**
     * A failure carries only the error code.
     */
    fun onAdFail(code: Int)
}
