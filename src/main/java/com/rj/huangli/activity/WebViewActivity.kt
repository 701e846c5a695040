/*
 * Hosts a full-screen WebView page whose URL and title arrive as intent extras, either through the
 * start helper or through a later onNewIntent. Each intent goes through parseIntent, which also
 * restyles the title bar from the URL's query, and then loadContent shows the loading overlay and
 * loads the page. onCreate also runs initWebView once to set up settings, clients, cookies and
 * JavaScript bridges. The WebView clients switch between three overlay states (loading, web
 * content, error) through showLoading, showWebView and showError, and mainPageError keeps the
 * error visible once the start URL has failed. Page code can steer back navigation, the title,
 * header alpha and close-button visibility through the public methods and the page bridge.
 */
package com.rj.huangli.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import com.rj.adsdk.view.ErrorView
import com.rj.adsdk.view.LoadingView
import com.rj.adsdk.view.web.WebProgressBar
import com.rj.http.security.SecJob
import com.rj.huangli.R
import com.rj.huangli.app.CalendarBaseActivity
import com.rj.huangli.jsbridge.AppJsInterface
import com.rj.huangli.jsbridge.FortuneJsInterface
import com.rj.huangli.jsbridge.PageJsInterface
import com.rj.huangli.utils.ActivityUtils
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.utils.LinkOpener
import com.rj.huangli.utils.isNetworkAvailable
import com.rj.huangli.utils.OnLimitClickListener
import com.rj.huangli.utils.ThrottledClickListener
import com.rj.huangli.web.OpenBridge
import com.rj.huangli.web.WebBridgeManager
import com.app.util.AppInfo
import com.app.util.DeviceInfo
import com.app.util.ToastUtils
import com.rj.util.thread.ThreadUtils

import java.net.URL

import kotlin.contracts.ExperimentalContracts

import org.json.JSONObject

class WebViewActivity : CalendarBaseActivity() {

    companion object {
        /**
         * Does nothing when there is no context or the URL is null or empty. The extra keys
         * written here are the same keys parseIntent reads back.
         */
        fun start(context: Context?, title: String?, url: String?, sourceFrom: String?) {
            if (context == null || TextUtils.isEmpty(url)) {
                return
            }
            CalendarUtil.startActivityWithExtras(
                context, WebViewActivity::class.java, hashMapOf(
                    "webview_title" to title,
                    "webview_url" to url,
                    "sourceFrom" to sourceFrom
                )
            )
        }
    }

    // 头部文件
    private var titleBar: View? = null
    private var backButton: ImageView? = null
    private var closeLayout: View? = null
    private var closeDivider: View? = null
    private var closeButton: ImageView? = null
    private var titleText: TextView? = null

    // webview
    private var webLayout: View? = null
    private var webView: WebView? = null
    private var progressBar: WebProgressBar? = null

    // loading内容
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null

    // activity参数
    private var url: String? = null
    private var data: String? = null
    private var title: String? = null
    /**
     * Set by loadContent before each loadUrl. The next history update then wipes earlier entries,
     * so the newly loaded URL becomes the root of the back stack.
     */
    private var historyClearPending = false
    /**
     * Set only when the start URL itself fails. While it is true, the progress and finish
     * callbacks do not swap the error overlay for the web content.
     */
    private var mainPageError = false
    var sourceFrom: String? = null
    private var immersiveTitle = false

    // Bridge
    private var payBridge: FortuneJsInterface? = null
    private var lightBridge: PageJsInterface? = null
    private var commonBridge: AppJsInterface? = null

    @ExperimentalContracts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置布局
        setupWindow()
        // If inflation throws, onCreate returns before any view lookup. Every view field stays
        // null, so later calls made through ?. do nothing.
        try {
            setContentView(R.layout.activity_webview)
        } catch (ignored: Throwable) {
            return
        }

        titleBar = findViewById(R.id.activity_title_bar)
        setClipPaddingView(titleBar)

        backButton = findViewById(R.id.iv_back)
        // The back arrow is treated like the system back key, so the page bridge may intercept it
        // and WebView history is followed.
        backButton?.setOnClickListener(ThrottledClickListener(object : OnLimitClickListener {
            override fun onClick(view: View) {
                goBackOrExit(true)
            }
        }))

