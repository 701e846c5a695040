/*
 * One row of the daily weather list, showing weekday label, date, condition icon, condition text
 * and temperature range for a single DailyWeather entry. The constructor inflates the row layout
 * once and keeps its five child views, and bindWeather fills them. A null entry only hides the row
 * with GONE and leaves the old values in the views, so a later non-null bind makes it visible
 * again.
 */
package com.rj.huangli.weather.view.daily

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rj.huangli.R
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.weather.WeatherCache
import java.util.Calendar
import kotlin.jvm.JvmOverloads

class DailyWeatherListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val weekText: TextView
    private val dateText: TextView
    private val iconImage: ImageView
    private val conditionText: TextView
    private val tempRangeText: TextView

    init {
        inflate(context, R.layout.view_daily_weather_item_list, this)

        weekText = findViewById(R.id.tv_week_weather_item_list)
        dateText = findViewById(R.id.tv_date_weather_item_list)
        iconImage = findViewById(R.id.iv_weather_icon)
        conditionText = findViewById(R.id.tv_condition_daily_weather_item_list)
        tempRangeText = findViewById(R.id.tv_temp_range_daily_weather_item_list)
    }

    fun bindWeather(weather: WeatherDetailEntity.DailyWeather?) {
        if (weather != null) {
            visibility = VISIBLE
            val calendar = weather.weatherCalendar
            // Yesterday is taken from the device clock when the row is bound, so a row bound
            // before midnight keeps its opacity until it is bound again.
            val yesterday = Calendar.getInstance()
            yesterday.add(Calendar.DAY_OF_MONTH, -1)
            // Yesterday's entry is shown dimmed
            val last = CalendarUtil.isSameDay(calendar, yesterday)
            weekText.setText(WeatherCache.getRelativeDayName(calendar))
            dateText.setText(WeatherCache.formatDate(calendar))
            iconImage.setImageResource(WeatherCache.getWeatherIconRes(weather, 1))
            conditionText.setText(weather.weatherCondition)
            tempRangeText.setText(weather.tempRange)
            // Alpha is set on every bind, so a row reused for another day goes back to full
            // opacity.
            alpha = (if (last) 0.6f else 1.0f).toFloat()
            return
        }
        visibility = GONE
    }
}
