package com.rj.huangli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rj.huangli.download.DownloadHelper;

/**
 * Opens the app's links: a web page in the in-app browser, an app file through the download
 * manager, or a deep link (com.rj.calendar://<page>/android…) in the screen of this app that
 * handles it: web, dream, dreamdetail and shichen here, the home tabs (fortune, weather) through
 * HomeActivity's link filter.
 */
public class LinkOpener {

    private static final String SCHEME = "com.rj.calendar";
    /**
     * These activities are named as strings, so renaming one breaks its link at run time, not at
     * compile time.
     */
    private static final String WEB_VIEW_ACTIVITY = "com.rj.huangli.activity.WebViewActivity";
    private static final String DREAM_MAIN_ACTIVITY = "com.rj.huangli.activity.DreamMainActivity";
    private static final String DREAM_DETAIL_ACTIVITY = "com.rj.huangli.activity.DreamDetailActivity";
    private static final String HUANGLI_TIME_ACTIVITY = "com.rj.huangli.activity.HuangLiTimeDetailActivity";

    /** Opens url in the in-app browser (the extras WebViewActivity.start puts). */
    public static void openWebView(Context context, String title, String url, String sourceFrom) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent().setClassName(context, WEB_VIEW_ACTIVITY)
                .putExtra("webview_title", title)
                .putExtra("webview_url", url)
                .putExtra("sourceFrom", sourceFrom);
        start(context, intent);
    }

    /** urlType 1 is a web page, 3 an app file to download; any other type is a deep link. */
    public static boolean openLink(Context context, int urlType, String url, String title, String sourceFrom,
                                   String statisticEvent) {
        if (urlType == 1) {
            openWebView(context, title, url, sourceFrom);
            // The result says the request was passed on, not that the page opened.
            return context != null && !TextUtils.isEmpty(url);
        }
        if (urlType == 3) {
            DownloadHelper.download(url, null, true);
            // The result only reflects that url was not empty.
            return !TextUtils.isEmpty(url);
        }
        return openUri(context, url);
    }

    public static boolean openUriWithSource(Activity activity, String url, String sourceFrom) {
        return openUri(activity, url);
    }

    /** Opens a deep link within this app; false when nothing here handles it. */
    public static boolean openUri(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri link = Uri.parse(uri);
        if (SCHEME.equals(link.getScheme())) {
            String page = link.getHost();
            // A missing url parameter ends in false at openWebView's empty check.
            if ("web".equals(page)) {
                return openLink(context, 1, link.getQueryParameter("url"), null, null, null);
            } else if ("dream".equals(page)) {
                return start(context, new Intent().setClassName(context, DREAM_MAIN_ACTIVITY));
            } else if ("dreamdetail".equals(page)) {
                // -1 is passed as the default for both dreamId and backToDreamMain.
                return openDreamDetail(context, NumberParser.parseInt(link.getQueryParameter("dreamId"), -1),
                        NumberParser.parseInt(link.getQueryParameter("backToDreamMain"), -1));
            } else if ("shichen".equals(page)) {
                return start(context, new Intent().setClassName(context, HUANGLI_TIME_ACTIVITY));
            }
        }
        // Other pages of the scheme, and any other link, can only reach this app's own activities;
        // the home tabs arrive this way.
        Intent intent = new Intent(Intent.ACTION_VIEW, link).setPackage(context.getPackageName());
        // When no activity here matches, e.g. an unknown page, this returns false without trying
        // to start.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return start(context, intent);
    }

    /** Through DreamDetailActivity's own starter, which keeps its video-unlock gate. */
    private static boolean openDreamDetail(Context context, int dreamId, int backToMain) {
        // The static startDetailWithMode(Context, int, int) must keep this signature. A missing
        // class or method, or an exception inside it, gives false.
        try {
            Class.forName(DREAM_DETAIL_ACTIVITY).getMethod("startDetailWithMode", Context.class, int.class, int.class)
                    .invoke(null, context, dreamId, backToMain);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean start(Context context, Intent intent) {
        // A non-Activity context, such as the application, needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any failure to start gives false instead of throwing.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
