/*
 * Hosts a single web page for the calendar app. It reads the URL, title and source tag from the
 * launching intent, then configures a WebView and loads that URL. It switches between a loading
 * view, the web content and an empty/error view as loading progresses or fails. Page JavaScript
 * can call the three annotated methods through an object named "calendar". initViews must read the
 * intent extras and look up every view before setupWebView runs, because setup and its callbacks
 * read those fields.
 */
package com.zalritra.appfleet.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.base.BaseSupportActivity;
import com.zalritra.appfleet.bean.DeepPageType;
import com.zalritra.appfleet.helper.ActivityClickListener;
import com.zalritra.appfleet.helper.ImageLoaderInit;
import com.zalritra.appfleet.utils.CalendarUtils;
import com.zalritra.appfleet.utils.ChannelStore;
import com.zalritra.appfleet.utils.NetworkUtils;
import com.zalritra.appfleet.utils.StorageDirUtils;
import com.zalritra.appfleet.widget.WebProgressBar;
import com.light2345.commonlib.util.ToastUtils;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 日历 web页
 */
public class WebViewActivity extends BaseSupportActivity {
    /**
     * Receives 0–100 values from onProgressChanged, plus a fixed 2 when a page starts and 100 when
     * it finishes; it is hidden once a page finishes or the main URL fails.
     */
    private WebProgressBar progressBar;
    private WebView webView;
    private TextView titleText;
    private View backButton;
    /**
     * Shown only while the WebView has back history, as checked in onPageFinished; rightSpace is
     * toggled with it so the title bar stays balanced.
     */
    private View backContainer;
    private View rightSpace;//右侧占位
    private View shareButton;
    private TextView explainText;//说明文字
    private ImageView explainImage;//说明图片
    private View browserForwardButton, browserBackButton, browserRefreshButton;


