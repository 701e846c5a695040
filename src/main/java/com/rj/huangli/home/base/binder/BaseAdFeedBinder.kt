/*
 * Binds AdFeedItem entries to list rows that are built in code rather than inflated. Each row is a
 * vertical LinearLayout holding an AdFeedView and a 10dp divider below it. The companion builds
 * and binds these rows, so callers outside the list can reuse the same layout with their own
 * padding and callback. The list path calls the companion with no callback. Binding asks the
 * AdFeedView to show the item's ad data and shows or hides the divider from the item's flag.
 */
package com.rj.huangli.home.base.binder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rj.huangli.R
import com.rj.huangli.ad.AdFeedView
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.home.base.model.AdFeedItem
import com.rj.huangli.utils.DensityUtils
import com.rj.huangli.widget.multitype.BaseViewHolder

@Suppress("MemberVisibilityCanBePrivate")
open class BaseAdFeedBinder : ItemBinder<AdFeedItem, BaseAdFeedBinder.AdFeedViewHolder>() {

    /** The screen the list shows in, given by its fragment. */
    var activity: Activity? = null

    /**
     * Looks up the two views by the ids that createViewHolder assigns, so the holder only works
     * with rows built there.
     */
    class AdFeedViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var adFeedView: AdFeedView

        var divider: View

        init {
            adFeedView = itemView.findViewById(R.id.ad_feed_container)
            divider = itemView.findViewById(R.id.ad_feed_divider)
        }
    }

    companion object AdFeedBinderCompanion {
        fun createViewHolder(parent: ViewGroup): AdFeedViewHolder {
            // Passing -1 for both paddings keeps the AdFeedView's own padding on all four sides.
            return createViewHolder(parent, -1, -1)
        }

        // A negative padding keeps the view's own padding; otherwise it is split evenly between both sides
        fun createViewHolder(parent: ViewGroup, hPadding: Int, vPadding: Int): AdFeedViewHolder {
            val feedParent = LinearLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.VERTICAL
            }
            val adFeedView = AdFeedView(parent.context).apply {
                id = R.id.ad_feed_container
                var l = paddingLeft
                var r = paddingRight
                var t = paddingTop
                var b = paddingBottom
                if (hPadding >= 0) {
                    // Integer division splits the total, so a hPadding of 21 gives 10 on each side
                    // and drops 1.
                    l = hPadding / 2
                    r = l
                }
                if (vPadding >= 0) {
                    t = vPadding / 2
                    b = t
                }
                // setPadding is called only when at least one side differs from the current
                // padding.
                if (l != paddingLeft || t != paddingTop || r != paddingRight || b != paddingBottom) {
                    setPadding(l, t, r, b)
                }
            }
            feedParent.addView(adFeedView)
            val feedDivider = View(parent.context).apply {
                id = R.id.ad_feed_divider
                // The divider starts hidden, and bindItem decides its visibility for each item.
                visibility = View.GONE
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(10f))
                setBackgroundColor(ContextCompat.getColor(CalendarApplication.getInstance(), R.color.main_bg))
            }
            feedParent.addView(feedDivider)
            return AdFeedViewHolder(feedParent)
        }

        /**
         * A null item or any type other than AdFeedItem is ignored, leaving the holder showing
         * whatever it had before.
         */
        fun bind(holder: AdFeedViewHolder, item: Any?, feedCallback: AdFeedView.AdFeedCallback?) {
            if (item is AdFeedItem) {
                bindItem(holder, item, feedCallback)
            }
        }

        private fun bindItem(holder: AdFeedViewHolder, item: AdFeedItem, feedCallback: AdFeedView.AdFeedCallback?) {
            holder.adFeedView.showAd(item.toFeedData(), holder, feedCallback)
            holder.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AdFeedViewHolder {
        return createViewHolder(parent)
    }

    /**
     * The list path passes no callback to the ad view.
     */
    override fun onBindViewHolder(holder: AdFeedViewHolder, position: Int, item: AdFeedItem) {
        bindItem(holder, item, null)
    }
}
