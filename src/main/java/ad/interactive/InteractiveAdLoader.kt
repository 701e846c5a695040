/*
 * Turns the reply to an interactive-ad request into either a displayed ad or a failure code. The
 * request layer calls onFailure or onSuccess; onSuccess checks the response and the ad switch,
 * then takes the first usable entry from the fresh list or, when the reply has no list, from the
 * list cached under the ad id. A usable entry gets a new InteractiveAdView in the container, an
 * image load, and click and close listeners, and a fresh list is written to cache. Each failing
 * branch reports one code to both AdController and the callback.
 */
package ad.interactive

import app.ad.cache.AdCache
import app.http.Call2
import app.http.Callback2
import app.http.ServiceMethodCache
import ad.interactive.view.AdClickListener
import ad.interactive.view.CloseClickListener
import ad.interactive.view.ImageLoadListener
import ad.interactive.view.InteractiveAdView
import app.ads.util.StatisticLogger
import app.util.AdUtils
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.rj.adsdk.adInteractive.callback.RjAdInteractiveCallback
import com.rj.adsdk.adInteractive.config.RjAdInteractiveConfig
import com.rj.adsdk.entity.AdInteractive
import com.rj.adsdk.entity.RjAdPrivate
import com.rj.adsdk.http.bean.Response
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper

/**
 * 互动广告数据加载器
 * 负责：处理请求结果 → 刷新UI → 绑定点击事件
 */
class InteractiveAdLoader(
    val adId: Int,
    val callback: RjAdInteractiveCallback?,
    val config: RjAdInteractiveConfig,
    val container: ViewGroup
) : Callback2<Response<AdInteractive>> {

    // 请求失败
    override fun onFailure(call: Call2<Response<AdInteractive>>?, t: Throwable?) {
        // The transport failure gets code 1501; the Throwable is not inspected.
        AdController.adFail(1501, adId)
        callback?.onAdFail(1501)
    }

    // 请求成功，解析Response实体
    override fun onSuccess(call: Call2<Response<AdInteractive>>?, result: Response<AdInteractive>?) {
        // An unsuccessful response becomes null here, so it ends in the 1502 branch at the bottom.
        val response = result?.takeIf { res ->
            ServiceMethodCache.isSuccessful(res)
        }

        // The return statements inside this lambda leave onSuccess itself, so the 1502 code below
        // is reached only when the response or its data is null.
        response?.data?.let { data ->
            val adId = adId.toString()
            // adId is shadowed as a String for the event name and the cache key, so failure calls
            // convert it back with toInt().
            val event = "-请求-成功-${adId}"
            StatisticLogger.instance.logEvent("互动广告$event")
            // 广告开关
            if (data.adSwitch != 1) {
                AdController.adFail(1503, adId.toInt())
                callback?.onAdFail(1503)
                return
            }
            // When the reply carries no list, the list written by an earlier successful display is
            // used instead.
            val lst =
                if (data.adInteractive == null) AdCache.instance.readList("cache_key_ad_interactive_$adId", RjAdPrivate::class.java)
                else data.adInteractive?.data

            // 取第一条有效的广告
            val item = lst?.filterNotNull()?.filter {
                // An entry qualifies only with a non-blank image URL, a valid url type and url
                // pair, and the current time inside its start and end range; the item at index 0
                // of what remains is taken.
                !it.imgUrl.isNullOrBlank()
                        && AdUtils.isValidPosition(it.urlType, it.url)
                        && AdUtils.isInTimeRange(it.startTime, it.endTime)
            }?.let { AdUtils.safeGet(it, 0) }

            if (item != null) {
                // With closeHidden set, the view runs in compact mode, where only the image is
                // laid out.
                val position = config.closeHidden

                // 清空布局
                container.removeAllViews()
                // Old children are removed first, so repeated successes never stack several ad
                // views.
                container.visibility = View.VISIBLE

                // 初始化布局
                val context = container.context
                val interactiveAdView = InteractiveAdView(context)
                container.addView(interactiveAdView)

                // 配置布局
                interactiveAdView.compact = position
                interactiveAdView.visibility = View.VISIBLE
                // Compact mode uses GONE so the close button and divider take no space; otherwise
                // INVISIBLE keeps their space reserved.
                val visibility = if (interactiveAdView.compact) View.GONE else View.INVISIBLE
                // 设置分割线显示状态
                interactiveAdView.divider.visibility = visibility
                // 设置关闭按钮显示状态
                interactiveAdView.closeButton.visibility = visibility

                // 触发布局更新
                interactiveAdView.updateLayout()
                // The same statisticEvent is handed to the image, click and close listeners so
                // their events share one name.
                val statisticEvent = item.statisticEvent

                // 加载图片
                try {
                    // Any exception thrown while starting the load is swallowed, so the click
                    // listeners below are still bound.
                    Glide.with(interactiveAdView.context)
                        .load(item.imgUrl)
                        .listener(ImageLoadListener(interactiveAdView, statisticEvent, callback))
                        .into(interactiveAdView.imageView)
                } catch (_: Throwable) {
                }
                // 对互动广告区域绑定跳转事件
                interactiveAdView.imageView.setOnClickListener(
                    RjAdLimitClickHelper(AdClickListener(interactiveAdView, item, statisticEvent, callback))
                )
                // 关闭按钮
                interactiveAdView.closeButton.setOnClickListener(
                    RjAdLimitClickHelper(CloseClickListener(interactiveAdView, statisticEvent, callback))
                )
                // 缓存互动广告数据
                if (data.adInteractive != null) AdCache.instance.writeCache("cache_key_ad_interactive_$adId", data.adInteractive)
                // Only a displayed ad caches data.adInteractive; when it was null, the cached list
                // is kept.
                return
            }
            // 无广告数据
            AdController.adFail(1504, adId.toInt())
            // Reached when no entry passes the filter, including an empty list or no cached list.
            callback?.onAdFail(1504)
            return
        }

        // 响应无效或无数据
        AdController.adFail(1502, adId)
        callback?.onAdFail(1502)
    }
}
