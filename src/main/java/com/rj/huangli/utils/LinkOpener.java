package com.rj.huangli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the app's links: a web page in the in-app browser, or a deep link
 * (com.rj.calendar://…) in the screen of this app that handles it.
 */
public class LinkOpener {

    private static final String WEB_VIEW_ACTIVITY = "com.rj.huangli.activity.WebViewActivity";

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

    /** urlType 1 is a web page; any other type is a deep link. */
    public static boolean openLink(Context context, int urlType, String url, String title, String sourceFrom,
                                   String statisticEvent) {
        if (urlType == 1) {
            openWebView(context, title, url, sourceFrom);
            return context != null && !TextUtils.isEmpty(url);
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
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
