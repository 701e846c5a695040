/*
 * Renders ads that already arrive as a View: createView returns that view unchanged and ignores
 * the activity, the preload list and every constructor argument.
 */
package app.ad.feed.render

import android.app.Activity
import android.view.View
import app.ads.util.PreloadStatus
import app.ad.feed.callback.AdEventCallback
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy.AdItem

/**
 * 自定义View渲染器
 */
open class ViewFeedRenderer(pos: Int, adItem: AdItem, config: RjAdFeedConfig, callback: AdEventCallback?) : AdProvider<View> {
    override fun createView(activity: Activity?, ad: View, posId: List<PreloadStatus>?): View? {
        return ad
    }
}
