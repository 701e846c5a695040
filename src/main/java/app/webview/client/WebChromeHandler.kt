package app.webview.client

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.rj.adsdk.view.web.WebViewActivity

/**
 * Feeds the page's load progress to the SDK web page's progress bar.
 */
class WebChromeHandler(private val activity: WebViewActivity?) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Progress runs 0 to 100 and is passed on as a float; a null activity drops it.
        activity?.updateProgress(newProgress.toFloat())
    }
}
