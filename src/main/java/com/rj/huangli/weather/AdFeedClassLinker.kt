/*
 * Picks which ad card binder renders each ad feed item: the adapter calls index for an AdFeedItem,
 * and index simply delegates to resolveBinderClass.
 */
package com.rj.huangli.weather

import androidx.recyclerview.widget.RecyclerView
import com.rj.huangli.home.base.binder.AdBinder
import com.rj.huangli.home.base.binder.AdFallbackBinder
import com.rj.huangli.home.base.model.AdFeedItem
import com.rj.huangli.widget.multitype.ClassLinker
import com.rj.huangli.widget.multitype.ItemBinder

/** 根据广告类型选择对应的广告卡片 binder */
internal object AdFeedClassLinker : ClassLinker<AdFeedItem> {
    override fun index(item: AdFeedItem): Class<out ItemBinder<AdFeedItem, out RecyclerView.ViewHolder, *>> {
        return resolveBinderClass(item)
    }

    internal fun resolveBinderClass(adFeedModel: AdFeedItem): @JvmSuppressWildcards Class<out ItemBinder<AdFeedItem, out RecyclerView.ViewHolder, *>> {
        return when {
            // Only adPos 1304 maps to AdBinder; every other position, including unrecognized ones,
            // falls back to AdFallbackBinder, so a class is always returned.
            adFeedModel.adPos == 1304 -> {
                AdBinder::class.java
            }
            else -> {
                AdFallbackBinder::class.java
            }
        }
    }
}
