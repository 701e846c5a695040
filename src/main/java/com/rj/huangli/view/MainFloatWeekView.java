/*
 * Draws a single calendar week row: day numbers, lunar labels, note or holiday pills, rest and
 * work icons, a filled frame on today and an outlined frame on the selected day. updateWeek must
 * run before the first draw. It fills seven parallel per-column arrays from the date, the event
 * cache, the day-info cache and holiday status, then schedules a redraw. onDraw paints the
 * background, the frames, the day contents and the divider, in that order, from those arrays.
 * Sizes are static and are scaled by screen density once, by the first instance. Taps pass through
 * a gesture detector in onTouch and are mapped from x to a column date for the selected-day
 * listener; other releases may fire a throttled slide listener.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.adapter.SimpleWeeksAdapter;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.data.DayLabel;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.event.EventDayCache;
import com.rj.huangli.holiday.HolidayManager;
import com.rj.huangli.prefs.NewUserPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.DensityUtils;

import java.util.Calendar;

/**
 * Every per-day array is indexed 0 to 6 by column, where column 0 is weekStart. Each call to
 * updateWeek replaces all of these arrays.
 */
public class MainFloatWeekView extends View implements View.OnTouchListener {
    /**
     * These size statics start in dp and are shared by all instances. initFromResources multiplies
     * them by density a single time, so they hold pixels afterwards.
     */
    protected static int defaultHeight = 32;
    protected static int minHeight = 10;
    protected static final int DAYS_IN_WEEK = 7;

    protected static int textGap = 3;
    protected static int pillPadding = 1;
    protected static int smallGap = 1;
    protected static int numberTextSize = 25;
    protected static int labelTextSize = 12;
    protected static int smallTextSize = 9;
    protected static int iconSize = 20;
    protected static int strokeWidth = 2;
    protected static float strokeWidthBold = 2.5f;
    protected static float dividerStroke = 0.5f;
    protected static int bottomPadding = 0;
    protected static int bottomMargin = 8;

    /**
     * Zero means the statics are not scaled yet. The first instance sets it, so later instances
     * skip scaling.
     */
    protected static float density = 0;

    protected Paint numberPaint;
    protected Paint lunarPaint;
    protected Paint smallTextPaint;
    protected Paint tagBgPaint;
    protected Paint holidayPaint;
    protected Paint noteBgPaint;
    protected Paint iconPaint;
    protected Paint dividerPaint;

    protected Typeface numberTypeface;

    protected int viewWidth;

    protected String[] dayNumbers;
    protected boolean[] inMonth;
    protected boolean[] isWeekend;
    protected String[] holidayNames;
    protected int[] lunarColors;
    protected int[] tagColors;
    protected float[] weights;
    /**
     * Holds -1 when today is not in the shown week. drawDays and drawSelection compare columns
     * against it.
     */
    protected int todayIndex = -1;
    /**
     * Column of the user's birthday within the week, or -1. If more than one column matched, the
     * last one wins.
     */
    protected int birthdayIndex = -1;
    private int iconTop;
    private int iconLeft;
    private int todayFrameWidth;
    private int todayFrameHeight;
    protected int horizontalPadding = 0;

    protected int bgColor;
    protected int focusedDayColor;
    protected int otherDayColor;
    protected int selectedDayBgColor;
    protected int focusedTodayBgColor;
    protected int unfocusedTodayBgColor;
    protected int weekendColor;
    protected int otherWeekendColor;
    protected int defaultTextColor;
    protected int eventBgColor;
    protected int eventTextColor;

    protected Calendar weekStart;

    /**
     * Set when a press starts inside the today frame and cleared on release or cancel.
     */
    boolean pressed = false;

    protected String[] lunarTexts;
    /**
     * Holiday status per column. 0 draws the rest icon and 1 the work icon. -1 (labels not loaded)
     * or any other value draws no icon.
     */
    protected int[] dayTypes;
    protected String[] workTexts;
    protected int[] workColors;
    protected int[] noteColors;
    /**
     * Label level per column. Level 6 selects the gradient pill style in drawDays and can be
     * hidden on a first launch.
     */
    protected int[] noteKinds;
    protected boolean drawDivider;

