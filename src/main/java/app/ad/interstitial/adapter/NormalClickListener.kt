/*
 * Handles a click on the content of a Hytech snippet interstitial. It first reports the click with
 * the snippet's price JSON. It then has the snippet run its click action, passing the content
 * layout's measured size and the touch-down and touch-up coordinates that TouchPositionListener
 * stored on the adapter. Download callbacks from that action become onDownloadStart and
 * onDownloadComplete reports.
 */
package app.ad.interstitial.adapter

import android.app.Activity
import android.view.View
import app.ad.format.feed.HytechAdLoader
import app.ads.util.JsonUtils
import app.download.DownloadCallback
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import org.json.JSONObject

class NormalClickListener(
    private val adapter: NormalInterstitialAdapter,
    private val snippet: AdHytech.BaseSnippet,
    private val activity: Activity,
    private val holder: InterstitialAdapter.ViewHolder,
) : RjAdLimitClickListener {

    override fun onClick(v: View) {
        // The click is reported before the action runs, so it is counted even if the action does
        // nothing.
        adapter.adCallback?.onClick(adapter.position, adapter.adItem.adId, HytechAdLoader.toPriceJson(snippet))
        // 触摸位置上报
        // 判断具体曝光大小和点击类型，输出对应点击链接
        val height = holder.contentLayout.measuredHeight
        val width = holder.contentLayout.measuredWidth
        snippet.dealClickAction(
            activity,
            height, width, adapter.downX, adapter.downY, adapter.upX, adapter.upY,
            object : DownloadCallback {
                override fun onSuccess(url: String?) {
                    adapter.adCallback?.onDownloadStart(adapter.position, adapter.adItem.adId, HytechAdLoader.toPriceJson(snippet))
                }

                override fun onSuccessWithPaths(packageName: String?, paths: MutableList<String>?) {
                    adapter.adCallback?.let {
                        // If building the JSON throws, info stays null and completion is still
                        // reported.
                        var info: String? = null
                        try {
                            info = JSONObject().apply {
                                put("packageName", packageName)
                                // The paths are stored as one JSON string inside the object.
                                put("reportUrls", JsonUtils.toJson(paths))
                            }.toString()
                        } catch (ignored: Throwable) {
                        }

                        it.onDownloadComplete(adapter.position, adapter.adItem.adId, info)
                    }
                }

                // A failed download produces no report.
                override fun onFailed(packageName: String?) {
                }
            })
    }
}
