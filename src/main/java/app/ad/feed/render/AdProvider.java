/*
 * Builds the display view for one ad data item; activity, preload status list and the result may
 * all be null.
 */
package app.ad.feed.render;

import app.ads.util.PreloadStatus;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 广告创建 View 的接口。
 */
public interface AdProvider<DATA> {

    @Nullable
    View createView(@Nullable Activity activity, DATA data, @Nullable List<PreloadStatus> preloadStatusList);
}
