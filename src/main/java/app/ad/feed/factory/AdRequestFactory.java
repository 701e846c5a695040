package app.ad.feed.factory;

import app.ad.feed.loader2.FeedLoader;

import ad.event.AdEventCallback;

import com.rj.adsdk.adfeed.config.RjAdFeedConfig;
import com.rj.adsdk.entity.AdStrategy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 广告加载的工厂。
 */
public interface AdRequestFactory<DATA> {

    /**
     * 创建广告。
     *
     * @param adItem   广告信息。
     * @param config   配置。
     * @param listener 广告请求回调。
     * @param reporter 广告上报接口。
     * @param autoLoad 广告创建后，是否立即进行加载。
     * @return FeedLoader 实例。
     */
    @NotNull
    FeedLoader<DATA> createAd(@NotNull AdStrategy.AdItem adItem, @NotNull RjAdFeedConfig config,
                              @Nullable FeedLoader.LoaderListener listener, @Nullable AdEventCallback reporter, boolean autoLoad);
}
