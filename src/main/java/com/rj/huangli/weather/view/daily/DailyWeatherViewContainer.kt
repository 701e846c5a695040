/*
 * Hosts the daily forecast in two styles, a list view and the trend chart inside a horizontal
 * scroll view, with a radio group switching between them. The chosen style is stored through
 * WeatherPrefs and restored when the view is created. setWeatherList feeds the same data to both
 * styles, so switching needs no rebinding.
 */
package com.rj.huangli.weather.view.daily

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.rj.huangli.R
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.prefs.WeatherPrefs

class DailyWeatherViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val titleLayout: LinearLayout
    private val styleGroup: RadioGroup
    private val listView: DailyWeatherListView
    private val trendView: DailyWeatherTrendView

    private val trendScrollView: HorizontalScrollView

    private var isListSelected = false

    init {
        View.inflate(context, R.layout.view_daily_weather_container, this)

        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_weather_list_horizontal)
        showDividers = SHOW_DIVIDER_MIDDLE

        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)

        titleLayout = findViewById(R.id.ll_daily_weather_title)

        styleGroup = findViewById(R.id.rg_daily_weather_style)
        listView = findViewById(R.id.daily_weather_list_style)
        trendView = findViewById(R.id.daily_weather_trend_style)

        trendScrollView = findViewById(R.id.hsv_daily_weather_trend_style)

        // Choosing the list makes the trend scroll INVISIBLE, which keeps its space, while
        // choosing the trend hides the list with GONE. The preference is written only when the
        // selection actually changes.
        styleGroup.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.rb_daily_weather_style_list -> {
                    listView.visibility = VISIBLE
                    trendScrollView.visibility = INVISIBLE
                    if (!isListSelected) {
                        isListSelected = true
                        WeatherPrefs.setAlternateStyle()
                    }
                }
                R.id.rb_daily_weather_style_trend -> {
                    listView.visibility = GONE
                    trendScrollView.visibility = VISIBLE
                    if (isListSelected) {
                        isListSelected = false
                        WeatherPrefs.setDefaultStyle()
                    }
                }
            }
        }

        // Read before check(), so when the listener above fires for this initial selection, the
        // flag already matches and the preference is not written again.
        isListSelected = WeatherPrefs.isAlternateStyle()

        if (isListSelected) {
            styleGroup.check(R.id.rb_daily_weather_style_list)
        } else {
            styleGroup.check(R.id.rb_daily_weather_style_trend)
        }
    }

    /**
     * Both styles are bound even though only one is visible at a time.
     */
    fun setWeatherList(weatherList: List<WeatherDetailEntity.DailyWeather>?) {
        listView.bindWeatherList(weatherList)
        trendView.setWeatherList(weatherList)
    }
}
