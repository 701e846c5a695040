/*
 * Handles a click on an in-house ad. It logs the ad's statistic event with a "-点击" suffix when
 * that event is not blank, opens the ad's url according to its url type, and then reports the
 * click to the adapter's callback with no extra data.
 */
package app.ad.interstitial.adapter

import android.app.Activity
import android.view.View
import app.ads.util.LinkOpener
import app.ads.util.StatisticLogger
import com.rj.adsdk.entity.RjAdPrivate
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

class PrivateAdClickListener(
    private val adapter: PrivateInterstitialView,
    private val adInfo: RjAdPrivate,
    private val activity: Activity,
) : RjAdLimitClickListener {

    override fun onClick(v: View) {
        adInfo.statisticEvent.takeIf {
            it.isNullOrBlank().not()
        }?.let {
            StatisticLogger.instance.logEvent(it + "-点击")
        }
        LinkOpener.handleAction(activity, adInfo.urlType, adInfo.url)
        adapter.adCallback?.onClick(adapter.position, adapter.adItem.adId, null)
    }

}