    private View emptyDataView, loadingView;
    /**
     * The intent's URL. It is the only URL whose load error switches to the error view, and the
     * retry button reloads it when the WebView has no current URL.
     */
    private String originalUrl;//web页面url
    private String title;//web页面标题
    /**
     * When true, the next history update clears the WebView's back/forward list and then resets
     * this flag, so the clear happens once.
     */
    private boolean clearHistoryPending;
    private String lastErrorUrl;
    public String sourceFrom;
    /**
     * Set in onPageStarted; onReceivedTitle uses it as the key for the title it records.
     */
    private String currentUrl;
    /**
     * Maps a page URL to the title reported for it, so onPageFinished can show the title of the
     * page that just finished.
     */
    private Map<String, String> pageTitles = new HashMap<String, String>();//暂存页面title
    /**
     * Caches the last answer given to page JavaScript by isNewestVersion.
     */
    private Boolean newestVersion = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Sets up the title bar, reads the extras, binds the views and click handlers, shows the
     * loading state, then starts the WebView; the title text is changed only when the intent
     * carried a title.
     */
    @Override
    protected void initViews() {
        //沉浸状态栏
        setTransparentStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        readIntentExtras(getIntent());

        progressBar = (WebProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = findViewById(R.id.back_btn);
        backContainer = findViewById(R.id.back_container);
        rightSpace = findViewById(R.id.right_space);
        shareButton = findViewById(R.id.share_btn);
        explainText = (TextView) findViewById(R.id.explain_tv);
        explainImage = (ImageView) findViewById(R.id.iv_explain);
        browserForwardButton = findViewById(R.id.btn_browser_forward);
        browserBackButton = findViewById(R.id.btn_browser_back);
        browserRefreshButton = findViewById(R.id.btn_browser_refresh);
        emptyDataView = findViewById(R.id.activity_empty_data_view);
        loadingView = findViewById(R.id.activity_data_loading_view);

        if (title != null) {
            titleText.setText(title);
        }
        // The back arrow passes true, so it steps back through page history before it leaves the
        // screen.
        backButton.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                goBackOrExit(true);
            }
        }));

        // The container passes false, so it skips page history and goes straight to
        // dismissLoadingOrFinish.
        backContainer.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                goBackOrExit(false);
            }
        }));
        shareButton.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                String url = webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
            }
        }));
        explainImage.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {

            }
        }));
        // After each navigation, getHandler re-reads canGoForward/canGoBack so the browser buttons
        // are enabled or disabled to match.
        browserForwardButton.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                    getHandler();
                }
            }
        }));
        browserBackButton.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    getHandler();
                }
            }
        }));
        browserRefreshButton.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                    getHandler();
                }
            }
        }));
        // Shows the loading view and hides the web and empty views first, so content appears only
        // once progress reaches 15 or the page finishes.
        getStatusBarHeight();
        setupWebView();
    }

    /**
     * Turns on JavaScript, storage, cookies and the bridge, and installs the download, chrome and
     * navigation clients, all before the first loadUrl. It exits early with the error view when
     * offline.
     */
    @SuppressWarnings("deprecation")
    private void setupWebView() {
        if (webView == null) return;

        enableJavaScript(webView, originalUrl);
        fixAccessibilityState();

        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        // Each page is fetched from the network, while DOM storage and the database still keep
        // data between loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 网页缓存问题

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);// 为HTML5 Web存储API打开localStorage API
        webView.getSettings().setDatabaseEnabled(true);// 使用localStorage和应用程序数据库的应用程序缓存

        webView.getSettings().setUseWideViewPort(true);

        //处理下载功能
        webView.setDownloadListener(new DownloadListener() {

            // Hands the download URL to whatever app handles ACTION_VIEW; if none exists, the
            // exception is only logged and nothing is downloaded.
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.setHorizontalScrollBarEnabled(false);// 取消水平滚动

        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        {
            webView.getSettings().setAppCachePath(cacheDir);// 这个地方写网页存储的位置
            webView.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        //解决js调用
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach isNewestVersion, showUpdateDialog and getAppVersion as
        // calendar.methodName(); on API 17 and later only methods marked @JavascriptInterface are
        // exposed.
        webView.addJavascriptInterface(this, "calendar");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //黄历关于我们页面设置title
                if (!TextUtils.isEmpty(sourceFrom) && sourceFrom.equals("almanac_about_us")) {
                    if (!TextUtils.isEmpty(title)) {
                        title = TextUtils.isEmpty(title) ? "" : title;
                        pageTitles.put(currentUrl, title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 15 percent the loading view gives way to the WebView, so a partly rendered
                // page is shown before onPageFinished.
                if (newProgress >= 15) {
                    showContentState();
                }
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the chooser request is taken, so it shows no
                // default chooser.
                return true;
            }
        });
        // 页面加载出错 错误回调
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果不能打开链接 直接响应事件
                if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                    showErrorState(NETWORKING_RETRY);
                    return true;
                }
                //响应js跳转
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Only links that pass the URL check and have an app able to open them leave
                    // the WebView. quickJump gets the first chance to open an in-app page, and any
                    // other such link goes to an external activity.
                    if (CalendarUtils.isValidUrl(url) && CalendarUtils.canHandleIntent(getApplicationContext(), intent)) {
                        try {
                            if (DeepPageType.quickJump(WebViewActivity.this, Uri.parse(url))) {
                                return true;
                            }
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // If opening fails, returning false lets the WebView load the URL
                            // itself.
                            return false;
                        }
                    }
                }
                // Covers empty URLs and links no app can handle; the WebView loads them in place.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                // A small starting value makes the bar visible at once, before the first
                // onProgressChanged arrives.
                setProgress(2.0F);
                setProgressVisible(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips view updates when the activity is already finishing.
                if (isFinishing()) return;
                // Calling equals on the literal also handles a null sourceFrom.
                if ("almanac_about_us".equals(sourceFrom)) {
                    String title = pageTitles.get(url);
                    if (!TextUtils.isEmpty(title)) {
                        titleText.setText(title);
                    }
                }
                if (backContainer != null && webView != null) {
                    // Back controls show only when there is page history to return to; for
                    // example, on the first page canGoBack is false, so both views are GONE.
                    int visible = webView.canGoBack() ? View.VISIBLE : View.GONE;
                    backContainer.setVisibility(visible);
                    rightSpace.setVisibility(visible);
                }

                setProgress(100.0F);
                showContentState();
                setProgressVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    //记录出错页面
                    lastErrorUrl = failingUrl;
                    // Errors from other URLs, such as sub-resources or linked pages, are only
                    // recorded. A null failingUrl throws here and is caught below.
                    if (failingUrl.equals(originalUrl)) {
                        showErrorState(CALENDAR_REQUESTION_ERROR);
                        setProgressVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts that load without asking the user.
                handler.cancel();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (clearHistoryPending && webView != null) {
                    webView.clearHistory();
                    clearHistoryPending = false;
                }
            }
        });
        // The offline case stops here without loading; the retry button on the error view starts
        // the load later.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorState(NETWORKING_RETRY);
            return;
        }
        if (!TextUtils.isEmpty(originalUrl)) {
            getStatusBarHeight();
            // Cookies are prepared for the target URL before the request, so the first load can
            // carry them.
            syncCookies(originalUrl);
            webView.loadUrl(originalUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // The WebView resumes before the base class, and onResumeHook runs last so subclasses see
        // both resumed.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        onResumeHook();
    }

    /**
     * Empty hook for subclasses; onPauseHook below plays the same role for onPause.
     */
    public void onResumeHook() {
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
        onPauseHook();
    }

    public void onPauseHook() {
    }

    /**
     * When true, one history step back is taken if possible and the browser buttons are refreshed.
     * Otherwise, or with no history, control goes to dismissLoadingOrFinish.
     */
    private void goBackOrExit(boolean virtualClicked) {
        if (virtualClicked) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                getHandler();
                return;
            }
        }
        dismissLoadingOrFinish();
    }

    private String getOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            URL host = new URL(url);
            String hostStr = host.getHost();
            return host.getProtocol() + "://" + hostStr + "/";
        } catch (Exception e) {
            return url;
        }
    }

    private void applyCookieOrigin(CookieManager cookieManager, String origin) {
        if (cookieManager == null || TextUtils.isEmpty(origin)) {
            return;
        }
    }

    @SuppressWarnings("deprecation")
    private void applyCookieDomain(CookieManager cookieManager, String hostUrl) {
        if (cookieManager == null || TextUtils.isEmpty(hostUrl)) {
            return;
        }
    }

    @SuppressWarnings("deprecation")
    private void syncCookies(String hostUrl) {
        CookieManager cookieManager = CookieManager.getInstance();
        String origin = getOrigin(hostUrl);
        applyCookieOrigin(cookieManager, origin);
        applyCookieDomain(cookieManager, hostUrl);
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this).sync();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and stopped before destroy, and the field is
        // nulled so later callbacks fall through their null checks.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when context is null or the URL is empty. Otherwise it starts this activity
     * with the extras map from buildExtras.
     */
    public static void launch(Context context, String title, String webUrl, boolean isReturnMain,
                              boolean isNewTask, String loadingTip, String cancelText, String retryText, boolean followFuture,
                              String sourceFrom) {
        if (context != null && !TextUtils.isEmpty(webUrl)) {
            HashMap<String, Object> data = buildExtras(title, webUrl, isReturnMain, isNewTask, loadingTip, cancelText, retryText, followFuture, sourceFrom);
            CalendarUtils.startActivity(context, WebViewActivity.class, data);
        }
    }

    /**
     * Only four keys are placed in the map. "webview_url", "webview_title" and "sourceFrom" must
     * match the keys read in readIntentExtras.
     */
    private static HashMap<String, Object> buildExtras(String title, String webUrl, boolean isReturnMain,
                                                       boolean isNewTask, String loadingTip, String cancelText, String retryText, boolean followFuture,
                                                       String sourceFrom) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("backToMain", isReturnMain);
        params.put("webview_title", title);
        params.put("webview_url", webUrl);
        params.put("sourceFrom", sourceFrom);
        return params;
    }

    /**
     * A null intent leaves originalUrl, title and sourceFrom null, so setupWebView loads nothing.
     */
    protected void readIntentExtras(Intent i) {
        if (i == null) return;
        originalUrl = i.getStringExtra("webview_url");
        title = i.getStringExtra("webview_title");
        sourceFrom = i.getStringExtra("sourceFrom");
    }

    /**
     * Syncs the enabled state of the forward and back buttons with the WebView's history; it
     * assumes webView is not null.
     */
    protected void getHandler() {
        browserForwardButton.setEnabled(webView.canGoForward());
        browserBackButton.setEnabled(webView.canGoBack());
    }

    /**
     * Returns without change for a null view, empty URL or null settings. On API 16 only, a
     * failure to enable JavaScript falls back to disabling it, and other failures are logged.
     */
    public void enableJavaScript(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            WebSettings webSettings = webView.getSettings();
            if (webSettings == null) {
                return;
            }
            if (Build.VERSION.SDK_INT == 16) {
                try {
                    webSettings.setJavaScriptEnabled(true);
                } catch (Exception e) {
                    webSettings.setJavaScriptEnabled(false);
                }
            } else {
                webSettings.setJavaScriptEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on API 17 and only when accessibility is on. It calls the manager's hidden
     * setState(int) by reflection, and any failure is just logged.
     */
    private void fixAccessibilityState() {
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        try {
            // 辅助功能开启时，通过反射将其状态置为关闭
            AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
            if (!am.isEnabled()) {
                return;
            }

            Method m = am.getClass().getDeclaredMethod("setState", int.class);
            m.setAccessible(true);
            m.invoke(am, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the screen in its loading state: spinner shown, WebView invisible, empty view gone.
     */
    protected void getStatusBarHeight() {
        setLoadingVisible(true);
        setWebVisible(false);
        setEmptyVisible(false, CALENDAR_REQUESTION_ERROR);

    }

    /**
     * Selects the empty view's image and text in showEmptyState: 1 gives the no-network visuals,
     * and any other value gives the request-failed visuals.
     */
    protected static final int CALENDAR_REQUESTION_ERROR = 2;
    protected static final int NETWORKING_RETRY = 1;

    /**
     * Hides loading and web content and shows the empty view set up for the given type.
     */
    protected void showErrorState(int type) {
        setLoadingVisible(false);
        setWebVisible(false);
        setEmptyVisible(true, type);
    }

    /**
     * Called at progress 15 and on page finish; the type passed is ignored because the empty view
     * is hidden.
     */
    protected void showContentState() {
        setLoadingVisible(false);
        setWebVisible(true);
        setEmptyVisible(false, CALENDAR_REQUESTION_ERROR);
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView laid out while hidden.
     */
    protected void setWebVisible(boolean visible) {
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setProgress(float progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The empty view is filled in only when it is being shown, so hiding it skips the layout work.
     */
    protected void setEmptyVisible(boolean visible, int type) {
        if (emptyDataView != null) {
            emptyDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            showEmptyState(type);
        }
    }

    /**
     * Rebinds the retry button every time the view is shown, then picks the image and text by
     * type.
     */
    private void showEmptyState(int type) {
        if (emptyDataView == null) {
            return;
        }
        ImageView image = (ImageView) emptyDataView.findViewById(R.id.empty_data_image_view);
        TextView detailText = (TextView) emptyDataView.findViewById(R.id.empty_data_detail_text_view);
        View retryButton = emptyDataView.findViewById(R.id.empty_data_retry_button);
        if (retryButton != null) {
            retryButton.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(WebViewActivity.this)) {
                        if ((webView != null)) {
                            String url = webView.getUrl();
                            // Retrying the main page, or a WebView with no URL yet, returns to the
                            // loading state; other pages reload over the current content.
                            if (url == null || url.equals(originalUrl)) {
                                // 跳转原始页面时，需要刷新状态
                                getStatusBarHeight();
                            }
                            if (url == null) {
                                // With no current URL there is nothing to reload, so the original
                                // URL is loaded fresh.
                                webView.loadUrl(originalUrl);
                            } else {
                                webView.reload();
                            }
                            getHandler();
                        }
                    } else {
                        // Still offline, so the view switches to the no-network state and a toast
                        // repeats the message.
                        showErrorState(NETWORKING_RETRY);
                        ToastUtils.show(WebViewActivity.this, getString(R.string.calendar_networking_retry));
                    }

                }
            }));
        }
        switch (type) {
            case NETWORKING_RETRY:
                if (image != null) {
                    image.setImageResource(R.drawable.holidays_img_nonetwork);
                }
                if (detailText != null) {
                    detailText.setText(R.string.calendar_networking_retry);
                }
                break;
            default:
                if (image != null) {
                    image.setImageResource(R.mipmap.icon_load_failed);
                }
                if (detailText != null) {
                    detailText.setText(R.string.calendar_network_request_failed);
                }
                break;
        }
    }

    /**
     * 是否是最新版本 true 是最新版本
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public boolean isNewestVersion() {
        // Called by page JavaScript on a WebView background thread; the result is read from
        // ChannelStore each call and cached in the field.
        newestVersion = ChannelStore.isNewestVersion();
        return newestVersion;
    }

    /**
     * 调用应用内弹窗升级
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void showUpdateDialog() {
        // Skips the dialog when the activity is finishing, since the dialog would need a live
        // activity.
        if (!isFinishing()) {
            ImageLoaderInit.showUpdateDialog(this, true);
        }
    }

    /**
     * 获取应用版本号
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String getAppVersion() {
        // Returns StorageDirUtils' version name string to page JavaScript unchanged.
        return StorageDirUtils.getVersionName();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
