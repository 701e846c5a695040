/*
 * Draws one line of seven weekday names spread across the view's width, starting from the first
 * day of the week that CalendarUtils reports. initView sets up the paint and fills the name table
 * once. onDraw rotates the table by an offset taken from the first day, so each column gets the
 * right name and color. refreshView re-reads the first day and redraws but does not rebuild the
 * names. The view consumes every touch event it receives.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.util.CalendarUtils;
import com.zalritra.appfleet.util.LocaleUtils;

import java.util.Calendar;

/**
 * 包含周一至周日
 */
public class WeekHeaderView extends View {

    private Paint mPaint = new Paint();
    private int mFirstDayOfWeek;
    private String[] mWeekDayNameStrings = new String[7];

    /**
     * These fields are static, so all instances share them, and each construction overwrites them
     * with the current resource values.
     */
    private static float mWeekDayNameTextSize = 20f;
    private static int mSaturdayColor = 0;
    private static int mSundayColor = 0;
    private static int mWorkDayColor = 0;

    public WeekHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public WeekHeaderView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public WeekHeaderView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        Resources resources = context.getResources();
        mSaturdayColor = resources.getColor(R.color.week_day_saturday_name_color);
        mSundayColor = resources.getColor(R.color.week_day_sunday_name_color);
        mWorkDayColor = resources.getColor(R.color.week_day_workday_name_color);
        mWeekDayNameTextSize = resources.getDimension(R.dimen.week_day_name_text_size);

        mFirstDayOfWeek = CalendarUtils.getFirstDayOfWeek();
        // Sets up the text size, align and typeface
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mWeekDayNameTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);

        // Chinese locales use the shortest day names; other locales use the medium length.
        int dateStyle = DateUtils.LENGTH_MEDIUM;
        if (LocaleUtils.isChineseLocale()) {
            dateStyle = DateUtils.LENGTH_SHORTEST;
        }
        // index 0 holds Saturday, indices 1..6 hold Sunday..Friday
        mWeekDayNameStrings[0] = DateUtils.getDayOfWeekString(Calendar.SATURDAY, dateStyle).toUpperCase();
        // This works because Calendar.SUNDAY through Calendar.FRIDAY are 1 through 6, so each
        // index equals its Calendar constant modulo 7.
        for (int i = 1; i < mWeekDayNameStrings.length; i++) {
            mWeekDayNameStrings[i] = DateUtils.getDayOfWeekString(i, dateStyle).toUpperCase();
        }
    }

    // left edge of the given day column, inside paddingLeft and paddingRight
    private int computeDayLeftPosition(int dayOfWeek) {
        // Multiplies before dividing so rounding does not build up across columns. For example,
        // width 720 with padding 10 on each side gives content 700, and day 3 starts at 3 * 700 /
        // 7 + 10 = 310. Day 7 gives the right edge of the content.
        return dayOfWeek * (getWidth() - getPaddingLeft() - getPaddingRight()) / 7 + getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Centers the text vertically. With height 100, top -20 and bottom 5, the text height is
        // 25 and the baseline is 100 - 5 - 37.5 = 57.5, so the glyph box spans 37.5 to 62.5 around
        // the middle. textBaseX is passed to drawText as the y argument.
        float textBaseX = getHeight() - fontMetrics.bottom - (getHeight() - textHeight) / 2;

        // The offset is the table index of the first column: 2 (Monday) when the week starts on
        // Monday, 0 (Saturday) when it starts on Saturday, otherwise 1 (Sunday).
        int dayOfWeek = 1;
        if (mFirstDayOfWeek == Calendar.MONDAY) {
            dayOfWeek = 2;
        } else if (mFirstDayOfWeek == Calendar.SATURDAY) {
            dayOfWeek = 0;
        }
        for (int day = 0; day < 7; day++) {
            // Wraps modulo 7. For example, a Monday start gives indices 2 to 6, then 0 (Saturday)
            // and 1 (Sunday) for the last two columns.
            int index = day + dayOfWeek;
            if (index >= 7) {
                index = index - 7;
            }
            if (CalendarUtils.isSaturday(day, mFirstDayOfWeek)) {
                mPaint.setColor(mSaturdayColor);
            } else if (CalendarUtils.isSunday(day, mFirstDayOfWeek)) {
                mPaint.setColor(mSundayColor);
            } else {
                mPaint.setColor(mWorkDayColor);
            }
            // textBaseY is the horizontal center of the column, half a column right of its left
            // edge. It goes to drawText as x, which matches the CENTER text alignment.
            int paddingWidth = (computeDayLeftPosition(day + 1) - computeDayLeftPosition(day)) / 2;
            int textBaseY = computeDayLeftPosition(day) + paddingWidth;
            canvas.drawText(mWeekDayNameStrings[index], textBaseY, textBaseX, mPaint);
        }

    }

    public void refreshView() {
        mFirstDayOfWeek = CalendarUtils.getFirstDayOfWeek();
        invalidate();
    }

    /**
     * Returning true claims every gesture that starts here, so touches are not passed back up to
     * the parent's onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
