/*
 * Shows hourly forecasts as a horizontally scrolling list nested inside one outer row. The binder
 * creates a RecyclerView with a horizontal LinearLayoutManager. Each HourlyWeatherHolder owns its
 * own HourlyListAdapter, attached when the holder is built. Binding pushes the model's
 * hourlyWeathers and showCondition flag into that adapter. Assigning the list requests a full
 * refresh, which fills one inflated item per hour with time, icon, temperature and optional
 * condition text.
 */
package com.rj.huangli.weather.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rj.huangli.R
import com.rj.huangli.home.base.binder.ItemBinder
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.utils.DensityUtils
import com.rj.huangli.utils.getItem
import com.rj.huangli.utils.getSize
import com.rj.huangli.weather.WeatherCache
import com.rj.huangli.weather.model.HourlyWeatherHolder as HourlyWeatherModel
import com.rj.huangli.widget.multitype.BaseViewHolder

class HourlyWeatherBinder : ItemBinder<HourlyWeatherModel, HourlyWeatherBinder.HourlyWeatherHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val recyclerView = RecyclerView(parent.context)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        // Adds 14dp of padding above the inner list and 10dp below it, with none at the sides.
        recyclerView.setPadding(0, DensityUtils.dpToPx(14f), 0, DensityUtils.dpToPx(10f))
        recyclerView.setBackgroundResource(R.drawable.weather_round_corner_bg)
        return HourlyWeatherHolder(recyclerView)
    }

    override fun onBindViewHolder(holder: HourlyWeatherHolder, position: Int, item: HourlyWeatherModel) {
        holder.adapter.weathers = item.hourlyWeathers
        // Only the value 1 turns the condition text on; any other value hides it. The flag has no
        // refreshing setter, so it relies on the refresh requested by the weathers assignment just
        // above.
        holder.adapter.showCondition = item.showCondition == 1
    }

    class HourlyWeatherHolder(itemView: View): BaseViewHolder(itemView) {

        private val recyclerView = itemView as RecyclerView
        /**
         * There is one adapter per holder, so each outer row keeps its own inner list state.
         */
        val adapter = HourlyListAdapter()

        init {
            recyclerView.adapter = adapter
        }
    }

    class HourlyListAdapter: RecyclerView.Adapter<HourlyListAdapter.HourlyItemViewHolder>() {

        /**
         * Any reassignment, including null, calls notifyDataSetChanged and redraws the whole inner
         * list.
         */
        var weathers: List<WeatherDetailEntity.HourlyWeather>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * This is read only in onBindItemViewHolder, so changing it alone does not redraw
         * anything.
         */
        var showCondition = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyItemViewHolder {
            return onCreateItemViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: HourlyItemViewHolder, position: Int) {
            onBindItemViewHolder(holder, position)
        }

        override fun getItemCount(): Int {
            // The item count is taken from getSize over weathers, so the list can be left unset.
            return getSize(weathers)
        }

        fun onCreateItemViewHolder(parent: ViewGroup, i: Int): HourlyItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_weather_hourly_item, parent, false)
            return HourlyItemViewHolder(view)
        }

        fun onBindItemViewHolder(holder: HourlyItemViewHolder, i: Int) {
            // When no entry is available at position i, the row is hidden instead of being filled
            // with stale data.
            val item: WeatherDetailEntity.HourlyWeather? = getItem(weathers, i)

            if (item == null) {
                holder.itemView.visibility = View.GONE
                return
            }

            holder.timeText.text = item.timeText
            holder.icon.setImageResource(WeatherCache.getWeatherIconId(item.iconId, 1))
            // For example, a temp of 23 is shown as "23°".
            holder.tempText.text = "${item.temp}°"

            if (showCondition) {
                holder.conditionText.visibility = View.VISIBLE
                holder.conditionText.text = item.weather
            } else {
                holder.conditionText.visibility = View.GONE
            }

            // The current hour's time is drawn at full opacity and every other hour at 60%, which
            // marks "now" in the strip.
            holder.timeText.alpha = if (item.isNow) 1f else 0.6f
        }

        class HourlyItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val timeText: TextView = itemView.findViewById(R.id.tv_hourly_time)
            val icon: ImageView = itemView.findViewById(R.id.iv_hourly_icon)
            val tempText: TextView = itemView.findViewById(R.id.tv_hourly_temp)
            val conditionText: TextView = itemView.findViewById(R.id.tv_hourly_condition)
        }

    }
}
