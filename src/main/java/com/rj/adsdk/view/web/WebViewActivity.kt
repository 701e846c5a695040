/*
 * Shows a web page in a full-screen WebView, taking its URL from the "key_url" extra that
 * Launcher.start puts on the intent. onCreate inflates the layout, wires the back and close
 * buttons through RjAdLimitClickHelper, configures the WebView and passes this activity to its
 * download, chrome and client handlers. loadPage then switches between the loading, page and error
 * views, and onNewIntent repeats it for a new URL. The public members let other code update the
 * progress bar, visibility and error state.
 */
package com.rj.adsdk.view.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.util.AdUtils
import app.ads.util.ToastCompat
import app.webview.SafeActivity
import app.webview.client.ActivityWebViewClient
import app.webview.client.DownloadHandler
import app.webview.client.WebChromeHandler
import com.rj.adsdk.R
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import com.rj.adsdk.util.setClipToPadding
import com.rj.adsdk.util.setStatusBarMode
import com.rj.adsdk.util.setStatusBarTransparent
import com.rj.adsdk.view.ErrorView
import com.rj.adsdk.view.LoadingView
import kotlin.contracts.ExperimentalContracts

@OptIn(ExperimentalContracts::class)
class WebViewActivity : SafeActivity() {
    /**
     * Set to true just before loadPage calls loadUrl; nothing in this class sets it back to false.
     */
    var isLoadStarted: Boolean = false
    var url: String? = null
    var closeButton: View? = null
    private var titleView: TextView? = null
    var webView: WebView? = null
    private var progressBar: WebProgressBar? = null
    private var errorView: ErrorView? = null
    private var loadingView: LoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent(window)
        // If inflation throws, onCreate returns with every view field still null, so the null-safe
        // calls in the other methods do nothing and no page is loaded.
        if (runCatching { setContentView(R.layout.rjad_activity_webview) }.isFailure) {
            return
        }
        setStatusBarMode(window, true)
        setClipToPadding(window, findViewById(R.id.rjad_rl_title_bar))
        // The back arrow passes false, so it always closes the activity; only the close button
        // passes true.
        findViewById<View>(R.id.rjad_iv_back).setOnClickListener(RjAdLimitClickHelper(object : RjAdLimitClickListener {
            override fun onClick(view: View) {
                this@WebViewActivity.navigateBack(false)
            }
        }))
        closeButton = findViewById(R.id.rjad_ll_close)
        closeButton?.setOnClickListener(RjAdLimitClickHelper(object : RjAdLimitClickListener {
            override fun onClick(view: View) {
                this@WebViewActivity.navigateBack(true)
            }
        }))
        titleView = findViewById(R.id.rjad_tv_title)
        webView = findViewById(R.id.rjad_view_web)
        errorView = findViewById(R.id.rjad_view_error)
        loadingView = findViewById(R.id.rjad_view_loading)
        progressBar = findViewById(R.id.rjad_view_progress)
        // A missing extra leaves url null, and loadPage then returns without loading anything.
        url = intent?.getStringExtra("key_url")
        webView?.apply {
            settings?.apply {
                javaScriptEnabled = true
                builtInZoomControls = false
                displayZoomControls = false
                loadWithOverviewMode = true
                // Pages are always fetched fresh, while DOM storage and databases stay on (the app cache
                // setters are gone from API 33).
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
                databaseEnabled = true
                useWideViewPort = true
                allowFileAccess = true
            }
            // CookieManager is a process-wide singleton, so this setting also applies to other
            // WebViews in the app.
            CookieManager.getInstance().setAcceptCookie(true)
            isHorizontalScrollBarEnabled = false
            setDownloadListener(DownloadHandler(this@WebViewActivity))
            webChromeClient = WebChromeHandler(this@WebViewActivity)
            webViewClient = ActivityWebViewClient(this@WebViewActivity)
        }
        loadPage()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new URL replaces the stored one even if blank; in that case loadPage leaves the
        // current page as it is.
        url = intent.getStringExtra("key_url")
        loadPage()
    }

    private fun loadPage() {
        // The network check comes before the URL check, so offline always shows error type 1, even
        // when there is no URL.
        if (!AdUtils.isNetworkAvailable()) {
            this@WebViewActivity.setLoadingVisible(false)
            this@WebViewActivity.setWebViewVisible(false)
            this@WebViewActivity.showErrorView(true, 1)
            return
        }
        val u = url
        if (u.isNullOrBlank()) {
            return
        }
        setLoadingVisible(true)
        setWebViewVisible(false)
        showErrorView(false, 1)
        isLoadStarted = true
        webView?.loadUrl(u)
    }

    fun setWebViewVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the WebView's layout size while the loading view covers
        // it.
        webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun showErrorView(visible: Boolean, type: Int) {
        // A retry listener is attached on every call, including calls that hide the error view.
        errorView?.show(visible, type, object : RjAdLimitClickListener {
            override fun onClick(view: View) {
                if (!AdUtils.isNetworkAvailable()) {
                    this@WebViewActivity.setLoadingVisible(false)
                    this@WebViewActivity.setWebViewVisible(false)
                    this@WebViewActivity.showErrorView(true, 1)
                    ToastCompat.showToast("当前网络不可用，请检查网络设置")
                    return
                }
                webView?.apply {
                    // Inside apply, plain url is the WebView's current URL, so the activity's URL
                    // needs the qualified name. If the WebView has no URL yet, loading is shown
                    // and the stored URL is loaded. If it equals the stored URL, loading is shown
                    // and the page reloads. If it has navigated elsewhere, it reloads without
                    // changing the views.
                    if (url == null || url == this@WebViewActivity.url) {
                        setLoadingVisible(true)
                        setWebViewVisible(false)
                        showErrorView(false, 1)
                    }
                    if (url == null) {
                        loadUrl(this@WebViewActivity.url)
                    } else {
                        reload()
                    }
                }
            }
        })
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingView?.setVisibility(visible)
    }

    // When true and the page has history, go back in the page; otherwise close the activity.
    fun navigateBack(finish: Boolean) {
        if (finish && webView?.canGoBack() == true) {
            webView?.goBack()
            return
        }
        finish()
    }

    override fun onBackPressed() {
        // The system back key always closes the activity and does not step back through the page
        // history.
        navigateBack(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.visibility = View.GONE
            it.stopLoading()
            it.removeAllViews()
            it.destroy()
            webView = null
        }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    companion object Launcher {
        /**
         * A null context or blank URL starts nothing. FLAG_ACTIVITY_NEW_TASK lets a non-activity
         * context launch this screen, and runCatching swallows any exception from startActivity.
         */
        fun start(context: Context?, url: String?) {
            if (context == null || url.isNullOrBlank()) {
                return
            }
            runCatching {
                context.startActivity(Intent(context, WebViewActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("key_url", url))
            }
        }
    }

    fun updateProgress(progress: Float) {
        // WebProgressBar clamps the value to 0..100 and applies it once its width is known.
        progressBar?.setProgress(progress)
    }

    fun setProgressBarVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Does the same as the offline branch of loadPage, but with the caller's error type.
     */
    fun resetAndShowError(type: Int) {
        setLoadingVisible(false)
        setWebViewVisible(false)
        showErrorView(true, type)
    }
}
