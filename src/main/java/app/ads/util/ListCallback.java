/*
 * Callback for a batch preload: success carries the list of PreloadStatus results, and failure
 * carries nothing.
 */
package app.ads.util;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ListCallback {
    void onSuccess(@NotNull List<PreloadStatus> preloadStatusList);

    void onFailed();
}
