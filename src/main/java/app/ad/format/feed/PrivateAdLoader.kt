/*
 * Picks the first locally cached private ad that passes its display rules, preloads its image and
 * reports it to BaseFeedLoader. The search runs on the IO scheduler and the results arrive on the
 * main thread. Per-ad daily show counts come from the database through getShowCount. A loaded ad
 * expires as soon as the calendar day changes.
 */
package app.ad.format.feed

import android.annotation.SuppressLint
import app.ad.cache.AdCache
import app.ads.util.AdCallback
import app.ads.util.PreloadStatus
import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.BaseFeedLoader
import app.ad.feed.loader2.FeedLoader
import app.ad.feed.render.AdProvider
import app.ad.interstitial.adapter.PrivateInterstitialView
import app.util.AdUtils
import app.util.AdUtils.isInTimeRange
import app.util.AdUtils.isSameDayMillis
import app.util.AdUtils.isValidPosition
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.database.RjAdSdkDb
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.RjAdPrivate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.contracts.ExperimentalContracts

/**
 * 内部私单
 */
class PrivateAdLoader(
    private val mAdItem: AdStrategy.AdItem,
    private val mAdConfig: RjAdFeedConfig,
    listener: FeedLoader.LoaderListener?,
    reporter: AdEventCallback?,
    isShow: Boolean
) : BaseFeedLoader<RjAdPrivate>(mAdItem, mAdConfig, listener, reporter, isShow) {

    companion object {
        /**
         * 当天已展示的次数，跨天或查不到记录时为 0
         */
        @JvmStatic
        fun getShowCount(rap: RjAdPrivate): Int {
            // A missing database instance or DAO, or any exception during the lookup, leaves ad
            // null, which counts as 0 shows.
            val ad = try {
                RjAdSdkDb.instance?.adPrivateRecordDao()?.findById(rap.id)
            } catch (e: Throwable) {
                null
            }
            val now = System.currentTimeMillis()
            // A record last stamped on an earlier day counts as 0. For example, showTimes 4 from
            // yesterday returns 0, so the limit starts again each day.
            return if (ad != null && isSameDayMillis(now, ad.timestamp)) {
                ad.showTimes
            } else {
                0
            }
        }
    }

    override fun isExpired(): Boolean {
        // Expiry depends on the day, not on elapsed time: an ad loaded at 23:59 counts as expired
        // at 00:01.
        return !isSameDayMillis(System.currentTimeMillis(), loadTime)
    }

    override fun createRenderer(): AdProvider<RjAdPrivate> {
        return PrivateInterstitialView(9, mAdItem, mAdConfig, reporter)
    }

    @SuppressLint("CheckResult")
    @ExperimentalContracts
    override fun fetch(unitId: String?) {
        Observable.create<RjAdPrivate> { emitter ->
            // 查找图文私单
            val list = AdCache.instance.readList("cache_key_ad_interstitial_private", RjAdPrivate::class.java)
            var ad: RjAdPrivate? = null
            // return@run leaves the forEach at the first match, so list order decides which ad
            // wins.
            run {
                list?.forEach { ap ->
                    ap?.takeIf {
                        // An ad qualifies when its imgUrl is non-blank, its urlType and url pass
                        // isValidPosition, the current time is in its range and it has been shown
                        // fewer times today than dailyLimit. With dailyLimit 3, 2 shows still
                        // qualify and 3 do not. Each candidate checked costs one database query.
                        !(it.imgUrl.isNullOrBlank()
                                || !isValidPosition(it.urlType, it.url)
                                || !isInTimeRange(it.startTime, it.endTime)
                                || it.dailyLimit <= getShowCount(it)
                                )
                    }?.let {
                        ad = it
                        return@run
                    }
                }
            }

            // When nothing qualifies, a bare Throwable is emitted, which the error consumer
            // reports as 901.
            ad?.let {
                emitter.onNext(it)
                emitter.onComplete()
            } ?: emitter.onError(Throwable())
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rap ->
                notifyLoaded()
                // The returned Disposable is not kept, hence the CheckResult suppression. A
                // preload that is not ready and a failed preload both report 902.
                AdUtils.preloadUrl(mAdConfig.activity, rap.imgUrl, object : AdCallback {
                    override fun onSuccess(preloadStatus: PreloadStatus) {
                        if (preloadStatus.ready) {
                            notifySuccess(rap, listOf(preloadStatus))
                        } else {
                            notifyFailed(902)
                        }
                    }

                    override fun onFailed() {
                        notifyFailed(902)
                    }
                })
            }, {
                notifyFailed(901)
            })
    }

    override fun getAdErrorCode(): Int {
        return 903
    }
}