    private Bitmap workTodayIcon;
    private Bitmap restTodayIcon;
    private Bitmap workIcon;
    private Bitmap restIcon;

    /**
     * Box around today's column. updateSelectionRect refreshes it only while the week contains
     * today, and dispatchTouchEvent hit-tests it.
     */
    protected Rect selectionRect = new Rect();

    protected Rect backgroundRect = new Rect();
    protected Paint bgPaint = new Paint();

    /**
     * Field initializers run before the constructor body. The first instance therefore reads
     * defaultHeight before density scaling, and the value holds until updateWeek sets the row
     * height.
     */
    protected int rowHeight = defaultHeight;

    protected boolean containsToday = false;
    protected boolean containsSelected = false;
    protected int selectedIndex = -1;

    protected Calendar selectedDay;
    private SimpleWeeksAdapter.OnSelectedDayListener selectedDayListener;

    private GestureDetector gestureDetector;

    /**
     * Running drag distance since the last down. Down and release reset it, and each move adds the
     * change in position.
     */
    private float totalDx, totalDy;
    private float lastX, lastY;
    /**
     * Time of the last slide callback; zero means none has fired yet.
     */
    private long lastSlideTime = 0;

    private OnHorizontalSlidelListener horizontalSlideListener;
    public interface OnHorizontalSlidelListener{
        void horizontalSlide();
    }

    /**
     * Only onSingleTapUp reports handling, so the detector returns true just for the release that
     * ends a tap. onTouch treats that release as a day selection.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    public MainFloatWeekView(Context context) {
        super(context);
        initFromResources(context);
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromResources(context);
    }

    public MainFloatWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromResources(context);
    }

    /**
     * All three constructors share this setup. Colors and padding are read for each instance. The
     * statics are scaled before initPaints so that the paints get pixel text sizes.
     */
    private void initFromResources(Context context) {
        Resources res = context.getResources();
        bgColor = res.getColor(R.color.month_week_view_bg_color);
        focusedDayColor = res.getColor(R.color.month_focused_day_number);
        otherDayColor = res.getColor(R.color.month_other_day_number);
        selectedDayBgColor = res.getColor(R.color.month_selected_day_bg_color);
        focusedTodayBgColor = res.getColor(R.color.month_focused_current_day_bg_color);
        unfocusedTodayBgColor = res.getColor(R.color.month_unfocused_current_day_bg_color);
        weekendColor = res.getColor(R.color.month_weekend_number_color);
        otherWeekendColor = res.getColor(R.color.other_month_weekend_number_color);
        defaultTextColor = res.getColor(R.color.month_date_info_default_text_color);
        eventBgColor = res.getColor(R.color.week_view_day_event_bg_color);
        eventTextColor = res.getColor(R.color.week_view_day_event_text_color);
        horizontalPadding = res.getDimensionPixelOffset(R.dimen.month_week_view_padding);

        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
            if (density != 1) {
                // Compound assignment casts back to int and drops the fraction. At density 2.75,
                // defaultHeight 32 becomes 88 and numberTextSize 25 becomes 68.
                defaultHeight *= density;
                minHeight *= density;
                numberTextSize *= density;
                smallGap *= density;
                labelTextSize *= density;
                smallTextSize *= density;
                iconSize *= density;
                strokeWidth *= density;
                textGap *= density;
                pillPadding *= density;
                bottomMargin *= density;
                strokeWidthBold *= density;
                // Rounded to whole pixels: at density 2.75, 0.5 becomes (int) 1.875 = 1.
                dividerStroke = (int) (dividerStroke * density + 0.5f);
                bottomPadding *= density;
            }
        }

        loadIcons(context);
        initPaints();

