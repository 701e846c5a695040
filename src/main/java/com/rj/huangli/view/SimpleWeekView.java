/*
 * Draws one calendar row of seven days: each column gets a day number, an optional title line
 * (lunarTexts), an event or label pill and a holiday icon, on top of a filled frame for today and
 * an outlined frame for a selected day that is not today. setWeekData must run before drawing. It
 * fills parallel per-day arrays indexed 0 to 6 from weekStart and records which columns hold
 * today, the selection and a birthday. setIcons supplies the bitmaps that drawDays places in a
 * corner of each frame, and onDraw paints the highlights first so the text lands on top. Column
 * positions come from viewWidth, set in onSizeChanged, and padding; the height is fixed to
 * rowHeight by onMeasure.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.rj.huangli.R;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.data.DayLabel;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.event.EventDayCache;
import com.rj.huangli.holiday.HolidayManager;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.DensityUtils;

import java.security.InvalidParameterException;
import java.util.Calendar;

/**
 * Displays one week of a month. This is a raw view and requires
 * that the contained data be passed in.
 */
public class SimpleWeekView extends View {
    private static final String TAG = "SimpleWeekView";

    /**
     * Pixel sizes below are static, so all instances share them; they start in dp-like units and
     * are multiplied by density once, in the first constructor to run.
     */
    protected static int defaultRowHeight = 32;

    protected static int minRowHeight = 10;

    protected static final int DAYS_PER_WEEK = 7;

    protected static int gap = 3;

    protected static int pillPadding = 1;

    protected static int borderWidth = 1;

    protected static int dayNumberTextSize = 25;

    protected static int labelTextSize = 12;

    protected static int eventTextSize = 9;

    protected static int markerSize = 20;

    protected static int selectedStrokeWidth = 2;

    protected static int tinyPadding = 8;

    /**
     * Zero means the static sizes have not been scaled yet; after the first constructor it holds
     * the display density, so later instances skip the scaling.
     */
    protected static float density = 0;

    protected String[] dayNumbers;

    protected boolean[] inMonth;

    protected boolean[] isWeekend;

    protected String[] eventTexts;

    protected int[] lunarTextColors;

    protected int[] lunarBadgeColors;

    protected int viewWidth;

    protected int rowHeight = defaultRowHeight;

    protected boolean containsToday = false;

    protected boolean containsSelected = false;

    /**
     * Column indices 0 to 6 into the per-day arrays, or -1 when the week does not contain that
     * day; setWeekData resets all three before its loop.
     */
    protected int selectedIndex = -1;

    protected int todayIndex = -1;

    /**
     * If more than one day in the week matches the birthday, the loop keeps the last matching
     * column.
     */
    protected int birthdayIndex = -1;

    // The start day of the week
    protected Calendar weekStart;

    /**
     * Holds a private clone made in setWeekData, so later changes to the caller's Calendar do not
     * move the highlight.
     */
    protected Calendar selectedDate;

    // The background color of the widget
    protected int bgColor;

    // The color of the focused day
    protected int focusedDayColor;

    // The color of the not focused day
    protected int otherDayColor;

    // The background color of the selected day
    protected int selectedBgColor;

    // The background color of the focused current day
    protected int todayBgColor;

    // The background color of the unfocused current day
    protected int unfocusedTodayBgColor;

    // The color of the weekend day that is in focus
    protected int weekendColor;

    // The color of the weekend day not in focus
    protected int otherWeekendColor;

    // The default color of the day info text
    protected int defaultTextColor;

    // The background color of the event text
    protected int eventBgColor;

    // The color of the event text
    protected int eventTextColor;

    // The horizontal padding of the week
    protected int padding = 0;

    // The title text under each day number
    protected String[] lunarTexts;

