/*
 * Glide request listener that reports one image load to an AdCallback. A failure calls onFailed. A
 * ready drawable becomes a PreloadStatus built from the url, a true flag and the drawable's
 * intrinsic width and height.
 */
package app.ads.util;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.jetbrains.annotations.Nullable;

public final class ImageLoadListener implements RequestListener<Drawable> {

    public final AdCallback callback;
    public final String url;

    public ImageLoadListener(AdCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @Nullable Target<Drawable> target, boolean isFirstResource) {
        if (callback != null) {
            callback.onFailed();
        }
        // Returning false lets Glide carry on with its normal failure handling.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        int width = 0;
        int height = 0;
        // A null drawable gives 0x0. If reading either size throws, both end up 0: the width is
        // reset, and the height was never assigned.
        try {
            width = resource != null ? resource.getIntrinsicWidth() : 0;
            height = resource != null ? resource.getIntrinsicHeight() : 0;
        } catch (Throwable t) {
            width = 0;
        }
        if (callback != null) {
            callback.onSuccess(new PreloadStatus(url, true, width, height));
        }
        // Returning false lets Glide still deliver the drawable to its target as usual.
        return false;
    }
}
