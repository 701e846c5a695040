/*
 * Shows a dialog fixed to the bottom of the screen for picking an event's month, day, hour and
 * minute in the solar or the lunar calendar, and reports a solar date to an
 * OnTimePickerEventListener. The constructor inflates the layout, wires the four wheels back to
 * this object and seeds the fields with the current time. The dialog's onCreate runs on the first
 * show() and pushes the item lists and stored values into the wheels. The year, month, day, hour
 * and minute fields hold the selection in whichever calendar calendarType names. Wheel changes go
 * through onPickerChanged, tab changes through switchCalendarType, and the confirm click converts
 * a lunar date back to solar before reporting it.
 */
package com.rj.huangli.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rj.huangli.R;
import com.rj.huangli.bean.NamedItem;
import com.rj.huangli.bean.TypedItem;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 事件时间选择对话框。
 * <p>
 * 支持公历/农历切换，通过月、日、时、分滚轮选择时间，
 * 并将结果回调给 {@link OnTimePickerEventListener}。
 */
public class EventTimePicker implements
        OnLimitClickListener,
        TabSelectorView.OnTabSelectedListener,
        TinyNumberPicker.OnValueChangeListener {

    // field indexes used by the format helpers
    private final static int FIELD_YEAR = 0;
    private final static int FIELD_MONTH = 1;
    private final static int FIELD_DAY = 2;
    private final static int FIELD_HOUR = 3;
    private final static int FIELD_MINUTE = 4;
    /**
     * Values of calendarType; TYPE_LUNAR also matches tab position 1 in the tab selector, and
     * TYPE_SOLAR matches position 0.
     */
    public static final int TYPE_SOLAR = 0;
    public static final int TYPE_LUNAR = 1;
    private CharSequence titleText;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private OnTimePickerEventListener timePickerListener;
    /**
     * The selection in the active calendar. In solar mode month is 0-based, as in Calendar.MONTH.
     * In lunar mode it is the 1-based month number, and isLeapMonth says whether it is the leap
     * copy of that month.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private boolean isLeapMonth;
    /**
     * Holds the solar label at index 0 and the lunar label at index 1; onCreate cuts it to the
     * solar label alone when lunarEnabled is false.
     */
    private List<String> tabTitles = new ArrayList<>();
    private int calendarType = TYPE_SOLAR;
    private boolean lunarEnabled = true;
    /**
     * Items backing each wheel, whose count carries the numeric value. The month and day lists
     * depend on year, month and calendar type and are rebuilt whenever those change; hour and
     * minute lists are fixed.
     */
    private List<TypedItem> monthItems = new ArrayList<>();
    private List<TypedItem> dayItems = new ArrayList<>();
    private List<TypedItem> hourItems = new ArrayList<>();
    private List<TypedItem> minuteItems = new ArrayList<>();
    private Dialog dialog;
    /**
     * Today's date, captured once in the constructor; formatDayLabel compares against it to mark
     * the "today" label.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentHour;
    private int currentMinute;
    private View contentView;
    private TextView titleView;
    private TextView yearInfoView;
    private TabSelectorView tabSelector;
    private TextView confirmButton;
    private TextView cancelButton;
    private TinyNumberPicker<TypedItem> monthPicker;
    private TinyNumberPicker<TypedItem> dayPicker;
    private TinyNumberPicker<TypedItem> hourPicker;
    private TinyNumberPicker<TypedItem> minutePicker;
    /**
     * Also governs the back key: when false, onKeyDown consumes KEYCODE_BACK as well.
     */
    private boolean canceledOnTouchOutside;
    /**
     * Window width applied in onCreate; the constructor sets it to the screen width reported by
     * DensityUtils.
     */
    private int dialogWidth;

    /**
     * Forwards the generic wheel callback to onPickerChanged. The casts hold because every wheel
     * here is filled with TypedItem lists.
     */
    @Override
    public void onValueChange(TinyNumberPicker picker, NamedItem oldVal, NamedItem newVal) {
        onPickerChanged(picker, (TypedItem) oldVal, (TypedItem) newVal);
    }

    /**
     * The dialog subclass reads contentView and the other fields only in onCreate, so settings
     * made after construction but before the first show() still reach the UI.
     */
    public EventTimePicker(Context context) {
        dialog = new Dialog(context, R.style.PopupDialogAlertPick) {

            @Override
            protected void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                if (getWindow() != null) {
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                WindowManager.LayoutParams p = getWindow().getAttributes();
                p.width = dialogWidth;
                getWindow().setAttributes(p);
                // Only non-empty texts replace the layout's own labels, and the setters already
                // drop empty values.
                if (!TextUtils.isEmpty(titleText)) {
                    titleView.setText(titleText);
                }
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }
                // Both buttons route to this picker's onClick, which tells them apart by view id.
                confirmButton.setOnClickListener(new ThrottledClickListener(EventTimePicker.this));
                cancelButton.setOnClickListener(new ThrottledClickListener(EventTimePicker.this));
                setCanceledOnTouchOutside(canceledOnTouchOutside);

                // Runs on every dismissal, including those caused by the confirm button, the
                // cancel button and outside touches.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (timePickerListener != null) {
                            timePickerListener.onDismiss(EventTimePicker.this);
                        }
                    }
                });
                // onCreate runs once per dialog, so lunarEnabled is read only before the first
                // display.
                if (!lunarEnabled) {
                    tabTitles.clear();
                    tabTitles.add(getContext().getString(R.string.calendar_solar));
                }
                tabSelector.setTabArray(tabTitles);
                tabSelector.setOnTabSelectedListener(EventTimePicker.this);
                tabSelector.setCurrentPosition(calendarType == TYPE_LUNAR ? 1 : 0);

                // Each wheel indexes its list from 0 to size-1. For example, the hour wheel spans
                // 0..23 over 24 items, and a lunar year with a leap month gives the month wheel 13
                // items, 0..12.
                monthPicker.setMaxValue(monthItems.size() - 1);
                monthPicker.setMinValue(0);
                monthPicker.setDisplayedValues(monthItems);

                dayPicker.setMaxValue(dayItems.size() - 1);
                dayPicker.setMinValue(0);
                dayPicker.setDisplayedValues(dayItems);
                hourPicker.setMaxValue(hourItems.size() - 1);
                hourPicker.setMinValue(0);
                hourPicker.setDisplayedValues(hourItems);
                minutePicker.setMaxValue(minuteItems.size() - 1);
                minutePicker.setMinValue(0);
                minutePicker.setDisplayedValues(minuteItems);

                // Must follow setDisplayedValues, because syncPickerValues selects items by label
                // text or by position within those lists.
                syncPickerValues();

                updateYearInfo();
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // Back is consumed only when outside-touch cancellation is off, so one flag
                // controls both ways of leaving without confirming.
                if (keyCode == KeyEvent.KEYCODE_BACK && !canceledOnTouchOutside) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }


        };
        // Read once; these values seed the first selection and the "today" marker in solar day
        // labels.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        // Inflated with no parent so that onCreate can later attach it as the dialog's content.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_event_time_picker, null);
        titleView = (TextView) contentView.findViewById(R.id.popup_title_text);
        yearInfoView = (TextView) contentView.findViewById(R.id.popup_year_info_text);
        tabSelector = (TabSelectorView) contentView.findViewById(R.id.popup_tab_selector);
        confirmButton = (TextView) contentView.findViewById(R.id.popup_button_confirm);
        cancelButton = (TextView) contentView.findViewById(R.id.popup_button_cancel);
        monthPicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_month);
        dayPicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_day);
        hourPicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_hour);
        minutePicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_minute);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        // Order matters: onTabSelected treats index 1 as lunar and every other index as solar.
        tabTitles.add(context.getString(R.string.calendar_solar));
        tabTitles.add(context.getString(R.string.calendar_lunar));
        canceledOnTouchOutside = true;
        dialogWidth = DensityUtils.getScreenWidth();
        // Hour and minute lists never change, so they are built once here; setDateTime then builds
        // the month and day lists for today.
        buildHourItems();
        buildMinuteItems();
        setDateTime(currentYear, currentMonth, currentDay, currentHour, currentMinute);
    }


    // ---------- TabSelectorView listener ----------
    @Override
    public void onTabSelected(int index) {
        if (index == 1) {
            switchCalendarType(TYPE_LUNAR);
        } else {
            switchCalendarType(TYPE_SOLAR);
        }
    }

    /**
     * 是否显示农历 Tab；为 false 时只显示公历。在 show() 之前调用。
     */
    public void setLunarEnabled(boolean lunarEnabled) {
        // Read only in onCreate, so it must be set before the first show() to affect the tabs.
        this.lunarEnabled = lunarEnabled;
    }

    // ---------- 公开 API ----------
    public void setMonthWrap(boolean wrap) {
        // The wheels are assigned in the constructor from findViewById; the check skips the call
        // when the layout lacks the view.
        if (monthPicker != null) {
            monthPicker.setWrapSelectorWheel(wrap);
        }
    }

    public void setDayWrap(boolean wrap) {
        if (dayPicker != null) {
            dayPicker.setWrapSelectorWheel(wrap);
        }
    }

    public void setHourWrap(boolean wrap) {
        if (hourPicker != null) {
            hourPicker.setWrapSelectorWheel(wrap);
        }
    }

    public void setMinuteWrap(boolean wrap) {
        if (minutePicker != null) {
            minutePicker.setWrapSelectorWheel(wrap);
        }
    }

    /**
     * Null or empty text is ignored and the previous or layout text stays; returns this for
     * chaining.
     */
    public EventTimePicker setTitle(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            titleText = text;
        }
        return this;
    }

    public EventTimePicker setConfirmText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            confirmText = text;
        }
        return this;
    }

    public EventTimePicker setCancelText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            cancelText = text;
        }
        return this;
    }

    /**
     * Only stores the flag; onCreate applies it to the dialog, so it must be called before the
     * first show().
     */
    public EventTimePicker setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * In lunar mode, months 1..12 get a count equal to the month number. When LunarFormatter
     * reports a leap month, an extra entry of type 1 is inserted right after that month; with leap
     * month 4 the list runs 1, 2, 3, 4, leap 4, 5 … for 13 entries. In solar mode "01月".."12月" get
     * counts 0..11, which map straight onto Calendar.MONTH.
     */
    private void buildMonthItems() {
        if (monthItems == null) {
            monthItems = new ArrayList<>();
        }
        monthItems.clear();
        if (calendarType == TYPE_LUNAR) {
            int leapMonth = LunarFormatter.getLeapMonth(year);
            for (int i = 1; i <= 12; i++) {
                monthItems.add(new TypedItem(formatLunarUnit(i, 1, false), i));
                if (leapMonth == i) {
                    monthItems.add(new TypedItem(formatLunarUnit(i, 1, true), i, 1));
                }
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                monthItems.add(new TypedItem(formatUnit(i, 1), i - 1));
            }
        }
    }

    /**
     * Day count depends on year and month, and in lunar mode on isLeapMonth, so this must run
     * after any of them changes. Counts are always the day numbers 1..n.
     */
    private void buildDayItems() {
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        }
        dayItems.clear();
        if (calendarType == TYPE_LUNAR) {
            int dayCount = isLeapMonth ? LunarFormatter.getLeapMonthDays(year) : LunarFormatter.getLunarMonthDays(year, month);
            for (int i = 1; i <= dayCount; i++) {
                dayItems.add(new TypedItem(formatLunarUnit(i, 2, isLeapMonth), i));
            }
        } else {
            int dayCount = LunarFormatter.getSolarMonthDays(year, month);
            Calendar cal = Calendar.getInstance();
            // Walks a Calendar day by day from the 1st, so each solar label gets its own weekday.
            cal.set(year, month, 1);
            for (int i = 1; i <= dayCount; i++) {
                dayItems.add(new TypedItem(formatDayLabel(cal), i));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void buildHourItems() {
        if (hourItems == null) {
            hourItems = new ArrayList<>();
        }
        hourItems.clear();
        for (int i = 0; i <= 23; i++) {
            hourItems.add(new TypedItem(formatUnit(i, 3), i));
        }
    }

    private void buildMinuteItems() {
        if (minuteItems == null) {
            minuteItems = new ArrayList<>();
        }
        minuteItems.clear();
        for (int i = 0; i <= 59; i++) {
            minuteItems.add(new TypedItem(formatUnit(i, 4), i));
        }
    }

    /**
     * 公历日期文本：今天 → "08日 今天"，其他 → "08日 周二"。
     */
    private String formatDayLabel(@NonNull Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Compares against the date captured at construction, not the live clock.
        if (currentYear == year && currentMonth == month && currentDay == day) {
            return String.format(Locale.getDefault(), "%02d日 今天", day);
        }
        String week = CalendarUtil.getWeekdayName(calendar, 1);
        return String.format(Locale.getDefault(), "%02d日 %s", day, week);
    }

    /**
     * Pushes the stored fields into the wheels. Lunar month and day, hours and minutes are matched
     * by the same label text the lists were built with, and the solar day by its index. It relies
     * on the lists already matching the current year and month.
     */
    private void syncPickerValues() {
        if (calendarType == TYPE_LUNAR) {
            // month is 1-based here, and the leap flag picks the leap-month name, so the wheel
            // lands on the extra entry that buildMonthItems inserted.
            monthPicker.setValue(formatLunarUnit(month, 1, isLeapMonth));
            dayPicker.setValue(formatLunarUnit(day, 2, isLeapMonth));
        } else {
            // The stored month is 0-based, so +1 recovers the "MM月" label; for example, month 2
            // selects "03月". Solar day labels carry the weekday ("08日 周二"), so the day is
            // selected by its position.
            monthPicker.setValue(formatUnit(month + 1, 1));
            dayPicker.setValue(day - 1);
        }
        hourPicker.setValue(formatUnit(hour, 3));
        minutePicker.setValue(formatUnit(minute, 4));
    }

    /**
     * Takes a solar date with a 0-based month and converts it when lunar mode is active. It then
     * rebuilds only the month and day lists; the wheels are loaded from those lists in onCreate.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        if (calendarType == TYPE_LUNAR) {
            // solarToLunar returns {year, month, day, leap flag}; any positive flag marks a leap
            // month.
            int[] lunar = LunarFormatter.solarToLunar(this.year, this.month, this.day);
            this.year = lunar[0];
            this.month = lunar[1];
            this.day = lunar[2];
            isLeapMonth = lunar[3] > 0;
        }
        buildMonthItems();
        buildDayItems();
    }

    /**
     * Same as setDateTime but read from a Calendar, and a null calendar changes nothing.
     * switchCalendarType calls it after flipping calendarType, so the date is converted into the
     * new calendar.
     */
    public void setDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        if (calendarType == TYPE_LUNAR) {
            int[] lunar = LunarFormatter.solarToLunar(this.year, this.month, this.day);
            year = lunar[0];
            month = lunar[1];
            day = lunar[2];
            isLeapMonth = lunar[3] > 0;
        }
        buildMonthItems();
        buildDayItems();
    }

    /**
     * Unlike switchCalendarType, it leaves the tab and the wheels alone and only rebuilds the
     * lists, so it suits setup before show(), where onCreate picks the tab from calendarType.
     */
    public void setCalendarType(int type) {
        if (type == calendarType) {
            return;
        }
        // Like switchCalendarType, moving from lunar back to solar converts the fields into a
        // solar date with a 0-based month.
        int oldType = calendarType;
        calendarType = type;
        if (calendarType == TYPE_LUNAR) {
            int[] lunar = LunarFormatter.solarToLunar(year, month, day);
            year = lunar[0];
            month = lunar[1];
            day = lunar[2];
            isLeapMonth = lunar[3] > 0;
        } else if (oldType == TYPE_LUNAR) {
            // The leap flag is cleared because it has no meaning for a solar date.
            Calendar cal = LunarFormatter.lunarToSolar(year, month, day, isLeapMonth);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            isLeapMonth = false;
        }

        buildMonthItems();
        buildDayItems();
    }

    public void setOnTimePickerEventListener(OnTimePickerEventListener timePickerListener) {
        this.timePickerListener = timePickerListener;
    }

    /**
     * Applies one wheel's new item to the fields. A month change can roll the year when the wheel
     * passes between the last and first month, and the year is then held within 1901..2099 by
     * fixed edge dates. After that the month and day lists are rebuilt for the new year and month.
     */
    public void onPickerChanged(TinyNumberPicker picker, TypedItem oldVal, TypedItem newVal) {
        if (newVal == null) {
            return;
        }
        if (picker == monthPicker) {
            try {
                boolean rebuildDays = false;
                // The previous month, used to detect a wrap. For example, a solar step from 11 to
                // 0 is read as December to January, so year becomes year+1; a step from 0 to 11
                // gives year-1.
                int old = month;
                month = newVal.getCount();
                if (calendarType == TYPE_SOLAR) {
                    if (old == 0 && month == 11) {
                        year--;
                        rebuildDays = true;
                    } else if (old == 11 && month == 0) {
                        year++;
                        rebuildDays = true;
                    }
                    // Solar floor: any date before year 1901, month 1, day 19 is raised to exactly
                    // that date. For example, a wrap that yields year 1900 ends at 1901, 1, 19.
                    if (year < 1901 || (year == 1901 && (month < 1 || (month == 1 && day < 19)))) {
                        year = 1901;
                        month = 1;
                        day = 19;
                        rebuildDays = true;
                    }
                    // Above 2099 only the year is lowered, and the month and day stay as picked.
                    if (year > 2099) {
                        year = 2099;
                        rebuildDays = true;
                    }
                } else if (calendarType == TYPE_LUNAR) {
                    // The lunar wrap uses the 1-based months, so a step from 1 to 12 lowers the
                    // year and a step from 12 to 1 raises it.
                    if (old == 1 && month == 12) {
                        year--;
                        rebuildDays = true;
                    } else if (old == 12 && month == 1) {
                        year++;
                        rebuildDays = true;
                    }
                    if (year < 1901) {
                        year = 1901;
                        rebuildDays = true;
                    }
                    // Lunar ceiling: anything after year 2099, month 11, day 20 is lowered to
                    // exactly that date.
                    if (year > 2099 || (year == 2099 && (month > 11 || (month == 11 && day > 20)))) {
                        year = 2099;
                        month = 11;
                        day = 20;
                        rebuildDays = true;
                    }
                }
                // The leap status comes from the picked item's type, which is 1 only for the
                // inserted leap entry.
                if (calendarType == TYPE_LUNAR) {
                    isLeapMonth = newVal.getType() == 1;
                }
                // The month list is rebuilt because a year change can add or remove the leap
                // month, and the day list because the month length may differ.
                refreshMonthPicker();
                refreshDayPicker();
                updateYearInfo();
                // The day list may have shrunk, so the day wheel's current item after the rebuild
                // becomes the stored day.
                TypedItem dayItem = dayPicker.getCurrentValue();
                if (dayItem != null) {
                    day = dayItem.getCount();
                }
                // The wheels are re-selected only when the year or the whole date was forced, so
                // that they show the corrected values.
                if (rebuildDays) {
                    syncPickerValues();
                }
            } catch (Exception e) {
                // Exceptions are logged and not rethrown, so a failure here does not reach the
                // wheel that raised the change.
                e.printStackTrace();
            }
        } else if (picker == dayPicker) {
            try {
                boolean clamp = false;
                // A day change re-checks the same solar floor and lunar ceiling dates as the month
                // branch, since picking a day can cross them.
                day = newVal.getCount();
                if (calendarType == TYPE_SOLAR) {
                    if (year < 1901 || (year == 1901 && (month < 1 || (month == 1 && day < 19)))) {
                        year = 1901;
                        month = 1;
                        day = 19;
                        clamp = true;
                    }
                } else if (calendarType == TYPE_LUNAR) {
                    if (year > 2099 || (year == 2099 && (month > 11 || (month == 11 && day > 20)))) {
                        year = 2099;
                        month = 11;
                        day = 20;
                        clamp = true;
                    }
                }
                updateYearInfo();
                if (clamp) {
                    syncPickerValues();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (picker == hourPicker) {
            // Hours and minutes are stored as picked, 0..23 and 0..59, with no limits applied.
            hour = newVal.getCount();
            updateYearInfo();
        } else if (picker == minutePicker) {
            minute = newVal.getCount();
            updateYearInfo();
        }
    }

    /**
     * Sets the range before the values so the wheel's bounds match the new list; the selection
     * itself is left to syncPickerValues or to the wheel.
     */
    private void refreshMonthPicker() {
        buildMonthItems();
        monthPicker.setMaxValue(monthItems.size() - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(monthItems);
        monthPicker.postInvalidate();
    }

    private void refreshDayPicker() {
        buildDayItems();
        dayPicker.setMaxValue(dayItems.size() - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayItems);
        dayPicker.postInvalidate();
    }

    /**
     * Shows the year as a four-digit label, so 988 becomes "0988年". In lunar mode this is the
     * lunar year held in the fields.
     */
    private void updateYearInfo() {
        yearInfoView.setText(formatUnit(year, 0));
    }

    /**
     * Pins the tab first, so a repeated tap still shows the right tab. It then hands the current
     * date, as a solar Calendar, to setDate after calendarType flips, so setDate converts it into
     * the target calendar. Lists, year text and wheel selection are refreshed in that order,
     * because selecting needs the rebuilt lists.
     */
    private void switchCalendarType(int type) {
        tabSelector.setCurrentPosition(type == TYPE_SOLAR ? 0 : 1);
        if (type == calendarType) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        if (calendarType == TYPE_LUNAR) {
            cal = LunarFormatter.lunarToSolar(year, month, day, isLeapMonth);
        } else {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
        }
        calendarType = type;
        setDate(cal);
        refreshMonthPicker();
        refreshDayPicker();
        updateYearInfo();
        syncPickerValues();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before reporting, and converts a lunar selection back to solar. The result
        // therefore always carries a solar date with a 0-based month, and isLunar records which
        // tab was active.
        if (v.getId() == R.id.popup_button_confirm) {
            dialog.dismiss();
            if (timePickerListener != null) {
                int finalYear = year;
                int finalMonth = month;
                int finalDay = day;
                if (calendarType == TYPE_LUNAR) {
                    Calendar cal = LunarFormatter.lunarToSolar(year, month, day, isLeapMonth);
                    finalYear = cal.get(Calendar.YEAR);
                    finalMonth = cal.get(Calendar.MONTH);
                    finalDay = cal.get(Calendar.DAY_OF_MONTH);
                }
                EventTimeResult result = new EventTimeResult();
                result.year = finalYear;
                result.month = finalMonth;
                result.day = finalDay;
                result.hour = hour;
                result.minute = minute;
                result.isLunar = calendarType == TYPE_LUNAR;
                timePickerListener.onTimePick(EventTimePicker.this, result);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses, so the listener hears onCancel and then onDismiss from the
            // dismiss listener.
            dialog.cancel();
            if (timePickerListener != null) {
                timePickerListener.onCancel(EventTimePicker.this);
            }
        }
    }

    /**
     * The first show() triggers onCreate, which applies all pending settings; exceptions from
     * showing are logged rather than thrown.
     */
    public void show() {
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field code picks the suffix for year, month, day, hour or minute: (5, FIELD_HOUR) gives
     * "05时" and (2024, FIELD_YEAR) gives "2024年". Any other code gives just two digits. Wheels are
     * selected by these texts, so the lists and syncPickerValues must format the same way.
     */
    private static String formatUnit(int value, int field) {
        if (field == FIELD_YEAR) {
            return String.format(Locale.getDefault(), "%04d年", value);
        }
        if (field == FIELD_MONTH) {
            return String.format(Locale.getDefault(), "%02d月", value);
        }
        if (field == FIELD_DAY) {
            return String.format(Locale.getDefault(), "%02d日", value);
        }
        if (field == FIELD_HOUR) {
            return String.format(Locale.getDefault(), "%02d时", value);
        }
        if (field == FIELD_MINUTE) {
            return String.format(Locale.getDefault(), "%02d分", value);
        }
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * Lunar month and day names come from LunarFormatter; the leap flag only affects month names.
     */
    private static String formatLunarUnit(int value, int field, boolean leapMonth) {
        if (field == FIELD_YEAR) {
            return String.format(Locale.getDefault(), "%04d年", value);
        }
        if (field == FIELD_MONTH) {
            return LunarFormatter.getLunarMonthName(value, leapMonth);
        }
        if (field == FIELD_DAY) {
            return LunarFormatter.getLunarDayName(value);
        }
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * onTimePick follows confirm, onCancel follows cancel, and onDismiss follows every dismissal,
     * so after either button the listener also receives onDismiss.
     */
    public interface OnTimePickerEventListener {
        void onTimePick(EventTimePicker picker, EventTimeResult result);

        void onCancel(EventTimePicker picker);

        void onDismiss(EventTimePicker picker);
    }

    /**
     * A non-static inner class, so each result keeps a reference to its picker. onClick fills it
     * with a solar date whose month is 0-based.
     */
    public class EventTimeResult {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public boolean isLunar;
    }
}
