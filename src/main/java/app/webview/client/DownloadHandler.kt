package app.webview.client

import android.webkit.DownloadListener
import app.ads.util.LinkOpener
import com.rj.adsdk.view.web.WebViewActivity

/**
 * A download link met in the SDK's web page goes to the SDK's own APK download (LinkOpener).
 */
class DownloadHandler(private val activity: WebViewActivity?) : DownloadListener {
    /**
     * Only the url is used; user agent, mime type and length are dropped.
     */
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        LinkOpener.openAdUrl(activity, url, null)
    }
}
