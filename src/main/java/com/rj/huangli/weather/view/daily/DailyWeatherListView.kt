/*
 * Vertical container holding one DailyWeatherListItemView per entry of a daily weather list, with
 * a divider drawable shown only between rows. bindWeatherList matches the existing children to the
 * new list in place instead of clearing them: it rebinds rows that are already there, removes
 * surplus rows and appends missing ones. When size is zero or less, the whole view is hidden.
 */
package com.rj.huangli.weather.view.daily

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rj.huangli.R
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.utils.getItem
import com.rj.huangli.utils.getSize
import kotlin.jvm.JvmOverloads
import kotlin.math.max

class DailyWeatherListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list spans the parent's width and
        // grows with its rows.
        layoutParams = LayoutParams(-1, -2)
        orientation = VERTICAL
        dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.divider_weather_list_horizontal)
        showDividers = SHOW_DIVIDER_MIDDLE
    }

    fun bindWeatherList(list: List<WeatherDetailEntity.DailyWeather>?) {
        val size = getSize(list)
        if (size <= 0) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        // Reuse existing item views, drop surplus ones and add missing ones
        for (i in 0 until max(size, childCount)) {
            val weather: WeatherDetailEntity.DailyWeather? = getItem(list, i)
            val child: View? = getChildAt(if (weather != null) i else size)
            if (weather != null && child != null && child is DailyWeatherListItemView) {
                child.bindWeather(weather)
            } else if (weather == null && child != null) {
                // Removing a child shifts later children down, so each surplus row is taken at
                // index size.
                this.removeView(child)
            } else if (weather != null && child == null) {
                val item = DailyWeatherListItemView(context)
                item.bindWeather(weather)
                this.addView(item)
            }
        }
    }
}
