package com.rj.huangli.deeplink;

import android.content.Context;
import android.net.Uri;

import com.rj.huangli.activity.DreamDetailActivity;
import com.rj.huangli.activity.DreamMainActivity;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.utils.NumberParser;

/**
 * Opens the app's links {@code com.rj.calendar://<page>/android?...} that HomeActivity is started
 * with (push and local-push clicks).
 */
public class DeepLinkBuilder {

    public static void open(Context context, Uri uri) {
        // A missing context or link does nothing.
        if (context == null || uri == null) {
            return;
        }
        // Only the host picks the page. Scheme and path are not checked, and an unknown host opens
        // nothing.
        String page = uri.getHost();
        if ("fortune".equals(page)) {
            HomeActivity.startWithExtras(context, 3, null, null, uri.getQueryParameter("subTab"));
        } else if ("weather".equals(page)) {
            HomeActivity.start(context, 2);
        } else if ("dream".equals(page)) {
            DreamMainActivity.start(context);
        } else if ("dreamdetail".equals(page)) {
            DreamDetailActivity.startDetailWithMode(context, NumberParser.parseInt(uri.getQueryParameter("dreamId")),
                    NumberParser.parseInt(uri.getQueryParameter("backToDreamMain")));
        }
    }
}
