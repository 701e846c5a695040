/*
 * Draws one row of seven weekday names, ordered from the user's first day of the week and coloured
 * by column. init fills dayNames once and loads the colours and text size. onDraw maps each column
 * to a name through an offset chosen from firstDayOfWeek, and updateFirstDay re-reads that setting
 * and redraws.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rj.huangli.R;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.LocaleUtils;

import java.util.Calendar;

/**
 * 日历日名称条
 */
public class WeekHeaderView extends View {

    private Paint paint = new Paint();

    private String[] dayNames = new String[7];

    private int firstDayOfWeek;

    /**
     * These fields are static, so all instances share them and each construction overwrites them
     * from resources.
     */
    private static int saturdayColor, sundayColor;
    private static int workdayColor;
    private static float dayNameTextSize = 20.0f;

    public WeekHeaderView(Context context) {
        super(context);
        init(context);
    }

    public WeekHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        saturdayColor = context.getResources().getColor(R.color.week_day_saturday_name_color);
        sundayColor = context.getResources().getColor(R.color.week_day_sunday_name_color);
        workdayColor = context.getResources().getColor(R.color.week_day_workday_name_color);
        dayNameTextSize = context.getResources().getDimension(R.dimen.week_day_name_text_size);
        firstDayOfWeek = CalendarUtil.getFirstDayOfWeek(context);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dayNameTextSize);
        paint.setTypeface(Typeface.DEFAULT);

        // Chinese locales use the shortest form and others the short form; both are upper-cased.
        int style = LocaleUtils.isChineseLocale() ? DateUtils.LENGTH_SHORTEST : DateUtils.LENGTH_SHORT;
        // index 0 holds Saturday, followed by Sunday through Friday
        dayNames[0] = DateUtils.getDayOfWeekString(Calendar.SATURDAY, style).toUpperCase();
        // Calendar.SUNDAY through FRIDAY are 1 to 6, so index i holds weekday i, and Saturday (7)
        // sits at 0.
        for (int i = 1; i < dayNames.length; i++) {
            dayNames[i] = DateUtils.getDayOfWeekString(i, style).toUpperCase();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it does not reach views behind the header.
        return true;
    }

    private int getDayX(int index) {
        int xPadding = getPaddingLeft();
        int width = getWidth() - xPadding - getPaddingRight();
        // Integer split of the padded width: with width 700 and no padding, column 3 starts at x
        // 300.
        return index * width / 7 + xPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //矫正baseline
        Paint.FontMetrics fMetrics = paint.getFontMetrics();
        float fontBaseline = fMetrics.bottom - fMetrics.top;
        // Centres the font box vertically: with height 40, top -20 and bottom 5, the baseline is
        // 40 - 5 - (40 - 25) / 2 = 27.5.
        float baseLine = getHeight() - fMetrics.bottom - (getHeight() - fontBaseline) / 2;
        int dayOffset;
        // The offset is the dayNames index of the first column: Monday gives 2, Saturday 0, and
        // any other value, such as Sunday, 1.
        if (firstDayOfWeek == Calendar.MONDAY) {
            dayOffset = 2;
        } else if (firstDayOfWeek == Calendar.SATURDAY) {
            dayOffset = 0;
        } else {
            dayOffset = 1;
        }
        for (int i = 0; i < 7; i++) {
            int index = i + dayOffset;
            // Wraps past the end of the array: with Monday first, column 5 gives index 7, which
            // wraps to 0 (Saturday).
            if (index >= 7) {
                index -= 7;
            }
            // The colour depends on the column position through CalendarUtil, not on which name is
            // drawn.
            if (CalendarUtil.isLastDayOfWeek(i, firstDayOfWeek)) {
                paint.setColor(saturdayColor);
            } else if (CalendarUtil.isFirstDayOfWeek(i, firstDayOfWeek)) {
                paint.setColor(sundayColor);
            } else {
                paint.setColor(workdayColor);
            }

            int xStart = getDayX(i);
            int xEnd = getDayX(i + 1);
            canvas.drawText(dayNames[index], xStart + (xEnd - xStart) / 2, baseLine, paint);
        }
    }


    public void updateFirstDay() {
        // Call this after the first-day setting changes; invalidate schedules the redraw.
        firstDayOfWeek = CalendarUtil.getFirstDayOfWeek(getContext());
        invalidate();
    }
}