        todayFrameWidth = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_width);
        todayFrameHeight = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_height);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Registers this view as its own touch listener, so onTouch sees each event before
        // onTouchEvent.
        setOnTouchListener(this);
    }

    /**
     * Rebuilds the per-day arrays for the week containing day and schedules a redraw. A null day
     * shows the current week with nothing selected. With shouldCache false, no labels, badges or
     * icons are loaded.
     */
    public void updateWeek(EventDayCache eventDayCache, Calendar day, boolean shouldCache) {
        long weekStartTime = day == null ? System.currentTimeMillis() : day.getTimeInMillis();
        // The week start follows the user's first-day-of-week setting, so column 0 may be Sunday
        // or Monday.
        Calendar weekStartDay = CalendarUtil.getWeekStartOfDate(weekStartTime, CalendarUtil.getFirstDayOfWeek(getContext()));

        // Columns whose month differs from this one are drawn dimmed. A week that spans a month
        // boundary marks the days from the other month as out of month.
        int referenceMonth = day == null ? Calendar.getInstance().get(Calendar.MONTH) : day.get(Calendar.MONTH);

        // The row height comes from a shared helper and is floored at the scaled minHeight.
        rowHeight = DensityUtils.getWeekRowHeight(getContext());
        if (rowHeight < minHeight) {
            rowHeight = minHeight;
        }
        if (day != null) {
            selectedDay = (Calendar) day.clone();
        } else {
            selectedDay = null;
        }
        // weekStart keeps its own copy. weekStartDay is cloned again below and then advanced one
        // day per column.
        weekStart = (Calendar) weekStartDay.clone();

        // New arrays are made on each call, so any slot a branch below leaves unset stays 0, false
        // or null.
        dayNumbers = new String[DAYS_IN_WEEK];
        inMonth = new boolean[DAYS_IN_WEEK];
        isWeekend = new boolean[DAYS_IN_WEEK];
        holidayNames = new String[DAYS_IN_WEEK];

        lunarColors = new int[DAYS_IN_WEEK];
        tagColors = new int[DAYS_IN_WEEK];
        lunarTexts = new String[DAYS_IN_WEEK];

        workColors = new int[DAYS_IN_WEEK];
        noteColors = new int[DAYS_IN_WEEK];
        noteKinds = new int[DAYS_IN_WEEK];
        workTexts = new String[DAYS_IN_WEEK];

        dayTypes = new int[DAYS_IN_WEEK];

        containsToday = false;
        todayIndex = -1;
        birthdayIndex = -1;
        selectedIndex = -1;
        containsSelected = false;
        Calendar currentDay = Calendar.getInstance();
        weekStartDay = (Calendar) weekStart.clone();

        UserInformation userInformation = UserInformationPrefs.getUserInformation(getContext());

        // On a first launch (start count 1), level-6 subtitles are hidden. Their badge colors and
        // level then stay 0, and drawDays draws no note unless there is a holiday name.
        boolean isHide = NewUserPrefs.INSTANCE.getStartTimes() == 1;

        // offset is the column index and moves in step with the date. After 7 steps the date is
        // one day past the week.
        for (int offset = 0; offset < DAYS_IN_WEEK; offset++, weekStartDay.add(Calendar.DATE, 1)) {
            if (weekStartDay.get(Calendar.MONTH) == referenceMonth) {
                inMonth[offset] = true;
            } else {
                inMonth[offset] = false;
            }
            // Saturday and Sunday count as the weekend whatever the first day of the week is.
            if (weekStartDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || weekStartDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                isWeekend[offset] = true;
            } else {
                isWeekend[offset] = false;
            }
            if (eventDayCache != null) {
                holidayNames[offset] = eventDayCache.getTitleForDay(weekStartDay);
            }
            // Only a matching column is recorded. A selected day outside this week leaves
            // selectedIndex at -1 and containsSelected false.
            if (selectedDay != null && CalendarUtil.isSameDay(weekStartDay, selectedDay)) {
                containsSelected = true;
                selectedIndex = offset;
            }
            if (CalendarUtil.isSameDay(weekStartDay, currentDay)) {
                containsToday = true;
                todayIndex = offset;
            }
            if (userInformation != null && userInformation.isBirthday(weekStartDay)) {
                birthdayIndex = offset;
            }
            dayNumbers[offset] = Integer.toString(weekStartDay.get(Calendar.DAY_OF_MONTH));
            lunarColors[offset] = defaultTextColor;
            lunarColors[offset] = Color.TRANSPARENT;
            // Without cached labels, lunarTexts stays null, so no lunar line is drawn, and
            // dayTypes becomes -1, so no icon is drawn.
            if (shouldCache) {
                DayLabel dayLabel = DayInfoCache.getDayInfo(getContext(), weekStartDay);
                lunarTexts[offset] = dayLabel.getTitle();
                lunarColors[offset] = dayLabel.getTitleColor();
                tagColors[offset] = dayLabel.getRank();
                if (isHide && dayLabel.getLevel()== 6){
                    workTexts[offset] = null;
                }else {
                    workTexts[offset] = dayLabel.getSubtitle();
                    workColors[offset] = dayLabel.getBadgeColor();
                    noteColors[offset] = dayLabel.getBadgeBackground();
                    noteKinds[offset] = dayLabel.getLevel();
                }
                // Holiday status is only looked up together with the cached labels.
                dayTypes[offset] = HolidayManager.getHolidayStatus(weekStartDay);
            } else {
                dayTypes[offset] = -1;
            }

        }

        // postInvalidate schedules the redraw through the view's handler and can be called from a
        // non-UI thread.
        postInvalidate();
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setDrawLine(boolean isDraw) {
        if (drawDivider != isDraw) {
            drawDivider = isDraw;
            invalidate();
        }
    }

    /**
     * Each bitmap is decoded at most once per instance.
     */
    private void loadIcons(Context context) {
        if (workIcon == null) {
            workIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_work);
        }
        if (workTodayIcon == null) {
            workTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_work_today);
        }
        if (restIcon == null) {
            restIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_rest);
        }
        if (restTodayIcon == null) {
            restTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_rest_today);
        }
    }


    /**
     * Must run after the statics are scaled, because their text sizes are copied into the paints
     * here. Later changes to the statics do not reach paints that already exist.
     */
    protected void initPaints() {
        bgPaint.setFakeBoldText(false);
        bgPaint.setAntiAlias(true);
        bgPaint.setTextSize(numberTextSize);
        bgPaint.setStyle(Paint.Style.FILL);

        numberPaint = new Paint();
        numberPaint.setFakeBoldText(true);
        numberPaint.setAntiAlias(true);
        numberPaint.setTextSize(numberTextSize);
        numberPaint.setColor(focusedDayColor);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        // If the font asset fails to load, numberPaint keeps the default typeface and construction
        // goes on.
        try {
            numberTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/calendar_num.otf");
            numberPaint.setTypeface(numberTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Rect rect = new Rect();
        numberPaint.getTextBounds("88", 0, 2, rect);

        lunarPaint = new Paint();
        lunarPaint.setFakeBoldText(false);
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTextSize(labelTextSize);
        lunarPaint.setColor(defaultTextColor);
        lunarPaint.setStyle(Paint.Style.FILL);
        lunarPaint.setTextAlign(Paint.Align.CENTER);

        smallTextPaint = new Paint();
        smallTextPaint.setFakeBoldText(false);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(smallTextSize);
        smallTextPaint.setColor(defaultTextColor);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);

        tagBgPaint = new Paint();
        tagBgPaint.setAntiAlias(true);

        holidayPaint = new Paint();
        holidayPaint.setAntiAlias(true);

        noteBgPaint = new Paint();
        noteBgPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setFakeBoldText(false);
        iconPaint.setAntiAlias(true);
        iconPaint.setTextSize(labelTextSize);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setTextAlign(Paint.Align.CENTER);

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(dividerStroke);
        dividerPaint.setColor(Color.parseColor("#e8ecef"));
    }

    /**
     * Returns the field itself, so a caller that changes it also changes this view's week.
     */
    public final Calendar getWeekStartDay() {
        return weekStart;
    }

    /**
     * Maps x to a column inside the padded area. With viewWidth 1080 and padding 30, x = 500 gives
     * (int)(7 × 470 / 1020) = 3, the fourth day. x inside the padding returns null.
     */
    public Calendar getDateAt(float x) {
        if (x < horizontalPadding || x > viewWidth - horizontalPadding) {
            return null;
        }
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DATE, (int) (DAYS_IN_WEEK * (x - horizontalPadding) / (viewWidth - horizontalPadding - horizontalPadding)));
        return day;
    }

    /**
     * Order matters. The frames go over the background and under the day contents, so today's
     * white number stays visible on its filled frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawSelection(canvas);
        drawDays(canvas);
        drawDividerLine(canvas);
    }

    protected void drawBackground(Canvas canvas) {
        backgroundRect.top = 0;
        backgroundRect.bottom = rowHeight + bottomPadding;
        backgroundRect.left = 0;
        backgroundRect.right = viewWidth;
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(backgroundRect, bgPaint);
    }

    /**
     * Three baselines stacked from the bottom up: note text 6dp above the row bottom, lunar text a
     * small text size plus 4dp above that, and the day number a label text size plus textGap above
     * the lunar line.
     */
    protected void drawDays(Canvas canvas) {
        int bottomY = rowHeight - DensityUtils.dp2px(6.0F);
        int lunarY = bottomY - smallTextSize - DensityUtils.dp2px(4.0F);
        int y = lunarY - labelTextSize - textGap;

        int dayY = y;

        boolean isFocusedDay = inMonth[0];
        numberPaint.setColor(isFocusedDay ? focusedDayColor : otherDayColor);
        // Turns off the fake bold set in initPaints; the color is set again for each column.
        numberPaint.setFakeBoldText(false);

        Rect iconRect = new Rect();
        Rect tagRect = new Rect();

        for (int day = 0; day < DAYS_IN_WEEK; day++) {
            // Column centre with integer math. With inner width 1020 and padding 30, column 0
            // gives 30 + 1020 × 1 / 14 = 30 + 72 = 102.
            int x = horizontalPadding + (viewWidth - horizontalPadding - horizontalPadding) * (day * 2 + 1) / (2 * DAYS_IN_WEEK);

            int numberColor;
            // A column that is today, selected and in month gets white, because drawSelection
            // fills that frame with the selected color.
            if (day == todayIndex && day == selectedIndex && inMonth[day]) {
                numberColor = 0xffffffff;
            } else if (inMonth[day]) {
                numberColor = isWeekend[day] ? weekendColor : focusedDayColor;
            } else {
                numberColor = isWeekend[day] ? otherWeekendColor : otherDayColor;
            }
            numberPaint.setColor(numberColor);
            canvas.drawText(dayNumbers[day], x, dayY, numberPaint);

            // The note line shows when there is a subtitle or an event title. An event title
            // replaces the subtitle's text and color.
            if (!TextUtils.isEmpty(workTexts[day]) || holidayNames[day] != null) {
                boolean isWorkDay = noteKinds[day] == 6;
                boolean isHoliday = holidayNames[day] != null;

                String noteText = workTexts[day];
                smallTextPaint.setColor(workColors[day]);
                if (holidayNames[day] != null) {
                    smallTextPaint.setColor(eventTextColor);
                    // Event titles are cut to their first 4 characters so they fit the column.
                    noteText = holidayNames[day].length() > 4 ? holidayNames[day].substring(0, 4) : holidayNames[day];
                }
                // Alpha 51 is 20% of 255. It dims columns outside the reference month, and the
                // same value is used for the lunar text, tags and icons.
                if (!inMonth[day]) {
                    smallTextPaint.setAlpha(51);
                } else {
                    smallTextPaint.setAlpha(255);
                }
                // A pill is drawn when the badge background is nonzero or an event title is shown.
                if (noteColors[day] != 0 || isHoliday) {
                    Paint.FontMetrics fontMetrics = smallTextPaint.getFontMetrics();

                    Rect bounds = new Rect();
                    smallTextPaint.getTextBounds(noteText, 0, noteText.length(), bounds);
                    int tagWidth = bounds.width() + DensityUtils.dp2px(4.0F);

                    // Three paints hold the three pill styles: event background, level-6 gradient,
                    // and a plain badge color.
                    if (isHoliday) {
                        noteBgPaint.setColor(eventBgColor);
                    } else if (isWorkDay) {
                        holidayPaint.setColor(noteColors[day]);
                    } else {
                        tagBgPaint.setColor(noteColors[day]);
                    }

                    // All three pill paints get the alpha, not just the one used for this column.
                    if (!inMonth[day]) {
                        tagBgPaint.setAlpha(51);
                        holidayPaint.setAlpha(51);
                        noteBgPaint.setAlpha(51);
                    } else {
                        tagBgPaint.setAlpha(255);
                        holidayPaint.setAlpha(255);
                        noteBgPaint.setAlpha(255);
                    }

                    // The pill spans the text width plus 4dp plus pillPadding on each side.
                    // Vertically it takes the font's top-to-bottom box around bottomY, with the
                    // top moved down by pillPadding.
                    tagRect.left = x - tagWidth / 2 - pillPadding;
                    tagRect.right = tagRect.left + tagWidth + pillPadding * 2;
                    tagRect.top = (int) (bottomY + fontMetrics.top) + pillPadding;
                    tagRect.bottom = (int) (bottomY + fontMetrics.bottom);

                    // Level-6 pills get a vertical two-color gradient and a 2dp stroke around the
                    // fill. The shader stays on holidayPaint afterwards, which is only used for
                    // these pills.
                    if (!isHoliday && isWorkDay) {
                        // 设置渐变色
                        LinearGradient gradient = new LinearGradient(tagRect.left, tagRect.top, tagRect.left, tagRect.bottom,
                                new int[]{Color.parseColor("#ffd98c"), Color.parseColor("#ffb83d")}, null, Shader.TileMode.CLAMP);
                        holidayPaint.setShader(gradient);
                        holidayPaint.setStrokeWidth(DensityUtils.dp2px(2.0F));
                        holidayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    }

                    // Corner radius is 2dp for events, 5dp for level 6 and 1.5dp otherwise. dpToPx
                    // adds 0.5, so 1.5dp at density 3 gives 5.0.
                    float round = dpToPx(!isHoliday ? isWorkDay ? 5 : 1.5f : 2);
                    canvas.drawRoundRect(new RectF(tagRect), round, round, isHoliday ? noteBgPaint : isWorkDay ? holidayPaint : tagBgPaint);
                }

                canvas.drawText(noteText, x, bottomY, smallTextPaint);
            }

            if (lunarTexts[day] != null) {
                // Today's selected in-month column gets white lunar text and no tag background, to
                // match the white day number on the filled frame.
                if (day == todayIndex && day == selectedIndex && inMonth[day]) {
                    lunarPaint.setColor(0xffffffff);
                    lunarPaint.setAlpha(255);
                } else {
                    lunarPaint.setColor(lunarColors[day]);
                    if (!inMonth[day]) {
                        lunarPaint.setAlpha(51);
                    } else {
                        lunarPaint.setAlpha(255);
                    }
                    // A nonzero rank is drawn as the tag background color behind the lunar text;
                    // zero means no tag.
                    if (tagColors[day] != 0) {
                        Paint.FontMetrics fontMetrics = lunarPaint.getFontMetrics();
                        Rect bounds = new Rect();
                        lunarPaint.getTextBounds(lunarTexts[day], 0, lunarTexts[day].length(), bounds);
                        int tagWidth = bounds.width() + DensityUtils.dp2px(4.0F);
                        tagBgPaint.setColor(tagColors[day]);
                        if (!inMonth[day]) {
                            tagBgPaint.setAlpha(51);
                        } else {
                            tagBgPaint.setAlpha(255);
                        }
                        tagRect.left = x - tagWidth / 2;
                        tagRect.right = tagRect.left + tagWidth;
                        tagRect.top = (int) (lunarY + fontMetrics.top) + DensityUtils.dp2px(1.0F);
                        tagRect.bottom = (int) (lunarY + fontMetrics.bottom);
                        float round = dpToPx(1.5f);
                        canvas.drawRoundRect(new RectF(tagRect), round, round, tagBgPaint);

                    }

                }
                canvas.drawText(lunarTexts[day], x, lunarY, lunarPaint);
            }

            if (!inMonth[day]) {
                iconPaint.setAlpha(51);
            } else {
                iconPaint.setAlpha(255);
            }

            // Column centre in floating point, the same formula that drawSelection and
            // updateSelectionRect use, so the icons line up with the frames.
            x = horizontalPadding + (int) ((viewWidth - horizontalPadding - horizontalPadding) * (day + 0.5) / DAYS_IN_WEEK);

            // Icons sit at the top-right corner of the frame. iconTop is the frame top, and
            // iconLeft is the frame's right edge, pulled in by half a stroke on columns other than
            // today.
            iconTop = rowHeight - DensityUtils.dp2px(9.0F) - todayFrameHeight;
            if (todayIndex == day) {
                iconLeft = x + todayFrameWidth / 2;
            } else {
                iconLeft = x + todayFrameWidth / 2 - strokeWidth / 2;
            }
            // The icon's right edge sits 2dp left of iconLeft and its top 2dp below the frame top.
            // The offset is measured with restTodayIcon's width.
            iconRect.left = iconLeft - DensityUtils.dp2px(2.0F) - restTodayIcon.getWidth();
            iconRect.top = iconTop + DensityUtils.dp2px(2.0F);

            // The today variant of each icon is used only on today's column.
            if (dayTypes[day] == 0) {
                if (containsToday && day == todayIndex) {
                    if (restTodayIcon != null) {
                        iconRect.right = iconRect.left + restTodayIcon.getWidth();
                        iconRect.bottom = iconRect.top + restTodayIcon.getHeight();
                        canvas.drawBitmap(restTodayIcon, null, iconRect, iconPaint);
                    }
                } else {
                    if (restIcon != null) {
                        iconRect.right = iconRect.left + restIcon.getWidth();
                        iconRect.bottom = iconRect.top + restIcon.getHeight();
                        canvas.drawBitmap(restIcon, null, iconRect, iconPaint);
                    }
                }
            } else if (dayTypes[day] == 1) {
                if (containsToday && day == todayIndex) {
                    if (workTodayIcon != null) {
                        iconRect.right = iconRect.left + workTodayIcon.getWidth();
                        iconRect.bottom = iconRect.top + workTodayIcon.getHeight();
                        canvas.drawBitmap(workTodayIcon, null, iconRect, iconPaint);
                    }
                } else {
                    if (workIcon != null) {
                        iconRect.right = iconRect.left + workIcon.getWidth();
                        iconRect.bottom = iconRect.top + workIcon.getHeight();
                        canvas.drawBitmap(workIcon, null, iconRect, iconPaint);
                    }
                }
            }
        }
    }

    /**
     * Today gets a filled frame and the selected day gets an outlined frame. When the selected day
     * is today, only the filled frame is drawn, in the selected color.
     */
    protected void drawSelection(Canvas canvas) {
        Calendar now = Calendar.getInstance();
        boolean isCurrentDay = CalendarUtil.isSameDay(selectedDay, now);
        if (containsToday) {
            updateSelectionRect();
            int bgColor = isCurrentDay ? selectedDayBgColor : focusedTodayBgColor;
            // When today falls outside the reference month, the unfocused color overrides both
            // choices.
            bgColor = !inMonth[todayIndex] ? unfocusedTodayBgColor : bgColor;
            bgPaint.setStrokeWidth(strokeWidth);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(bgColor);
            float todayRadius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            RectF todayRectF = new RectF(selectionRect);
            canvas.drawRoundRect(todayRectF, todayRadius, todayRadius, bgPaint);
        }

        if (containsSelected && !isCurrentDay) {
            RectF rectF = new RectF();
            // Column from the day-of-week difference, wrapped into 0 to 6. A Monday week start (2)
            // and a Sunday selection (1) give -1 + 7 = 6.
            int offsetInWeek = selectedDay.get(Calendar.DAY_OF_WEEK) - weekStart.get(Calendar.DAY_OF_WEEK);
            if (offsetInWeek < 0) {
                offsetInWeek += DAYS_IN_WEEK;
            }
            int centerX = horizontalPadding + (int) ((viewWidth - horizontalPadding - horizontalPadding) * (offsetInWeek + 0.5) / DAYS_IN_WEEK);
            rectF.top = rowHeight - todayFrameHeight - DensityUtils.dp2px(9.0F);
            rectF.bottom = rectF.top + todayFrameHeight;
            // Inset by half the stroke on each side so the outline stays inside the frame width.
            rectF.left = centerX - todayFrameWidth / 2 + strokeWidth / 2;
            rectF.right = centerX + todayFrameWidth / 2 - strokeWidth / 2;

            bgPaint.setStrokeWidth(strokeWidth);
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setColor(selectedDayBgColor);
            float todayRadius = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            canvas.drawRoundRect(rectF, todayRadius, todayRadius, bgPaint);
        }
    }

    /**
     * Today's frame is todayFrameWidth wide and centred on today's column. Its bottom sits 9dp
     * above the row bottom, the same box that the selected outline and the icons use.
     */
    private void updateSelectionRect() {
        int centerY = DensityUtils.dp2px(9.0F);
        selectionRect.top = rowHeight - centerY - todayFrameHeight;
        selectionRect.bottom = selectionRect.top + todayFrameHeight;
        int x = horizontalPadding + (int) ((viewWidth - horizontalPadding - horizontalPadding) * (todayIndex + 0.5) / DAYS_IN_WEEK);
        selectionRect.left = x - todayFrameWidth / 2;
        selectionRect.right = x + todayFrameWidth / 2;
    }


    private void drawDividerLine(Canvas canvas) {
        if (drawDivider) {
            // One pixel above the bottom edge, so the line stays inside the measured height.
            float y = rowHeight + bottomPadding - 1;
            canvas.drawLine(0, y, viewWidth, y, dividerPaint);
        }
    }

    /**
     * Updates the pressed flag, then always passes the event to super, so onTouch and onTouchEvent
     * still run.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                if (selectionRect.contains(x, y)) {
                    pressed = true;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewWidth is set only here, so it is zero until the first layout. The column math and
        // getDateAt use it.
        viewWidth = w;
    }

    /**
     * Takes the full offered width and ignores the height spec; the height is always rowHeight +
     * bottomPadding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSize, rowHeight + bottomPadding);
    }

    public int getFloatWeekViewHeight() {
        return rowHeight + bottomPadding;
    }

    /**
     * Uses the system display density and adds 0.5 without truncating the result.
     */
    public float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public void setOnSelectedDayListener(SimpleWeeksAdapter.OnSelectedDayListener listener) {
        selectedDayListener = listener;
    }

    /**
     * v is this view, since initFromResources registered it, so the cast holds. A true return
     * means the framework does not call onTouchEvent for that event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            float x = event.getX();
            MainFloatWeekView weekView = (MainFloatWeekView) v;
            Calendar day = weekView.getDateAt(x);
            if (day != null) {
                notifyDaySelected(day);
            }
            return true;
        }
        return false;
    }

    /**
     * Only sees events that onTouch did not consume, so the release that ends a tap never reaches
     * the slide logic here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    totalDx = 0f;
                    totalDy = 0f;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Calls the slide listener on release or cancel, at most once every 2000 ms. A
                    // lastSlideTime of 0 lets the first call through.
                    if (Math.abs(totalDx) >= 0 && horizontalSlideListener != null) {
                        if (lastSlideTime == 0 || System.currentTimeMillis() - lastSlideTime > 2000) {
                            horizontalSlideListener.horizontalSlide();
                            lastSlideTime = System.currentTimeMillis();
                        }
                    }
                    totalDx = 0f;
                    totalDy = 0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    totalDx += ev.getX() - lastX;
                    totalDy += ev.getY() - lastY;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }


    /**
     * The chosen date takes the hour, minute and second from selectedDay when updateWeek was given
     * a day. The listener is told that the change came from the FLOAT action.
     */
    protected void notifyDaySelected(Calendar day) {
        if (day == null) {
            return;
        }
        if (selectedDay != null) {
            day.set(Calendar.HOUR_OF_DAY, selectedDay.get(Calendar.HOUR_OF_DAY));
            day.set(Calendar.MINUTE, selectedDay.get(Calendar.MINUTE));
            day.set(Calendar.SECOND, selectedDay.get(Calendar.SECOND));
        }
        if (selectedDayListener != null) {
            selectedDayListener.onSelectedDayChanged(day, SimpleWeeksAdapter.ActionType.FLOAT);
        }
    }

    public void setOnHorizontalSlidelListener(OnHorizontalSlidelListener onHorizontalSlidelListener) {
        horizontalSlideListener = onHorizontalSlidelListener;
    }
}
