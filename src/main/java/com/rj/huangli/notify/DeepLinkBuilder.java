package com.rj.huangli.notify;

import android.net.Uri;

import java.util.Map;

/** Builds the app link of a page named by a push, e.g. {@code com.rj.calendar://web/android?url=...}. */
public class DeepLinkBuilder {

    public static String build(String page, Map<String, String> params) {
        // page becomes the authority and the path is always "android". Query values are encoded by
        // Uri.Builder, and null params give no query.
        Uri.Builder builder = new Uri.Builder().scheme("com.rj.calendar").authority(page).path("android");
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The map's iteration order is the query order.
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }
}
