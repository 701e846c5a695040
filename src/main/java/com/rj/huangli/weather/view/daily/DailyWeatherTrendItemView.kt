/*
 * One column of the daily weather trend, showing weekday label, date, day and night condition text
 * and the day and night icons for a single DailyWeather. The constructor inflates the layout,
 * keeps the child views and reads, once, the pixel sizes of the dimension resources that describe
 * everything stacked above the trend line. bindWeather fills the views. getLineTopOffset rebuilds
 * the line's start position from those stored sizes alone, so it does not depend on binding or
 * measuring, but it has to follow the vertical order of the layout.
 */
package com.rj.huangli.weather.view.daily

import android.content.Context
import android.graphics.Paint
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

class DailyWeatherTrendItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val weekText: TextView
    private val dateText: TextView
    private val dayWeatherText: TextView
    private val nightWeatherText: TextView

    private val dayIcon: ImageView
    private val nightIcon: ImageView

    /**
     * These are resource values read at construction, not the sizes the child views end up with,
     * and paddingTop here is the resource dimension rather than the padding applied to this view.
     */
    private val paddingTop: Int
    private val weekTextSize: Int
    private val dateTextSize: Int
    private val conditionTextSize: Int
    private val conditionMarginTop: Int
    private val iconSize: Int
    private val iconMarginTop: Int
    private val lineMarginTop: Int

    init {
        inflate(context, R.layout.view_daily_weather_item_trend, this)

        weekText = findViewById(R.id.tv_week)
        dateText = findViewById(R.id.tv_date)
        dayWeatherText = findViewById(R.id.tv_weather_day)
        nightWeatherText = findViewById(R.id.tv_weather_night)

        dayIcon = findViewById(R.id.iv_weather_icon_day)
        nightIcon = findViewById(R.id.iv_weather_icon_night)

        val res = context.resources
        paddingTop = res.getDimensionPixelSize(R.dimen.daily_trend_item_padding_top)
        weekTextSize = res.getDimensionPixelSize(R.dimen.daily_trend_item_week_text_size)
        dateTextSize = res.getDimensionPixelSize(R.dimen.daily_trend_item_date_text_size)
        conditionTextSize = res.getDimensionPixelSize(R.dimen.daily_trend_item_condition_text_size)
        conditionMarginTop = res.getDimensionPixelSize(R.dimen.daily_trend_item_condition_margin_top)
        iconSize = res.getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_size)
        iconMarginTop = res.getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_margin_top)
        lineMarginTop = res.getDimensionPixelSize(R.dimen.daily_trend_item_line_margin_top)
    }

    /**
     * A null entry hides the column, and the views keep their previous values.
     */
    fun bindWeather(weather: WeatherDetailEntity.DailyWeather?) {
        if (weather == null) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        bindDate(weather)
        nightWeatherText.setText(weather.nightWea)
        dayWeatherText.setText(weather.dayWea)
        val dayIconRes = WeatherCache.getWeatherIconId(weather.dayImg, 1)
        dayIcon.setImageResource(dayIconRes)
        // Only the night image code goes through toNightIconKey before the icon lookup, while the
        // day code is looked up directly.
        val nightIconRes =
            WeatherCache.getWeatherIconId(WeatherCache.toNightIconKey(weather.nightImg), 1)
        nightIcon.setImageResource(nightIconRes)
    }

    /** Vertical offset from the item top to where the trend line area starts. */
    fun getLineTopOffset(): Int {
        // The sum stays a Float and is cut to Int once at the end. Example: padding 10, text
        // heights 20.5, 16.2 and 18.1, condition margin 4, icon margin 6, icon 24 and line margin
        // 8 add up to 106.8, which returns 106.
        val weekTextHeight = measureTextHeight(weekTextSize)
        val dateTextHeight = measureTextHeight(dateTextSize)
        val conditionTextHeight = measureTextHeight(conditionTextSize)
        var offset = paddingTop.toFloat()
        offset += weekTextHeight
        offset += dateTextHeight
        offset += conditionTextHeight
        offset += conditionMarginTop
        offset += iconMarginTop
        offset += iconSize
        offset += lineMarginTop
        return offset.toInt()
    }

    /**
     * A new Paint with only the text size set is created on each call, so the TextViews' own
     * typeface and line spacing play no part. The height is bottom minus top of its font metrics.
     */
    private fun measureTextHeight(textSize: Int): Float {
        val paint = Paint()
        paint.textSize = textSize.toFloat()
        val fontMetrics = paint.fontMetrics
        return fontMetrics.bottom - fontMetrics.top
    }

    private fun bindDate(weather: WeatherDetailEntity.DailyWeather) {
        val calendar = weather.weatherCalendar
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_MONTH, -1)
        // Yesterday's entry is shown dimmed
        val last = CalendarUtil.isSameDay(calendar, yesterday)
        weekText.setText(WeatherCache.getRelativeDayName(calendar))
        dateText.setText(WeatherCache.formatDate(calendar))
        // The alpha applies to the whole column, so yesterday's icons and condition texts are
        // dimmed as well.
        alpha = (if (last) 0.6f else 1.0f).toFloat()
    }
}
