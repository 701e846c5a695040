/*
 * Shows the page named by the "url" argument in a WebView, with a progress bar, a status view for
 * network errors and a floating ad. initView finds the views and calls loadContent, which shows
 * the no-network state when offline and otherwise configures the WebView and loads the page.
 * WebClient and ProgressChromeClient update the same progress bar and status view as pages load or
 * fail, and lifecycle hooks turn JavaScript off in onStop, back on in onResume, and tear the
 * WebView down in onDestroy.
 */
package com.zalritra.appfleet.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zalritra.appfleet.R
import com.zalritra.appfleet.ad.AdHelper
import com.zalritra.appfleet.util.NetworkUtils
import com.zalritra.appfleet.widget.MultipleStatusView
import java.util.Stack

open class BaseWebFragment : BaseSupportFragment() {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var webClient: WebClient? = null
    private var pageReady = false
    private var statusView: MultipleStatusView? = null
    private var adContainer: LinearLayout? = null
    private var url: String? = ""

    companion object

    override fun initView(rootView: View?) {
        url = arguments?.getString("url")
        pageReady = true

        webView = rootView?.findViewById(R.id.web_view)
        progressBar = rootView?.findViewById(R.id.progressBar) as ProgressBar?
        statusView = rootView?.findViewById(R.id.multipleStatusView)
        adContainer = rootView?.findViewById(R.id.ll_float_ad) as LinearLayout?
        loadContent()
    }

    private fun loadContent() {
        // When offline the WebView is never configured or loaded, so its clients stay unset.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            statusView?.showNoNetwork()
            return
        }
        statusView?.showContent()
        initWebSettings()
        // An empty or missing url skips loading but still shows the floating ad.
        if (!TextUtils.isEmpty(url)) {
            webView?.loadUrl(url)
        }
        AdHelper.showFloatAd(activity, adContainer)
    }

    private inner class WebClient : WebViewClient() {
        private var pendingError: Boolean = false
        private val history: Stack<String> = Stack<String>()

        /**
         * Switches to default caching for followed links, as the first load used no cache; the
         * link is loaded in this WebView only when there is no hit test result, otherwise default
         * handling decides.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val webSettings = view.settings
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            val hitTestResult: WebView.HitTestResult? = view.hitTestResult
            if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                view.loadUrl(url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            webView?.visibility = View.VISIBLE
            statusView?.showContent()
        }

        /**
         * Clears and hides the WebView and shows the no-network state; onPageStarted makes it
         * visible again on the next load.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            view.stopLoading()
            view.clearView()
            webView?.visibility = View.GONE
            statusView?.showNoNetwork()
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (pendingError) {
                pendingError = false
            }
            // A content height of 0 means nothing has rendered yet, so the progress bar stays
            // visible.
            if (webView?.contentHeight != 0) {
                progressBar?.visibility = View.GONE
            }
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // Every SSL error cancels the load instead of proceeding.
            handler.cancel()
        }
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        /**
         * Each update shows the bar at the new value and hides it at 100; for example 40 shows 40
         * percent, then 100 hides it.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar?.visibility = View.VISIBLE
            progressBar?.progress = newProgress
            if (newProgress == 100) {
                progressBar?.visibility = View.GONE
            }
        }
    }

    @SuppressLint("AddJavascriptInterface", "JavascriptInterface")
    private fun initWebSettings() {
        webView?.let {
            val settings = it.settings ?: return
            webClient = WebClient()
            settings.allowFileAccess = true
            settings.javaScriptEnabled = true
            settings.pluginState = WebSettings.PluginState.ON
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.domStorageEnabled = true
            settings.setAppCacheEnabled(true)
            settings.databaseEnabled = true
            // The first load bypasses the cache, and clearCache below also drops cached files;
            // shouldOverrideUrlLoading switches later navigation to default caching.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17 the fragment itself is exposed to page scripts under the name
                // appfleet.
                it.addJavascriptInterface(this@BaseWebFragment, "appfleet")
            }
            it.webViewClient = webClient
            it.webChromeClient = ProgressChromeClient()
            it.setBackgroundColor(Color.parseColor("#ffffff"))
            it.clearCache(true)
        }
    }

    override fun initData() {
        Log.e("BaseWebFragment", "fragmentresume")
    }

    override fun onStop() {
        super.onStop()
        webView?.let {
            val webSettings = it.settings
            webSettings?.javaScriptEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.let {
            val webSettings = it.settings
            webSettings?.javaScriptEnabled = true
        }
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before loading stops and it is destroyed, so the
        // view hierarchy does not keep a destroyed WebView.
        webView?.let {
            val parent = it.parent
            parent?.let {
                (it as ViewGroup).removeView(webView)
            }
            it?.stopLoading()
            val settings = it.settings
            settings?.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            it.destroy()
        }
        super.onDestroy()
    }

    /**
     * Returns true after stepping back in the page history when possible, and false otherwise,
     * including when there is no WebView.
     */
    override fun h(): Boolean {
        webView?.let {
            if (it.canGoBack()) {
                it.goBack()
                return true
            }
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_web
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
