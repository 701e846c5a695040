/*
 * Sends each download a WebView starts to DownloadHelper, through one shared listener object.
 */
package com.rj.huangli.activity

import android.webkit.DownloadListener

import com.rj.huangli.download.DownloadHelper

internal object  WebViewDownloadHandler : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // Only the URL is passed on; user agent, content disposition, MIME type and length are
        // dropped.
        DownloadHelper.download(url, null, true)
    }
}
