/*
 * Renders a daily-weather model as one full-width list row. The view holder builds a
 * DailyWeatherViewContainer in code instead of inflating a layout. Binding hands the model's
 * dailyWeathers list to that container, which draws the days.
 */
package com.rj.huangli.weather.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rj.huangli.home.base.binder.ItemBinder
import com.rj.huangli.weather.model.DailyWeatherHolder as DailyWeatherModel
import com.rj.huangli.weather.view.daily.DailyWeatherViewContainer
import com.rj.huangli.widget.multitype.BaseViewHolder

class DailyWeatherBinder : ItemBinder<DailyWeatherModel, DailyWeatherBinder.DailyWeatherHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val container = DailyWeatherViewContainer(parent.context)
        // RecyclerView.LayoutParams are used because the container is a direct child of the list;
        // it fills the width and wraps its own height.
        container.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return DailyWeatherHolder(container)
    }

    override fun onBindViewHolder(holder: DailyWeatherHolder, position: Int, item: DailyWeatherModel) {
        // Each bind replaces the container's list, so a recycled holder shows only the new item's
        // days.
        holder.container.setWeatherList(item.dailyWeathers)
    }

    class DailyWeatherHolder(view: View): BaseViewHolder(view) {
        /**
         * The cast holds because onCreateViewHolder only ever builds this holder around a
         * DailyWeatherViewContainer.
         */
        val container = view as DailyWeatherViewContainer
    }
}
