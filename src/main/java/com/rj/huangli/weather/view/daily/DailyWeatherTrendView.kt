/*
 * Draws a day-by-day temperature chart: a horizontal row of per-day item views, with two smooth
 * curves painted over it, one through the daytime temperatures and one through the night
 * temperatures. setWeatherList runs every step in a fixed order. It syncs the child views to the
 * list, parses the temperatures and their overall range, maps each day to a pair of canvas points,
 * derives Bézier control points and then invalidates. dispatchDraw lets the children draw first
 * and then strokes the curves, ring markers and degree labels on top. When the first entry is
 * yesterday, its segment and markers use a separate set of colours and line width.
 */
package com.rj.huangli.weather.view.daily

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rj.huangli.R
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.utils.DensityUtils
import com.rj.huangli.utils.getItem
import com.rj.huangli.utils.getSize
import com.rj.huangli.utils.NumberParser
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min

class DailyWeatherTrendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These are pixel sizes read from dimension resources in initColorsAndSizes. tempCircleRadius
     * minus tempLineWidth gives the radius of the white centre that turns each filled dot into a
     * ring.
     */
    private var tempLineWidth = 0
    private var tempCircleRadius = 0
    private var yesterdayTempLineWidth = 0

    /**
     * weatherItemWidth and itemSpacing set each point's x position. lineAreaHeight is the vertical
     * pixel span that the whole temperature range is stretched over.
     */
    private var weatherItemWidth = 0
    private var lineAreaHeight = 0
    private var itemSpacing = 0

    /**
     * Horizontal row holding one DailyWeatherTrendItemView per day. computePoints reaches it as
     * child 0 of this view, so it must stay the first child added.
     */
    private val itemContainer = LinearLayout(context)

    private fun initColorsAndSizes() {
        dayLineColor = ContextCompat.getColor(context, R.color.day_line_color)
        nightLineColor = ContextCompat.getColor(context, R.color.night_line_color)
        dayCircleColor = ContextCompat.getColor(context, R.color.day_circle_color)
        nightCircleColor = ContextCompat.getColor(context, R.color.night_circle_color)

        yesterdayDayLineColor = ContextCompat.getColor(context, R.color.yesterday_day_line_color)
        yesterdayNightLineColor =
            ContextCompat.getColor(context, R.color.yesterday_night_line_color)
        yesterdayDayCircleColor =
            ContextCompat.getColor(context, R.color.yesterday_day_circle_color)
        yesterdayNightCircleColor =
            ContextCompat.getColor(context, R.color.yesterday_night_circle_color)

        tempTextColor = ContextCompat.getColor(context, R.color.temp_text_color)
        yesterdayTempTextColor = ContextCompat.getColor(context, R.color.yesterday_temp_text_color)

        val resources = context.resources
        tempTextSize = resources.getDimensionPixelSize(R.dimen.temp_text_size)

        tempLineWidth = resources.getDimensionPixelSize(R.dimen.temp_line_width)
        tempCircleRadius = resources.getDimensionPixelSize(R.dimen.temp_circle_radius)
        yesterdayTempLineWidth = resources.getDimensionPixelSize(R.dimen.yesterday_temp_line_width)

        weatherItemWidth = resources.getDimensionPixelSize(R.dimen.weather_item_width)
        lineAreaHeight = resources.getDimensionPixelSize(R.dimen.weather_line_area_height)
        // Half a dp in pixels, added to the item width when stepping the x position from one day
        // to the next.
        itemSpacing = DensityUtils.dpToPx(0.5f)

        textPaint.textSize = tempTextSize.toFloat()
    }

    companion object {
        /**
         * Fraction of the horizontal distance to a neighbouring point at which a control point is
         * placed. With points 100 px apart, each control point sits 40 px from its point.
         */
        const val curveRatio = 0.4f
    }

    private val textBounds = Rect()

    /**
     * Set when the first entry's date is the day before today. Segment 0 then goes into the
     * yesterday paths, and point 0 uses the yesterday colours.
     */
    private var hasYesterday = false

    private var weatherList: List<WeatherDetailEntity.DailyWeather>? = null

    /**
     * maxDayTemp is the highest day temperature and minNightTemp the lowest night temperature.
     * tempRange is their difference, which computePoints divides by.
     */
    private var maxDayTemp = 0f
    private var minNightTemp = 0f
    private var tempRange = 0f

    private var dayLineColor = 0
    private var nightLineColor = 0
    private var dayCircleColor = 0
    private var nightCircleColor = 0

    private var yesterdayDayLineColor = 0
    private var yesterdayNightLineColor = 0
    private var yesterdayDayCircleColor = 0
    private var yesterdayNightCircleColor = 0

    private var tempTextSize = 0
    private var tempTextColor = 0
    private var yesterdayTempTextColor = 0

    /**
     * Shared by the curves and the markers. dispatchDraw changes its style, width and colour
     * between draws, so each draw sets what it needs first.
     */
    private val linePaint = Paint()
    private val textPaint = Paint()

    private val dayPath = Path()
    private val nightPath = Path()

    private val yesterdayDayPath = Path()
    private val yesterdayNightPath = Path()

    /**
     * Three parallel lists. dailyTempPairs holds the (day, night) temperatures of each entry and
     * dailyTempPoints the matching canvas points. controlPoints holds 2n − 2 Bézier handles for n
     * points, ordered so that segment k uses handles 2k and 2k + 1.
     */
    private val dailyTempPairs = arrayListOf<Pair<Float, Float>>()
    private val dailyTempPoints = arrayListOf<Pair<PointF, PointF>>()
    private val controlPoints = arrayListOf<Pair<PointF, PointF>>()

    /**
     * Properties and this block run in declaration order. The colour and size fields above are
     * initialised to 0 before initColorsAndSizes fills them here, so their values are not reset
     * afterwards. textPaint also already exists when its text size is set.
     */
    init {
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE

        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL

        itemContainer.orientation = LinearLayout.HORIZONTAL
        itemContainer.dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.divider_weather_list_vertical)
        itemContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

        setWillNotDraw(false)
        initColorsAndSizes()
        addView(itemContainer)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Children draw first, so the curves, markers and labels land on top of the item views.
        super.dispatchDraw(canvas)

        dayPath.reset()
        nightPath.reset()
        yesterdayDayPath.reset()
        yesterdayNightPath.reset()
        // The paths are reset before this check, so shapes from earlier data never reappear. With
        // fewer than two points, only the children are shown.
        if (dailyTempPoints.size <= 1) return

        val yesterdayTemp = dailyTempPoints[0]

        yesterdayDayPath.moveTo(yesterdayTemp.first.x, yesterdayTemp.first.y)
        yesterdayNightPath.moveTo(yesterdayTemp.second.x, yesterdayTemp.second.y)

        val todayTemp = dailyTempPoints[1]

        // With a yesterday entry, today's curves start at point 1 and segment 0→1 goes into the
        // yesterday paths. Otherwise today's curves start at point 0, and the yesterday paths are
        // built but never drawn.
        if (hasYesterday) {
            dayPath.moveTo(todayTemp.first.x, todayTemp.first.y)
            nightPath.moveTo(todayTemp.second.x, todayTemp.second.y)
        } else {
            dayPath.moveTo(yesterdayTemp.first.x, yesterdayTemp.first.y)
            nightPath.moveTo(yesterdayTemp.second.x, yesterdayTemp.second.y)
        }

        // Each segment uses two consecutive control points and ends at the next temperature point
        for (i in 0 until dailyTempPoints.size * 2 - 2 step 2) {
            // With 4 points, i runs 0, 2 and 4. For example, i = 2 uses handles 2 and 3 and ends
            // at point 2.
            val leftControlPointPair = getItem(controlPoints, i)
            val rightControlPointPair = getItem(controlPoints, i + 1)
            val endPointPair = dailyTempPoints[i / 2 + 1]

            // A missing handle abandons the whole draw, so no curves, markers or labels appear in
            // that frame.
            if (leftControlPointPair == null || rightControlPointPair == null) {
                return
            }

            val leftControlDayPoint = leftControlPointPair.first
            val rightControlDayPoint = rightControlPointPair.first
            val endDayPoint = endPointPair.first

            val leftControlNightPoint = leftControlPointPair.second
            val rightControlNightPoint = rightControlPointPair.second
            val endNightPoint = endPointPair.second

            if (i == 0 && hasYesterday) {
                yesterdayDayPath.cubicTo(
                    leftControlDayPoint.x, leftControlDayPoint.y,
                    rightControlDayPoint.x, rightControlDayPoint.y,
                    endDayPoint.x, endDayPoint.y
                )
                yesterdayNightPath.cubicTo(
                    leftControlNightPoint.x, leftControlNightPoint.y,
                    rightControlNightPoint.x, rightControlNightPoint.y,
                    endNightPoint.x, endNightPoint.y
                )
            } else {
                dayPath.cubicTo(
                    leftControlDayPoint.x, leftControlDayPoint.y,
                    rightControlDayPoint.x, rightControlDayPoint.y,
                    endDayPoint.x, endDayPoint.y
                )
                nightPath.cubicTo(
                    leftControlNightPoint.x, leftControlNightPoint.y,
                    rightControlNightPoint.x, rightControlNightPoint.y,
                    endNightPoint.x, endNightPoint.y
                )
            }
        }

        // Restored to STROKE because the marker loop below left the paint in FILL after the
        // previous frame.
        linePaint.style = Paint.Style.STROKE

        //绘制昨天的曲线
        if (hasYesterday) {
            linePaint.strokeWidth = yesterdayTempLineWidth.toFloat()

            linePaint.color = yesterdayDayLineColor
            canvas?.drawPath(yesterdayDayPath, linePaint)

            linePaint.color = yesterdayNightLineColor
            canvas?.drawPath(yesterdayNightPath, linePaint)
        }


        linePaint.strokeWidth = tempLineWidth.toFloat()
        linePaint.color = dayLineColor
        canvas?.drawPath(dayPath, linePaint)

        linePaint.color = nightLineColor
        canvas?.drawPath(nightPath, linePaint)

        // Markers are filled discs drawn with the same paint.
        linePaint.style = Paint.Style.FILL
        linePaint.strokeJoin

        for (i in dailyTempPoints.indices) {
            val pointPair = dailyTempPoints[i]

            val dayPoint = pointPair.first
            val nightPoint = pointPair.second

            // The text colour chosen in this branch also applies to both labels of this point.
            if (i == 0 && hasYesterday) {
                linePaint.color = yesterdayDayCircleColor
                canvas?.drawCircle(dayPoint.x, dayPoint.y, tempCircleRadius.toFloat(), linePaint)

                linePaint.color = yesterdayNightCircleColor
                canvas?.drawCircle(
                    nightPoint.x,
                    nightPoint.y,
                    tempCircleRadius.toFloat(),
                    linePaint
                )

                textPaint.color = yesterdayTempTextColor
            } else {
                linePaint.color = dayCircleColor
                canvas?.drawCircle(dayPoint.x, dayPoint.y, tempCircleRadius.toFloat(), linePaint)

                linePaint.color = nightCircleColor
                canvas?.drawCircle(
                    nightPoint.x,
                    nightPoint.y,
                    tempCircleRadius.toFloat(),
                    linePaint
                )

                textPaint.color = tempTextColor
            }

            // A white disc of radius tempCircleRadius − tempLineWidth covers the centre of each
            // coloured dot, leaving a ring as wide as the curve line. For example, radius 8 and
            // width 3 leave a 5 px white centre.
            linePaint.color = Color.WHITE
            canvas?.drawCircle(
                dayPoint.x,
                dayPoint.y,
                (tempCircleRadius - tempLineWidth).toFloat(),
                linePaint
            )
            canvas?.drawCircle(
                nightPoint.x,
                nightPoint.y,
                (tempCircleRadius - tempLineWidth).toFloat(),
                linePaint
            )

            // The Float string "25.0" becomes "25°". The label is centred horizontally on the
            // point, with its baseline half a text height above it.
            var text = formatTemp(dailyTempPairs[i].first.toString()) + "°"
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            canvas?.drawText(
                text, 0, text.length,
                dayPoint.x - textBounds.width() / 2, dayPoint.y - textBounds.height() / 2f, textPaint
            )

            text = formatTemp(dailyTempPairs[i].second.toString()) + "°"
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            // The night label sits below its point, with its baseline 1.5 text heights down, so
            // the top of the text lands about half a text height under the point.
            canvas?.drawText(
                text, 0, text.length,
                nightPoint.x - textBounds.width() / 2, nightPoint.y + 1.5f * textBounds.height(), textPaint
            )
        }
    }

    /**
     * Strips trailing fractional zeros and a leftover point, but only when '.' appears after the
     * first character. "25.0" becomes "25", "25.50" becomes "25.5" and "25" is unchanged. Null or
     * blank input gives "".
     */
    private fun formatTemp(temp: String?): String {
        if (temp.isNullOrBlank()) return ""
        return if (temp.indexOf(".") > 0) {
            temp.replace(Regex("0+?$"), "").replace(Regex("[.]$"), "")
        } else {
            temp
        }
    }

    /**
     * The order of these steps matters. computePoints reads the child views made by
     * updateItemViews and the temperatures and range from getTempFromWeather, and
     * computeControlPoints reads the points.
     */
    fun setWeatherList(weatherList: List<WeatherDetailEntity.DailyWeather>?) {
        this.weatherList = weatherList

        updateItemViews()
        getTempFromWeather()
        computePoints()
        computeControlPoints()
        invalidate()
    }

    /**
     * Makes the row's child count match the list size and reuses existing item views by index.
     */
    private fun updateItemViews() {
        val l1Size = getSize(weatherList)
        val l2Size = itemContainer.childCount
        // An empty or null list hides the whole view and returns without touching the children or
        // the computed data.
        if (l1Size <= 0) {
            visibility = GONE
            return
        }
        visibility = VISIBLE

        val size = max(l1Size, l2Size)
        for (i in 0 until size) {
            val weatherData = getItem(weatherList, i)
            // Past the end of the list, the child at index l1Size is picked each time, because
            // every removal shifts the later children down. For example, 7 children and 5 entries
            // remove child 5 twice.
            val childView = itemContainer.getChildAt(if (weatherData != null) i else l1Size)

            // A child that is not a DailyWeatherTrendItemView is left as it is and not rebound.
            if (weatherData != null && childView != null && childView is DailyWeatherTrendItemView) {
                childView.bindWeather(weatherData)
            } else if (weatherData == null && childView != null) {
                itemContainer.removeView(childView)
            } else if (weatherData != null && childView == null) {
                val itemView = DailyWeatherTrendItemView(context)
                itemView.bindWeather(weatherData)
                itemContainer.addView(itemView)
            }
        }
    }

    private fun computePoints() {
        dailyTempPoints.clear()

        // Each index of dailyTempPairs needs a DailyWeatherTrendItemView child at the same index
        // in this row, or the cast below fails.
        val itemContainer = this.getChildAt(0) as LinearLayout

        for (i in dailyTempPairs.indices) {
            val pair = dailyTempPairs[i]
            val view = itemContainer.getChildAt(i) as DailyWeatherTrendItemView

            // For example, with item width 100 and spacing 1, i = 2 gives 2 × 101 + 50 = 252, the
            // centre of the third item.
            val xPos = (i * (weatherItemWidth + itemSpacing) + weatherItemWidth / 2f)

            val dayTemp = pair.first
            val nightTemp = pair.second

            // Both curves are scaled against maxDayTemp and tempRange, so y grows as temperature
            // falls. With max 30, range 20 and lineAreaHeight 200, a 25° day lands 50 px below the
            // item's line top offset and a 10° night lands 200 px below it.
            val yDayPos = (maxDayTemp - dayTemp) * 1f / tempRange * lineAreaHeight + view.getLineTopOffset()
            val yNightPos = (maxDayTemp - nightTemp) * 1f / tempRange * lineAreaHeight + view.getLineTopOffset()

            val dayPoint = PointF(xPos, yDayPos)
            val nightPoint = PointF(xPos, yNightPos)

            dailyTempPoints.add(Pair(dayPoint, nightPoint))
        }
    }

    /**
     * Gives the first and last points one handle each and every inner point two. With n ≥ 2 points
     * this yields the 2n − 2 handles that dispatchDraw pairs per segment.
     */
    private fun computeControlPoints() {
        controlPoints.clear()
        if (dailyTempPoints.size <= 1) return

        for (i in dailyTempPoints.indices) {
            val pair = dailyTempPoints[i]
            // Each end point gets one handle at its own y, pointing toward its only neighbour, so
            // the curve leaves and enters the end points level.
            if (i == 0) {
                val nextPair = dailyTempPoints[i + 1]

                val dayPoint = pair.first
                val dayNextPoint = nextPair.first

                val nightPoint = pair.second
                val nightNextPoint = nextPair.second


                val dayPointX = dayPoint.x + (dayNextPoint.x - dayPoint.x) * curveRatio
                val dayPointY = dayPoint.y
                val nightPointX = nightPoint.x + (nightNextPoint.x - nightPoint.x) * curveRatio
                val nightPointY = nightPoint.y


                val point1 = PointF(dayPointX, dayPointY)
                val point2 = PointF(nightPointX, nightPointY)

                controlPoints.add(Pair(point1, point2))
            } else if (i == dailyTempPoints.size - 1) {
                val dayPoint = pair.first
                val nightPoint = pair.second

                val lastPair = dailyTempPoints[i - 1]

                val dayLastPoint = lastPair.first
                val nightLastPoint = lastPair.second

                val dayPointX = dayPoint.x - (dayPoint.x - dayLastPoint.x) * curveRatio
                val dayPointY = dayPoint.y

                val nightPointX = nightPoint.x - (nightPoint.x - nightLastPoint.x) * curveRatio
                val nightPointY = nightPoint.y

                val point1 = PointF(dayPointX, dayPointY)
                val point2 = PointF(nightPointX, nightPointY)

                controlPoints.add(Pair(point1, point2))
            } else {
                val lastPair = dailyTempPoints[i - 1]
                val nextPair = dailyTempPoints[i + 1]

                val dayPoint = pair.first
                val dayLastPoint = lastPair.first
                val dayNextPoint = nextPair.first

                val nightPoint = pair.second
                val nightLastPoint = lastPair.second
                val nightNextPoint = nextPair.second

                // Both control points lie on the line through the point, parallel to the neighbours' chord
                val dayK = (dayNextPoint.y - dayLastPoint.y) * 1f / (dayNextPoint.x - dayLastPoint.x)
                // For example, neighbours (50,100) and (250,120) around the point (150,80) give
                // slope 0.1 and intercept 65. The handles land at (110,76) and (190,84), so the
                // curve's direction stays continuous through the point.
                val dayB = dayPoint.y - dayK * dayPoint.x
                val dayPointX = dayPoint.x - (dayPoint.x - dayLastPoint.x) * curveRatio

                val nightK =
                    (nightNextPoint.y - nightLastPoint.y) * 1f / (nightNextPoint.x - nightLastPoint.x)
                val nightB = nightPoint.y - nightK * nightPoint.x
                val nightPointX =
                    nightPoint.x - (nightPoint.x - nightLastPoint.x) * curveRatio

                val point1 = PointF(dayPointX, dayK * dayPointX + dayB)
                val point2 = PointF(nightPointX, nightK * nightPointX + nightB)

                // The left handle is added before the right one, which matches the 2k, 2k + 1
                // order the segments use.
                controlPoints.add(Pair(point1, point2))

                val d2PointX = dayPoint.x + (dayNextPoint.x - dayPoint.x) * curveRatio
                val n2PointX = nightPoint.x + (nightNextPoint.x - nightPoint.x) * curveRatio

                val point12 = PointF(d2PointX, dayK * d2PointX + dayB)
                val point21 = PointF(n2PointX, nightK * n2PointX + nightB)

                controlPoints.add(Pair(point12, point21))
            }
        }
    }

    private fun getTempFromWeather() {
        // An empty list returns here, keeping the previous temperatures, extremes and yesterday
        // flag.
        if (getSize(weatherList) <= 0) return

        dailyTempPairs.clear()

        val calendar = Calendar.getInstance()
        // Now minus one day, compared with the first entry's date to set hasYesterday.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        weatherList?.forEachIndexed { index, weatherData ->
            val dayTemp = NumberParser.parseFloat(weatherData?.dayTemp, 0f)
            val nightTemp = NumberParser.parseFloat(weatherData?.nightTemp, 0f)

            dailyTempPairs.add(Pair(dayTemp, nightTemp))

            // The first entry seeds both extremes, so a one-entry list gets a range equal to its
            // day minus its night temperature.
            if (index == 0) {
                maxDayTemp = dayTemp
                minNightTemp = nightTemp

                val weatherCalendar = weatherData?.weatherCalendar
                hasYesterday = CalendarUtil.isSameDay(calendar, weatherCalendar)
            } else {
                maxDayTemp = max(maxDayTemp, dayTemp)
                minNightTemp = min(minNightTemp, nightTemp)
            }
        }
        tempRange = maxDayTemp - minNightTemp
    }
}
