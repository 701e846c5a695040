/*
 * Shows life-style index cards in a GridView inside one list row. Each LifeStyleHolder inflates
 * the layout and attaches its own LifeStyleAdapter. Binding hides the grid when the model has no
 * card items. Otherwise it installs a click listener and hands the items to the adapter. Clicks
 * are throttled by RapidClickGuard and passed on to the tapped card's onClick.
 */
package com.rj.huangli.weather.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.rj.huangli.R
import com.rj.huangli.home.base.binder.ItemBinder
import com.rj.huangli.utils.RapidClickGuard
import com.rj.huangli.weather.adapter.LifeStyleAdapter
import com.rj.huangli.weather.model.CardListHolder
import com.rj.huangli.widget.multitype.BaseViewHolder

class LifeStyleBinder : ItemBinder<CardListHolder, LifeStyleBinder.LifeStyleHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_weather_life_style, parent, false)
        return LifeStyleHolder(view)
    }

    override fun onBindViewHolder(holder: LifeStyleHolder, position: Int, item: CardListHolder) {
        val cardItems = item.cardItems

        // Both a null list and an empty list hide the grid entirely.
        if (cardItems == null || cardItems.isEmpty()) {
            holder.gridView.visibility = View.GONE
        } else {
            holder.gridView.visibility = View.VISIBLE
            // The listener is replaced on every bind and reads holder.adapter when a click
            // happens, so the click position maps to whatever items were set last.
            holder.gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Quick repeated taps are dropped before any card handles them.
                    if (RapidClickGuard.isRapidClick()) return
                    // If getCardItem returns null, the safe call below skips the click.
                    val cardItem = holder.adapter.getCardItem(position)
                    cardItem?.onClick(holder.itemView.context, "calendar_tq_shzs")
                }
            }
            holder.adapter.setItems(cardItems)
        }
    }

    class LifeStyleHolder(view: View): BaseViewHolder(view) {
        val gridView: GridView = view.findViewById(R.id.weather_life_style_grid_view)

        /**
         * The adapter is created with the holder's view context and is reused across binds; only
         * its items change.
         */
        val adapter = LifeStyleAdapter(view.context)

        init {
            gridView.adapter = adapter
        }
    }
}
