package com.rj.huangli.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from a URL into an image view with Glide, showing a placeholder meanwhile and
 * an error picture when it fails.
 */
public class ImageLoader {

    public static void loadImageWithPlaceholder(Context context, String url, ImageView view, int placeholderId, int errorId) {
        // A null context or view does nothing; url is passed to Glide unchecked.
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholderId).error(errorId).into(view);
    }
}
