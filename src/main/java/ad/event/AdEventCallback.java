/*
 * Callback set through which ad code reports each stage of a feed ad: success, failure, close,
 * show, dislike, click, render, and the overall load result or error code. Most methods take the
 * slot position and a nullable ad ID; render also hands over the produced view.
 */
package ad.event;

import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdEventCallback {
    void reportSuccess(int position, @Nullable String adId, @Nullable String extra);

    void reportFailWithCode(int position, @Nullable String adId, int code, @Nullable String message);

    void reportFail(int position, @Nullable String message);

    void reportClose(int position, @Nullable String adId, @Nullable String extra);

    void reportShow(int position, @Nullable String adId, @Nullable String extra);

    void reportDislike(int position, @Nullable String adId, @Nullable String extra);

    void reportClick(int position, @Nullable String adId, @Nullable String extra);

    void reportRender(int position, @Nullable String adId, @NotNull View view, @Nullable String extra);

    void onLoadResult(boolean successful);

    void onAdFail(int errorCode);
}