    // The label text at the bottom of each day
    protected String[] eventLabels;
    /**
     * These parallel arrays are indexed like the others, 0 to 6 from weekStart; a type of 6
     * selects the gradient pill style in drawDays.
     */
    protected int[] eventLabelColors;
    protected int[] eventBadgeColors;
    protected int[] eventTypes;

    // The holiday icon type of each day; -1 when no day info is loaded
    protected int[] dayIconTypes;
    /**
     * The 1 and 0 suffixes match the values 1 and 0 of dayIconTypes; the today variants are used
     * only in today's column when the selected date is also today.
     */
    private Bitmap todayIcon1;
    private Bitmap icon1;
    private Bitmap todayIcon0;
    private Bitmap icon0;

    // Paints used to draw the days
    protected Paint dayNumberPaint;
    protected Paint lunarPaint;
    protected Paint eventPaint;
    protected Paint badgePaint;
    protected Paint labelPaint;
    protected Paint festivalPaint;
    protected Paint iconPaint;
    protected Typeface numberTypeface;

    /**
     * Set when a touch goes down inside todayRect and cleared on up or cancel.
     */
    boolean pressed = false;

    protected Rect todayRect = new Rect();
    protected Rect selectionRect = new Rect();
    protected Paint fillPaint = new Paint();

    /**
     * Size of the today and selection frames, read from dimension resources; drawDays uses the
     * same values to place icons in the frame's corner.
     */
    private int todayFrameWidth;
    private int todayFrameHeight;
    /**
     * Recomputed for every column in drawDays; they keep only the last column's values between
     * draws.
     */
    private int iconTop;
    private int iconLeft;

