/*
 * Callback for one preload result: success carries a PreloadStatus, and failure carries nothing.
 */
package app.ads.util;

import org.jetbrains.annotations.NotNull;

public interface AdCallback {
    void onSuccess(@NotNull PreloadStatus preloadStatus);

    void onFailed();
}
