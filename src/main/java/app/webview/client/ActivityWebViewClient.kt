/*
 * Drives a WebViewActivity's UI from WebView events. onPageStarted and onPageFinished move the
 * progress bar from 2 to 100 and swap loading for content. A main-URL error shows an error view.
 * Link taps are logged and passed to LinkOpener unless the network is down. After a load starts,
 * the next history update wipes earlier history.
 */
package app.webview.client

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ads.util.LinkOpener
import app.ads.util.StatisticLogger
import app.util.AdUtils
import com.rj.adsdk.view.web.WebViewActivity

class ActivityWebViewClient
/**
 * Instantiates a new web view client.
 *
 * @param activity the activity to notify in different events
 */(private val activity: WebViewActivity?) : WebViewClient() {
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // Clears history once per started load and then resets the flag, so back navigation cannot
        // go to pages from before that load.
        if (activity!!.isLoadStarted) {
            activity.webView?.clearHistory()
            activity!!.isLoadStarted = false
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!AdUtils.isActivityAlive(activity)) {
            return
        }
        if (activity!!.closeButton != null) {
            // The close button is shown only when there is a page to go back to.
            activity.closeButton?.setVisibility(if (activity.webView?.canGoBack() == true) View.VISIBLE else View.GONE)
        }
        activity?.updateProgress(100f)
        activity?.setProgressBarVisible(false)
        activity!!.setLoadingVisible(false)
        activity!!.setWebViewVisible(true)
        activity.showErrorView(false, 1)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Only a failure of the activity's main URL shows the error view; errors for other URLs
        // are ignored.
        if (failingUrl == activity!!.url) {
            activity?.resetAndShowError(2)
            activity?.setProgressBarVisible(false)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!AdUtils.isNetworkAvailable()) {
            // Returning true stops the WebView from loading the link while offline, after showing
            // error view 1.
            activity?.resetAndShowError(1)
            return true
        }
        // The event records the current page URL, not the link target.
        StatisticLogger.instance.logEvent("h5外跳-" + activity!!.webView?.getUrl())
        // The opener's result decides whether the WebView still loads the URL itself.
        return LinkOpener.openExternalApp(activity, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity?.updateProgress(2F)
        activity?.setProgressBarVisible(true)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
        // Pages whose certificate can't be verified are not loaded
        handler?.cancel()
    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request != null && request.getUrl() != null) {
            // Converts the request to its URL string so both overloads share one path; a null
            // request or URL returns false, letting the WebView load normally.
            return shouldOverrideUrlLoading(view, request.getUrl().toString())
        }
        return false
    }
}