        closeLayout = findViewById(R.id.ll_close)
        // The close control passes false, which skips the bridge check and the history check and
        // finishes the activity directly.
        closeLayout?.setOnClickListener(ThrottledClickListener(object : OnLimitClickListener {
            override fun onClick(view: View) {
                goBackOrExit(false)
            }
        }))
        closeDivider = findViewById(R.id.view_close_divider)
        closeButton = findViewById(R.id.iv_close)
        titleText = findViewById(R.id.tv_title)

        // 设置webview
        webLayout = findViewById(R.id.web_layout)
        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progress_bar)

        // Loading布局
        errorView = findViewById(R.id.view_error)
        loadingView = findViewById(R.id.view_loading)

        // 解析数据并加载
        parseIntent(intent)
        initWebView()
        loadContent()
    }

    /**
     * Reuses the existing WebView and its bridges. Only the extras are re-read and the page is
     * reloaded; initWebView does not run again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // 初始化数据
        parseIntent(intent)

        // 加载数据
        loadContent()
    }

    private fun parseIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        url = intent.getStringExtra("webview_url")
        // Styling is applied as soon as the URL is known, so the title bar matches the requested
        // page before it starts loading.
        applyStyle(url)
        data = intent.getStringExtra("webview_data")
        title = intent.getStringExtra("webview_title")
        sourceFrom = intent.getStringExtra("sourceFrom")
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    @ExperimentalContracts
    private fun initWebView() {
        webView?.run {
            settings?.run {
                javaScriptEnabled = true
                builtInZoomControls = false
                displayZoomControls = false
                loadWithOverviewMode = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                setAppCacheEnabled(true)
                domStorageEnabled = true
                databaseEnabled = true
                useWideViewPort = true
                setAppCachePath(applicationContext.cacheDir.absolutePath)
                allowFileAccess = true
            }

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            this.isHorizontalScrollBarEnabled = false
            setDownloadListener(WebViewDownloadHandler)

            // 设置界面变化
            webChromeClient = object : WebChromeClient() {
                // A page title is shown only when the intent gave no title and the page title is
                // at most 10 characters. For example, "Daily Luck" (10 characters) is shown, but
                // an 11-character title is ignored.
                override fun onReceivedTitle(view: android.webkit.WebView?, s: String?) {
                    super.onReceivedTitle(view, s)
                    this@WebViewActivity.let {
                        if (it.titleText != null && it.title.isNullOrBlank()) {
                            if (!s.isNullOrBlank() && s.length <= 10) {
                                titleText?.text = s
                            }
                        }
                    }
                }

                override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    setProgress(newProgress.toFloat())
                    // The web content is revealed once loading reaches 20%, without waiting for
                    // onPageFinished, unless the start page has already failed.
                    if (newProgress >= 20 && !mainPageError) {
                        showWebView()
                    }
                }
            }

            // 设置内容变化
            this.webViewClient = object : WebViewClient() {
                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url
                    return if (url != null) {
                        shouldOverrideUrlLoading(view, url.toString())
                    } else {
                        false
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Returning true stops the WebView from loading. Offline navigation therefore
                    // only shows error type 1.
                    if (!isNetworkAvailable()) {
                        showError(1)
                        return true
                    }
                    // Whatever LinkOpener returns becomes the override result: true keeps the
                    // WebView from loading the link itself, false lets it load normally.
                    return LinkOpener.openUriWithSource(this@WebViewActivity, url, null)
                }

                override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Each new navigation clears the error flag and re-applies styling from that
                    // page's own query parameters.
                    mainPageError = false
                    applyStyle(url)
                    setProgress(2F)
                    setProgressVisibility(true)
                }

                override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // This callback can arrive after the activity has finished, so view updates
                    // are skipped if it is no longer alive.
                    if (!ActivityUtils.isActivityAlive(this@WebViewActivity)) {
                        return
                    }
                    updateCloseButton()
                    setProgress(100F)
                    setProgressVisibility(false)
                    if (!mainPageError) {
                        showWebView()
                    }
                }

                override fun onReceivedError(
                    view: android.webkit.WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // The comparison is an exact string match against the start URL. Failures of
                    // sub-resources or of pages navigated to later do not bring up the error
                    // overlay.
                    if (failingUrl == this@WebViewActivity.url) {
                        mainPageError = true
                        showError(2)
                        setProgressVisibility(false)
                    }
                }

                override fun onReceivedSslError(view: android.webkit.WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // Every SSL error cancels the load, whatever the error is.
                    handler?.cancel()
                }

                override fun doUpdateVisitedHistory(view: android.webkit.WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    // Runs once per loadContent. Clearing here rather than right after loadUrl
                    // lets the new page's entry exist first, so only the entries before it are
                    // dropped.
                    if (historyClearPending && this@WebViewActivity.webView != null) {
                        this@WebViewActivity.webView?.clearHistory()
                        historyClearPending = false
                    }
                }
            }
        }

        // 批量注入cookie
        if (!TextUtils.isEmpty(url)) {
            // Cookies must be in the CookieManager before the first request so that the server
            // receives them.
            syncCookies(url)
        }

        // 添加到App 以及 Page的Bridge中
        payBridge = FortuneJsInterface(this)
        // The three interfaces appear to page JavaScript as global objects under these names.
        // lightBridge is also consulted by goBackOrExit.
        webView?.addJavascriptInterface(payBridge, "h5pay")

        lightBridge = PageJsInterface(this)
        webView?.addJavascriptInterface(lightBridge, "h5light")

        commonBridge = AppJsInterface(this)
        webView?.addJavascriptInterface(commonBridge, "h5common")

        // 针对日历中WebView进行统一Bridge注入
        WebBridgeManager.attach(this, webView, url)
    }

    private fun loadContent() {
        if (!title.isNullOrBlank()) {
            titleText?.text = title
        }

        // 网络判断
        if (!isNetworkAvailable()) {
            showError(1)
            return
        }

        // 内容节点
        if (!url.isNullOrBlank()) {
            showLoading()
            historyClearPending = true
            syncCookies(url)
            webView?.loadUrl(url)
        }

    }

    // 设置关闭按钮显示或隐藏
    private fun updateCloseButton() {
        // The close control is shown only when there is history to go back through. Otherwise the
        // back arrow already exits.
        closeLayout?.visibility = if (webView?.canGoBack() == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // 设置网络加载状态
    private fun showLoading() {
        setLoadingVisible(true)
        setWebVisible(false)
        showErrorView(false, 0)
    }

    private fun showError(errorType: Int) {
        setLoadingVisible(false)
        setWebVisible(false)
        showErrorView(true, errorType)
    }

    private fun showWebView() {
        setLoadingVisible(false)
        setWebVisible(true)
        showErrorView(false, 0)
    }

    private fun setWebVisible(visible: Boolean) {
        webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setProgress(progress: Float) {
        progressBar?.takeIf { !immersiveTitle }?.setProgress(progress)
    }

    private fun setProgressVisibility(visible: Boolean) {
        progressBar?.takeIf { !immersiveTitle }?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setLoadingVisible(visible: Boolean) {
        loadingView?.setVisibility(visible)
    }

    private fun showErrorView(show: Boolean, errorType: Int) {
        // The retry handler checks the network again. If the WebView has not loaded anything yet,
        // it loads the start URL; otherwise it reloads the current page. The loading overlay is
        // shown only when the current page is the start page or nothing is loaded. For example, a
        // retry on a failed sub-page reloads without the overlay.
        errorView?.show(show, errorType, object : RjAdLimitClickListener {
            override fun onClick(view: View) {
                if (!isNetworkAvailable()) {
                    showError(1)
                    ToastUtils.showNetworkError()
                    return
                }
                webView?.run {
                    if (this.url == null || this.url == this@WebViewActivity.url) {
                        showLoading()
                    }
                    if (this.url == null) {
                        this.loadUrl(this@WebViewActivity.url)
                    } else {
                        this.reload()
                    }
                }
            }
        })
    }

    @ExperimentalContracts
    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // Tells page script about visibility: 0 on resume and 1 on pause. This works only if the
        // page defines onWebViewStateChanged.
        runScript("javascript:onWebViewStateChanged(0)")
        WebBridgeManager.onShow(this)
    }

    @ExperimentalContracts
    override fun onPause() {
        super.onPause()
        webView?.onPause()
        runScript("javascript:onWebViewStateChanged(1)")
        WebBridgeManager.onHide(this)
    }

    /**
     * 执行脚本
     */
    @ExperimentalContracts
    fun runScript(script: String?) {
        // 环境检查
        if (script.isNullOrBlank() || !ActivityUtils.isActivityAlive(this)) {
            return
        }

        // 脚本执行
        try {
            webView?.loadUrl(script)
        } catch (ignored: Throwable) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached from its parent and stopped before destroy(). Nulling the field
        // turns later calls made through ?. into no-ops.
        webView?.run {
            (parent as? ViewGroup)?.removeView(this)
            visibility = View.GONE
            stopLoading()
            removeAllViews()
            destroy()
            webView = null
        }
        WebBridgeManager.onDestroy(this)
    }

    override fun onBackPressed() {
        goBackOrExit(true)
    }

    /**
     * For system back, the page bridge is notified first. If the page asked to intercept back, the
     * request is consumed and the intercept flag is reset, so the next back press goes through.
     * Otherwise back walks the WebView history, and the activity finishes when there is none.
     */
    private fun goBackOrExit(fromSystemBack: Boolean) {
        if (fromSystemBack) {
            lightBridge?.notifyBackPressed2()
            if (lightBridge?.isNeedInterceptBack() == true) {
                lightBridge?.resetInterceptBack()
                return
            }
        }
        if (fromSystemBack && webView != null && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    /**
     * Only URLs accepted by OpenBridge's whitelist get cookies. The cx_ set is stored for the
     * origin, and the wnl_ set for the full URL.
     */
    private fun syncCookies(targetUrl: String?) {
        if (OpenBridge.isCookieWhiteListed(targetUrl)) {
            val cookieManager = CookieManager.getInstance()
            val originUrl = buildOriginUrl(targetUrl)
            setCookies(cookieManager, originUrl)
            setWnlCookies(cookieManager, targetUrl)
        }
    }

    private fun buildOriginUrl(targetUrl: String?): String? {
        if (targetUrl.isNullOrBlank()) {
            return targetUrl
        }
        return try {
            val realUrl = URL(targetUrl)
            val host = realUrl.host
            realUrl.protocol + "://" + host + "/"
        } catch (ignored: Throwable) {
            targetUrl
        }
    }

    private fun setCookies(cookieManager: CookieManager?, url: String?) {
        if (cookieManager == null || url.isNullOrBlank()) {
            return
        }
        // Each setCookie call stores one name=value pair. This method stores eight, and it is the
        // only one that adds uid.
        cookieManager.setCookie(url, "cx_sdk_int=" + Build.VERSION.SDK_INT)
        cookieManager.setCookie(url, "cx_vn=${AppInfo.getVersionName()}")
        cookieManager.setCookie(url, "cx_vc=${AppInfo.getVersionCode()}")
        cookieManager.setCookie(url, "cx_bvn=${AppInfo.getVersionName()}")
        cookieManager.setCookie(url, "cx_bvc=${AppInfo.getVersionCode()}")
        cookieManager.setCookie(url, "cx_cn=${AppInfo.getChannel()}")
        cookieManager.setCookie(url, "cx_device_id=${DeviceInfo.getUuid()}")
        cookieManager.setCookie(url, "uid=${DeviceInfo.getUid()}")
    }

    private fun setWnlCookies(cookieManager: CookieManager?, url: String?) {
        if (cookieManager == null || TextUtils.isEmpty(url)) {
            return
        }
        // Stores seven cookies that mirror the cx_ values, but without uid, scoped to the exact
        // target URL.
        cookieManager.setCookie(url, "wnl_sdk_int=" + Build.VERSION.SDK_INT)
        cookieManager.setCookie(url, "wnl_vn=${AppInfo.getVersionName()}")
        cookieManager.setCookie(url, "wnl_vc=${AppInfo.getVersionCode()}")
        cookieManager.setCookie(url, "wnl_bvn=${AppInfo.getVersionName()}")
        cookieManager.setCookie(url, "wnl_bvc=${AppInfo.getVersionCode()}")
        cookieManager.setCookie(url, "wnl_cn=${AppInfo.getChannel()}")
        cookieManager.setCookie(url, "wnl_device_id=${DeviceInfo.getUuid()}")
    }

    /**
     * 返回或关闭
     */
    fun goBackOrFinish() {
        // Posts to the main thread, because WebView history calls must run on the UI thread.
        // Unlike goBackOrExit, it does not consult the page bridge.
        ThreadUtils.runOnMainThread {
            if (webView != null && webView!!.canGoBack()) {
                webView?.goBack()
            } else {
                finish()
            }
        }
    }

    /**
     * 设置标题
     */
    fun setTitleText(title: String?) {
        if (!title.isNullOrBlank()) {
            titleText?.text = title
        }
    }

    private fun applyStyle(url: String?) {
        if (url.isNullOrBlank()) {
            return
        }
        // Only an integer value of exactly 1 turns this on. "immersiveTitle=1" gives true, while
        // "=true" or a missing parameter gives false, because toIntOrNull returns null.
        immersiveTitle = try {
            val uri = Uri.parse(url)
            val enabled = uri?.getQueryParameter("immersiveTitle")?.toIntOrNull() == 1
            enabled
        } catch (ignored: Throwable) {
            false
        }

        try {
            var textColor = ContextCompat.getColor(this, R.color.text_gray1)
            var bgColor = ContextCompat.getColor(this, R.color.title_bg)
            // 按钮着色只取自解析成功的 textColor，否则为 0
            var backColor = 0
            try {
                val uri = Uri.parse(url)
                val color = uri?.getQueryParameter("color") ?: ""
                // The color parameter, or an empty string when it is absent, is passed to
                // SecJob.decryptString. Only a non-blank result is parsed as JSON holding
                // textColor and bgColor.
                val content = SecJob.decryptString(color)
                if (!content.isNullOrBlank()) {
                    val json = JSONObject(content)
                    // Each color is parsed in its own try, so a bad textColor still lets a valid
                    // bgColor apply, and the other way round.
                    try {
                        textColor = Color.parseColor(json.getString("textColor"))
                        backColor = textColor
                    } catch (ignored: Throwable) {
                    }
                    try {
                        bgColor = Color.parseColor(json.getString("bgColor"))
                    } catch (ignored: Throwable) {
                    }
                }
            } catch (ignored: Throwable) {
            }
            titleBar?.setBackgroundColor(bgColor)
            // In immersive mode, the bar background and title are made fully transparent, but the
            // back and close icons stay visible.
            titleBar?.background?.alpha = if (immersiveTitle) 0 else 255
            titleText?.setTextColor(textColor)
            titleText?.alpha = if (immersiveTitle) 0F else 1F
            backButton?.setColorFilter(backColor)
            closeDivider?.setBackgroundColor(textColor)
            closeDivider?.alpha = 0.45F
            closeButton?.setColorFilter(backColor)
            progressBar?.visibility = if (immersiveTitle) View.GONE else View.VISIBLE

            (webLayout?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                if (immersiveTitle) {
                    addRule(RelativeLayout.BELOW, 0)
                } else {
                    addRule(RelativeLayout.BELOW, R.id.activity_title_bar)
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * 设置标题栏透明度
     */
    fun setHeaderAlpha(alpha: Float) {
        // Clamps to 0..1 before scaling to the 0..255 background alpha. For example, 1.4 becomes
        // 255, and 0.5 becomes 127 because toInt truncates 127.5.
        val safeAlpha = when {
            alpha < 0 -> 0f
            alpha > 1 -> 1f
            else -> alpha
        }
        try {
            titleBar?.background?.alpha = (safeAlpha * 255).toInt()
            titleText?.alpha = safeAlpha
        } catch (ignored: Throwable) {
        }
    }

    /**
     * 隐藏左上角关闭按钮
     */
    fun hideCloseButton() {
        // Hides the close control only until the next onPageFinished, which sets its visibility
        // again from canGoBack.
        closeLayout?.visibility = View.GONE
    }

    /**
     * 设置标题栏可见性
     */
    fun setTitleBarVisible(visible: Boolean) {
        // Uses GONE, so the bar gives up its space. With the non-immersive BELOW rule, the web
        // layout then moves up into that space.
        titleBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