    /**
     * Reads all colors and the horizontal padding from resources, scales the shared static sizes
     * on first use, then builds the paints, which depend on those scaled sizes.
     */
    public SimpleWeekView(Context context) {
        super(context);
        Resources resources = context.getResources();
        bgColor = resources.getColor(R.color.month_week_view_bg_color);
        focusedDayColor = resources.getColor(R.color.month_focused_day_number);
        otherDayColor = resources.getColor(R.color.month_other_day_number);
        selectedBgColor = resources.getColor(R.color.month_selected_day_bg_color);
        todayBgColor = resources.getColor(R.color.month_focused_current_day_bg_color);
        unfocusedTodayBgColor = resources.getColor(R.color.month_unfocused_current_day_bg_color);
        weekendColor = resources.getColor(R.color.month_weekend_number_color);
        otherWeekendColor = resources.getColor(R.color.other_month_weekend_number_color);
        defaultTextColor = resources.getColor(R.color.month_date_info_default_text_color);
        eventBgColor = resources.getColor(R.color.week_view_day_event_bg_color);
        eventTextColor = resources.getColor(R.color.week_view_day_event_text_color);
        padding = resources.getDimensionPixelOffset(R.dimen.month_week_view_padding);
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
            if (density != 1) {
                // Each compound assignment truncates to int, for example density 1.5 turns gap 3
                // into 4 (4.5 truncated) and dayNumberTextSize 25 into 37.
                defaultRowHeight *= density;
                minRowHeight *= density;
                dayNumberTextSize *= density;
                borderWidth *= density;
                labelTextSize *= density;
                eventTextSize *= density;
                markerSize *= density;
                selectedStrokeWidth *= density;
                gap *= density;
                pillPadding *= density;
                tinyPadding *= density;
            }
        }
        todayFrameWidth = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_width);
        todayFrameHeight = (int) getResources().getDimension(R.dimen.calendar_main_today_frame_view_height);
        initPaints();
    }

    /**
     * Rebuilds all per-day state for a new week, so it must be called before the view is drawn or
     * measured with meaningful data. rowHeight is clamped up to minRowHeight. month is compared
     * with Calendar.MONTH, so it is zero-based. withDayInfo controls whether titles, labels and
     * holiday icons are loaded; without it those arrays stay null or 0 and dayIconTypes is -1.
     */
    public void setWeekData(EventDayCache eventDayCache,
                            Calendar weekStart, Calendar selectedDate, int rowHeight,
                            int month, boolean withDayInfo) {
        if (weekStart == null) {
            throw new InvalidParameterException(
                    "You must specify the week number for this view");
        }
        this.rowHeight = rowHeight;
        if (rowHeight < minRowHeight) {
            this.rowHeight = minRowHeight;
        }
        if (selectedDate != null) {
            this.selectedDate = (Calendar) selectedDate.clone();
        } else {
            this.selectedDate = null;
        }
        this.weekStart = (Calendar) weekStart.clone();
        // Fresh arrays on every call mean no value from a previous week can leak into a column
        // that the loop leaves unset.
        dayNumbers = new String[DAYS_PER_WEEK];
        inMonth = new boolean[DAYS_PER_WEEK];
        isWeekend = new boolean[DAYS_PER_WEEK];
        eventTexts = new String[DAYS_PER_WEEK];
        lunarTextColors = new int[DAYS_PER_WEEK];
        lunarBadgeColors = new int[DAYS_PER_WEEK];
        lunarTexts = new String[DAYS_PER_WEEK];
        eventLabelColors = new int[DAYS_PER_WEEK];
        eventBadgeColors = new int[DAYS_PER_WEEK];
        eventTypes = new int[DAYS_PER_WEEK];
        eventLabels = new String[DAYS_PER_WEEK];
        dayIconTypes = new int[DAYS_PER_WEEK];
        this.containsToday = false;
        this.todayIndex = -1;
        this.birthdayIndex = -1;
        this.selectedIndex = -1;
        this.containsSelected = false;
        Calendar today = Calendar.getInstance();
        // A copy is advanced one day per iteration, so weekStart itself keeps pointing at column
        // 0.
        Calendar day = CalendarUtil.copyCalendar(weekStart);
        UserInformation userInformation = UserInformationPrefs.getUserInformation(getContext());
        // When the start count reported by NewUserPrefs equals 1, labels of level 6 are suppressed
        // for every day of this week.
        boolean hideSpecial = com.rj.huangli.prefs.NewUserPrefs.INSTANCE.getStartTimes() == 1;
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            // Days spilling over from the neighbouring month are marked so drawDays can dim them
            // to alpha 51 (255 / 5).
            if (day.get(Calendar.MONTH) == month) {
                this.inMonth[i] = true;
            } else {
                this.inMonth[i] = false;
            }
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                this.isWeekend[i] = true;
            } else {
                this.isWeekend[i] = false;
            }
            if (eventDayCache != null) {
                eventTexts[i] = eventDayCache.getTitleForDay(day);
            }
            if (selectedDate != null && CalendarUtil.isSameDay(day, selectedDate)) {
                this.containsSelected = true;
                this.selectedIndex = i;
            }
            if (CalendarUtil.isSameDay(day, today)) {
                this.containsToday = true;
                this.todayIndex = i;
            }
            if (userInformation != null && userInformation.isBirthday(day)) {
                birthdayIndex = i;
            }
            int dayNumber = day.get(Calendar.DAY_OF_MONTH);
            this.dayNumbers[i] = Integer.toString(dayNumber);
            lunarTextColors[i] = defaultTextColor;
            // Without day info the title color stays 0, but lunarTexts also stays null, so no
            // title is drawn for that day.
            lunarTextColors[i] = 0;
            if (withDayInfo) {
                DayLabel dayLabel = DayInfoCache.getDayInfo(getContext(), day);
                lunarTexts[i] = dayLabel.getTitle();
                lunarTextColors[i] = dayLabel.getTitleColor();
                lunarBadgeColors[i] = dayLabel.getRank();
                // A suppressed level-6 label leaves its color, badge and type at 0 from the fresh
                // arrays, so drawDays draws no pill for it.
                if (hideSpecial && dayLabel.getLevel() == 6) {
                    eventLabels[i] = null;
                } else {
                    eventLabels[i] = dayLabel.getSubtitle();
                    eventLabelColors[i] = dayLabel.getBadgeColor();
                    eventBadgeColors[i] = dayLabel.getBadgeBackground();
                    eventTypes[i] = dayLabel.getLevel();
                }
                dayIconTypes[i] = HolidayManager.getHolidayStatus(day);
            } else {
                dayIconTypes[i] = -1;
            }
            day.add(Calendar.DATE, 1);
        }
    }

    /**
     * drawDays reads todayIcon0's width for every column, so this must be called with a non-null
     * todayIcon0 before the first draw; the other three may be null and are then skipped.
     */
    public void setIcons(Bitmap todayIcon1, Bitmap icon1, Bitmap todayIcon0, Bitmap icon0) {
        this.todayIcon1 = todayIcon1;
        this.icon1 = icon1;
        this.todayIcon0 = todayIcon0;
        this.icon0 = icon0;
    }

    /**
     * Sets up the text and style properties for painting. Override this if you want to use a
     * different paint.
     */
    protected void initPaints() {
        // fillPaint is shared by drawBackground and drawHighlights, which set its color and style
        // before each use.
        fillPaint.setFakeBoldText(false);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(dayNumberTextSize);
        fillPaint.setStyle(Paint.Style.FILL);

        dayNumberPaint = new Paint();
        dayNumberPaint.setFakeBoldText(true);
        dayNumberPaint.setAntiAlias(true);
        dayNumberPaint.setTextSize(dayNumberTextSize);
        dayNumberPaint.setColor(focusedDayColor);
        dayNumberPaint.setStyle(Style.FILL);
        dayNumberPaint.setTextAlign(Align.CENTER);
        // If the font asset cannot be loaded, the exception is printed and the paint keeps the
        // default typeface.
        try {
            numberTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/calendar_num.otf");
            dayNumberPaint.setTypeface(numberTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Rect rect = new Rect();
        dayNumberPaint.getTextBounds("88", 0, 2, rect);

        lunarPaint = new Paint();
        lunarPaint.setFakeBoldText(false);
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTextSize(labelTextSize);
        lunarPaint.setColor(defaultTextColor);
        lunarPaint.setStyle(Style.FILL);
        lunarPaint.setTextAlign(Align.CENTER);

        eventPaint = new Paint();
        eventPaint.setFakeBoldText(false);
        eventPaint.setAntiAlias(true);
        eventPaint.setTextSize(eventTextSize);
        eventPaint.setColor(defaultTextColor);
        eventPaint.setStyle(Style.FILL);
        eventPaint.setTextAlign(Align.CENTER);

        badgePaint = new Paint();
        badgePaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);

        festivalPaint = new Paint();
        festivalPaint.setAntiAlias(true);

        // Only its alpha changes per day; it is passed to drawBitmap so icons of other-month days
        // are dimmed.
        iconPaint = new Paint();
        iconPaint.setFakeBoldText(false);
        iconPaint.setAntiAlias(true);
        iconPaint.setTextSize(labelTextSize);
        iconPaint.setStyle(Style.FILL);
        iconPaint.setTextAlign(Align.CENTER);
    }

    public final Calendar getWeekStartDay() {
        return weekStart;
    }

    /**
     * Maps a touch x to a date by splitting the padded width into seven equal columns. For
     * viewWidth 1080 and padding 20, x = 560 gives (540 * 7) / 1040 = 3.63, truncated to 3, so the
     * result is weekStart plus 3 days. Returns null for x inside the side padding.
     */
    public Calendar getDateAtX(float x) {
        int dayX = 0;
        if (x < padding || x > viewWidth - padding) {
            return null;
        }
        // A new Calendar is returned, so callers can change it without touching weekStart.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(weekStart.getTimeInMillis());
        float width = (x - padding) * 7;
        dayX = (int) (width / (viewWidth - padding - padding));
        day.add(Calendar.DATE, dayX);
        return day;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Highlights are painted before the days so the frames sit behind the numbers and text.
        drawHighlights(canvas);
        drawDays(canvas);
    }

    /**
     * Draws the week view background on the canvas.
     */
    protected void drawBackground(Canvas canvas) {
        selectionRect.top = 0;
        selectionRect.bottom = rowHeight;
        selectionRect.left = 0;
        selectionRect.right = viewWidth;
        fillPaint.setColor(bgColor);
        canvas.drawRect(selectionRect, fillPaint);
    }

    /**
     * Draws the number, event, label and icon on the canvas.
     */
    protected void drawDays(Canvas canvas) {
        // Rows are laid out bottom-up. For example, with rowHeight 160, eventTextSize 18,
        // labelTextSize 24, gap 6, and 6 dp and 4 dp converting to 12 and 8 px: eventY = 148,
        // lunarY = 148 - 18 - 8 = 122, numY = 122 - 24 - 6 = 92.
        int cellBottom = DensityUtils.dipToPx(6);
        int eventY = rowHeight - cellBottom;
        int lunarY = eventY - eventTextSize - DensityUtils.dipToPx(4);
        int numY = lunarY - labelTextSize - gap;
        boolean isInMonth = inMonth[0];
        dayNumberPaint.setColor(isInMonth ? focusedDayColor : otherDayColor);
        // Numbers are drawn without fake bold even though initPaints turned it on for this paint.
        dayNumberPaint.setFakeBoldText(false);
        Rect iconRect = new Rect();
        Rect rect = new Rect();
        int i;
        for (i = 0; i < DAYS_PER_WEEK; i++) {
            int color;
            // Today's column is filled with selectedBgColor in drawHighlights when it is also
            // selected, so its number switches to white to stay readable.
            if (i == todayIndex && i == selectedIndex && inMonth[i]) {
                color = Color.WHITE;
            } else if (inMonth[i]) {
                color = isWeekend[i] ? weekendColor : focusedDayColor;
            } else {
                color = isWeekend[i] ? otherWeekendColor : otherDayColor;
            }
            dayNumberPaint.setColor(color);
            // Column center in integer arithmetic, multiplying before dividing. With viewWidth
            // 1080 and padding 20, column 0 is at 1040 / 14 = 74 plus 20 = 94, and column 3 is at
            // 7 * 1040 / 14 = 520 plus 20 = 540.
            int pillX = (2 * i + 1) * (viewWidth - padding * 2) / (DAYS_PER_WEEK * 2) + padding;
            String text = dayNumbers[i];
            float textX = pillX;
            canvas.drawText(text, textX, numY, dayNumberPaint);

            // Events from eventDayCache take precedence over the day-info label. Their text is cut
            // to four characters, for example "ABCDEF" becomes "ABCD", and they use
            // eventTextColor.
            if (!TextUtils.isEmpty(eventLabels[i]) || eventTexts[i] != null) {
                boolean isSpecial = eventTypes[i] == 6;
                boolean isEvent = eventTexts[i] != null;
                String labelText = eventLabels[i];
                eventPaint.setColor(eventLabelColors[i]);
                if (eventTexts[i] != null) {
                    eventPaint.setColor(eventTextColor);
                    labelText = eventTexts[i].length() > 4 ? eventTexts[i].substring(0, 4) : eventTexts[i];
                }
                if (!inMonth[i]) {
                    // setColor also sets the alpha channel, so the dimming alpha has to be applied
                    // after the color, both here and for every other paint in this method.
                    eventPaint.setAlpha(255 / 5);
                } else {
                    eventPaint.setAlpha(255);
                }
                // A pill behind the text is drawn only for events or for labels with a nonzero
                // badge color. Events use festivalPaint, level-6 labels use labelPaint, and all
                // others use badgePaint.
                if (eventBadgeColors[i] != 0 || isEvent) {
                    Paint.FontMetrics fontMetrics = eventPaint.getFontMetrics();
                    Rect textBounds = new Rect();
                    eventPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
                    // The pill is the text width plus 4 dp, centered on the column and widened by
                    // pillPadding on each side. Its top and bottom come from the font's ascent and
                    // descent around the eventY baseline.
                    int pillWidth = textBounds.width() + DensityUtils.dipToPx(4);
                    if (isEvent) {
                        festivalPaint.setColor(eventBgColor);
                    } else if (isSpecial) {
                        labelPaint.setColor(eventBadgeColors[i]);
                    } else {
                        badgePaint.setColor(eventBadgeColors[i]);
                    }
                    if (!inMonth[i]) {
                        badgePaint.setAlpha(255 / 5);
                        labelPaint.setAlpha(255 / 5);
                        festivalPaint.setAlpha(255 / 5);
                    } else {
                        badgePaint.setAlpha(255);
                        labelPaint.setAlpha(255);
                        festivalPaint.setAlpha(255);
                    }
                    rect.left = pillX - pillWidth / 2 - pillPadding;
                    rect.right = rect.left + pillWidth + pillPadding * 2;
                    rect.top = (int) (eventY + fontMetrics.top) + pillPadding;
                    rect.bottom = (int) (eventY + fontMetrics.bottom);
                    // Level-6 labels get a vertical gradient between two fixed colors, plus a 2 dp
                    // stroke that enlarges the pill slightly. The shader stays on labelPaint for
                    // later draws.
                    if (!isEvent && isSpecial) {
                        LinearGradient mShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[]
                                {Color.parseColor("#ffd98c"), Color.parseColor("#ffb83d"),}, null, Shader.TileMode.CLAMP);
                        labelPaint.setShader(mShader);
                        labelPaint.setStrokeWidth(DensityUtils.dipToPx(2));
                        labelPaint.setStyle(Style.FILL_AND_STROKE);
                    }
                    // Corner radius in dp: 2 for events, 5 for level-6 labels, 1.5 otherwise.
                    // dpToPx adds 0.5, so 1.5 dp at density 3 gives 5.0.
                    float rx = dpToPx(isEvent ? 2 : isSpecial ? 5 : 1.5f);
                    RectF rectF = new RectF(rect);
                    canvas.drawRoundRect(rectF, rx, rx, isEvent ? festivalPaint : isSpecial ? labelPaint : badgePaint);
                }
                canvas.drawText(labelText, textX, eventY, eventPaint);
            }
            if (lunarTexts[i] != null) {
                // The title turns white with full alpha in a selected today column, matching the
                // number; no badge is drawn behind it in that case.
                if (i == todayIndex && i == selectedIndex && inMonth[i]) {
                    lunarPaint.setColor(Color.WHITE);
                    lunarPaint.setAlpha(255);
                } else {
                    lunarPaint.setColor(lunarTextColors[i]);
                    if (!inMonth[i]) {
                        lunarPaint.setAlpha(255 / 5);
                    } else {
                        lunarPaint.setAlpha(255);
                    }
                    // lunarBadgeColors holds the rank from DayLabel and is used directly as the
                    // badge color; 0 means no badge. The shader is cleared so badgePaint fills
                    // with a plain color.
                    if (lunarBadgeColors[i] != 0) {
                        Paint.FontMetrics fontMetrics = lunarPaint.getFontMetrics();
                        Rect textBounds = new Rect();
                        lunarPaint.getTextBounds(lunarTexts[i], 0, lunarTexts[i].length(), textBounds);
                        int pillWidth = textBounds.width() + DensityUtils.dipToPx(4);
                        badgePaint.setColor(lunarBadgeColors[i]);
                        badgePaint.setShader(null);
                        if (!inMonth[i]) {
                            badgePaint.setAlpha(255 / 5);
                        } else {
                            badgePaint.setAlpha(255);
                        }
                        RectF rectF = new RectF();
                        rect.left = pillX - pillWidth / 2;
                        rect.right = rect.left + pillWidth;
                        rect.top = (int) (lunarY + fontMetrics.top) + DensityUtils.dipToPx(1);
                        rect.bottom = (int) (lunarY + fontMetrics.bottom);
                        float rx = dpToPx(1.5f);
                        rectF.set(rect);
                        canvas.drawRoundRect(rectF, rx, rx, badgePaint);
                    }
                }
                canvas.drawText(lunarTexts[i], textX, lunarY, lunarPaint);
            }
            if (!inMonth[i]) {
                iconPaint.setAlpha(255 / 5);
            } else {
                iconPaint.setAlpha(255);
            }
            // The same column center as pillX, computed in floating point before truncation, so it
            // can differ from pillX by a pixel.
            int iconCenterX = (int) ((i + 0.5) * (viewWidth - padding * 2) / DAYS_PER_WEEK) + padding;
            // The icon row is tied to the frame drawn by drawHighlights: the frame's bottom sits 9
            // dp above the row bottom, so this is the frame's top.
            iconTop = rowHeight - DensityUtils.dipToPx(9) - todayFrameHeight;

            // Today's frame is full width, while the selection outline is inset by half the stroke
            // width, so the icon's right anchor moves inward for other columns to stay in that
            // frame's corner.
            if (todayIndex == i) {
                iconLeft = iconCenterX + todayFrameWidth / 2;
            } else {
                iconLeft = iconCenterX + todayFrameWidth / 2 - selectedStrokeWidth / 2;
            }
            // The icon's left edge is placed using todayIcon0's width for every icon type, 2 dp
            // inside the frame's top-right corner.
            iconRect.left = iconLeft - DensityUtils.dipToPx(2) - todayIcon0.getWidth();
            iconRect.top = iconTop + DensityUtils.dipToPx(2);

            // Type 0 and type 1 each draw one of two bitmaps; any other value, including -1 when
            // day info is off, draws no icon.
            if (dayIconTypes[i] == 0) {
                if (containsToday && i == todayIndex && CalendarUtil.isSameDay(selectedDate, Calendar.getInstance())) {
                    if (todayIcon0 != null) {
                        iconRect.right = iconRect.left + todayIcon0.getWidth();
                        iconRect.bottom = iconRect.top + todayIcon0.getHeight();
                        canvas.drawBitmap(todayIcon0, null, iconRect, iconPaint);
                    }
                } else {
                    if (icon0 != null) {
                        iconRect.right = iconRect.left + icon0.getWidth();
                        iconRect.bottom = iconRect.top + icon0.getHeight();
                        canvas.drawBitmap(icon0, null, iconRect, iconPaint);
                    }
                }
            } else if (dayIconTypes[i] == 1) {
                if (containsToday && i == todayIndex && CalendarUtil.isSameDay(selectedDate, Calendar.getInstance())) {
                    // draw icon todayIcon1
                    if (todayIcon1 != null) {
                        iconRect.right = iconRect.left + todayIcon1.getWidth();
                        iconRect.bottom = iconRect.top + todayIcon1.getHeight();
                        canvas.drawBitmap(todayIcon1, null, iconRect, iconPaint);
                    }
                } else {
                    // draw icon icon1
                    if (icon1 != null) {
                        iconRect.right = iconRect.left + icon1.getWidth();
                        iconRect.bottom = iconRect.top + icon1.getHeight();
                        canvas.drawBitmap(icon1, null, iconRect, iconPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws the today and selected day frames on the canvas.
     */
    protected void drawHighlights(Canvas canvas) {
        // todayIndex is a valid column whenever containsToday is true, because setWeekData sets
        // both together.
        if (containsToday) {
            boolean isToday = CalendarUtil.isSameDay(selectedDate, Calendar.getInstance());
            computeTodayRect();
            // The today frame is filled with the selection color when the selected date is today,
            // otherwise with todayBgColor; a today cell outside the shown month overrides both
            // with unfocusedTodayBgColor.
            int fillColor = isToday ? selectedBgColor : todayBgColor;
            if (!inMonth[todayIndex]) {
                fillColor = unfocusedTodayBgColor;
            }
            fillPaint.setStrokeWidth(selectedStrokeWidth);
            fillPaint.setStyle(Style.FILL);
            fillPaint.setColor(fillColor);
            float rx = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            RectF rectF = new RectF(todayRect);
            canvas.drawRoundRect(rectF, rx, rx, fillPaint);
        }
        // A selected day that is not today gets only an outline, drawn with a stroke on the same
        // frame geometry as the today fill.
        if (containsSelected && !CalendarUtil.isSameDay(selectedDate, Calendar.getInstance())) {

            // The column comes from the difference of weekdays, wrapped into 0 to 6. For example,
            // a week starting on Monday (2) with Sunday (1) selected gives -1 + 7 = 6, the last
            // column.
            int dayOfWeek = (selectedDate.get(Calendar.DAY_OF_WEEK) - weekStart.get(Calendar.DAY_OF_WEEK));

            if (dayOfWeek < 0) {
                dayOfWeek += DAYS_PER_WEEK;
            }
            int cellBottom = DensityUtils.dipToPx(9);
            int pillX = (int) ((dayOfWeek + 0.5) * (viewWidth - padding * 2) / DAYS_PER_WEEK) + padding;
            selectionRect.top = rowHeight - cellBottom - todayFrameHeight;
            selectionRect.bottom = selectionRect.top + todayFrameHeight;
            // The outline is inset by half the stroke width on each side. The stroke is centered
            // on the rectangle edge, so this keeps its outer edge inside the frame width.
            selectionRect.left = pillX - todayFrameWidth / 2 + selectedStrokeWidth / 2;
            selectionRect.right = pillX + todayFrameWidth / 2 - selectedStrokeWidth / 2;

            fillPaint.setStrokeWidth(selectedStrokeWidth);
            fillPaint.setStyle(Style.STROKE);
            fillPaint.setColor(selectedBgColor);
            float rx = getResources().getDimension(R.dimen.calendar_main_anim_bg_radius);
            RectF rectF = new RectF(selectionRect);
            canvas.drawRoundRect(rectF, rx, rx, fillPaint);
        }
    }

    /**
     * Calculate the today rect.
     */
    private void computeTodayRect() {
        int cellBottom = DensityUtils.dipToPx(9);
        todayRect.top = rowHeight - cellBottom - todayFrameHeight;
        todayRect.bottom = todayRect.top + todayFrameHeight;
        int pillX = (int) ((todayIndex + 0.5) * (viewWidth - padding * 2) / DAYS_PER_WEEK) + padding;
        todayRect.left = pillX - todayFrameWidth / 2;
        todayRect.right = pillX + todayFrameWidth / 2;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The pressed state is tracked here, not in onTouchEvent. The event is always passed on to
        // super, so normal click and touch handling still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press that starts inside today's frame sets pressed; up and cancel clear
                // it wherever they occur.
                if (todayRect.contains((int) event.getX(), (int) event.getY())) {
                    pressed = true;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The only place viewWidth is set; until the first layout it is 0, so all column positions
        // collapse to the padding.
        viewWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and is always rowHeight, so setWeekData's rowHeight
        // decides the row's size once it is measured again.
        setMeasuredDimension(width, rowHeight);
    }

    /**
     * Convert a dp value to its pixels equivalent value.
     */
    public float dpToPx(float dp) {
        // Uses the system display metrics instead of the view's context and rounds by adding 0.5,
        // but returns a float without truncating.
        Resources r = Resources.getSystem();
        return dp * r.getDisplayMetrics().density + 0.5f;
    }
}
