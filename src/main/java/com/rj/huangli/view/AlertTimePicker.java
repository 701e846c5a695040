/*
 * Shows a bottom-anchored dialog with year, month and optional day wheels, switchable between
 * solar and lunar calendars by a two-tab selector. The selected date lives in selectedYear,
 * selectedMonth, selectedDay and isLeapMonth; populateMonths and populateDays rebuild the wheel
 * item lists from those fields, and syncPickers scrolls the wheels to match them. Setters and
 * setDateFields should run before show(), since the dialog's onCreate reads the titles, width, tab
 * list and item lists only at first display. Wheel scrolls flow through handleValueChange, which
 * updates the fields, clamps them at the range ends and rebuilds the dependent lists. On confirm,
 * a lunar selection is converted to solar fields before the listener gets a DateResult.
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
 * 时间选择器弹窗组件
 * 支持公历和农历日期选择，包含年、月、日三个滚轮选择器
 */
@SuppressWarnings("unused")
public class AlertTimePicker implements OnLimitClickListener, TabSelectorView.OnTabSelectedListener, TinyNumberPicker.OnValueChangeListener {

    /* 日历类型枚举 */
    public enum CalendarTypeEnum {
        LUNAR,
        SOLAR
    }

    /* 时间选择器类型枚举 */
    public enum TimePickerTypeEnum {
        YEAR_MONTH_DAY,
        YEAR_MONTH
    }

    /* 选择器索引常量 */
    private static final int PICKER_YEAR = 0;
    private static final int PICKER_MONTH = 1;
    private static final int PICKER_DAY = 2;


    /**
     * Holds the confirmed date; year, month and day are always solar Calendar fields, so month is
     * 0-based even when calendarType reports LUNAR.
     */
    public class DateResult {
        int year;
        int month;
        int day;
        CalendarTypeEnum calendarType;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public CalendarTypeEnum getCalendarType() {
            return calendarType;
        }

        public void setCalendarType(CalendarTypeEnum calendarType) {
            this.calendarType = calendarType;
        }
    }

    /* 核心成员变量 */
    private CharSequence title;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Starts as SOLAR, so the constructor's setDateFields stores today's solar date unconverted.
     */
    private CalendarTypeEnum calendarType = CalendarTypeEnum.SOLAR;

    /* 日期数据列表 */
    private List<TypedItem> yearItems = new ArrayList<>();
    private List<TypedItem> monthItems = new ArrayList<>();
    private List<TypedItem> dayItems = new ArrayList<>();

    /* 选中的日期值 */
    private int selectedYear;
    /**
     * In solar mode a 0-based Calendar.MONTH value; in lunar mode the 1-based lunar month, with a
     * leap month flagged separately in isLeapMonth.
     */
    private int selectedMonth;
    private int selectedDay;
    /**
     * Only meaningful in lunar mode; it picks the leap variant of selectedMonth when populating
     * day counts and converting to solar.
     */
    private boolean isLeapMonth;

    /* UI组件 */
    private Dialog dialog;
    private View contentView;
    private TextView titleView;
    private TabSelectorView tabSelector;
    private TextView confirmButton;
    private TextView cancelButton;
    private TinyNumberPicker<TypedItem> yearPicker;
    private TinyNumberPicker<TypedItem> monthPicker;
    private TinyNumberPicker<TypedItem> dayPicker;

    /* 事件监听器 */
    private OnTimePickerEventListener listener;

    /* 配置参数 */
    private TimePickerTypeEnum timePickerType;
    /**
     * Also governs the back key: onKeyDown swallows KEYCODE_BACK when this is false.
     */
    private boolean cancelableOnTouchOutside;
    private int dialogWidth;
    /**
     * Today's date, captured once at construction; formatDayLabel compares against it to mark
     * today.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * 构造函数，配置项通过链式 set 方法设置
     */
    public AlertTimePicker(Context context, TimePickerTypeEnum pickerType) {
        // The anonymous Dialog's onCreate runs on the first show(), after the constructor and any
        // chained setters, so it is where the stored text, width and item lists are finally
        // applied to the views.
        this.timePickerType = pickerType;
        // 创建Dialog
        this.dialog = new Dialog(context, R.style.PopupDialogAlertPick) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // contentView is inflated later in the constructor, but that is still before
                // show() triggers onCreate, so it is non-null here.
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                if (getWindow() != null) {
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = dialogWidth;
                getWindow().setAttributes(params);

                // 设置标题和按钮文本
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }

                // 设置点击监听器
                confirmButton.setOnClickListener(new ThrottledClickListener(AlertTimePicker.this));
                cancelButton.setOnClickListener(new ThrottledClickListener(AlertTimePicker.this));
                // 设置触摸外部取消
                setCanceledOnTouchOutside(cancelableOnTouchOutside);
                // 设置关闭监听
                setOnDismissListener(this::notifyDismiss);
                // 初始化数据
                tabSelector.setTabArray(tabTitles);
                // The tab listener is attached before setCurrentPosition, so selecting the initial
                // tab may route through onTabSelected; switchCalendarType returns early when the
                // type is unchanged.
                tabSelector.setOnTabSelectedListener(AlertTimePicker.this);
                // 根据日历类型选中Tab
                tabSelector.setCurrentPosition(calendarType == CalendarTypeEnum.LUNAR ? 1 : 0);
                // 初始化日期选择器
                yearPicker.setMaxValue(yearItems.size() - 1);
                yearPicker.setMinValue(0);
                yearPicker.setDisplayedValues(yearItems);

                monthPicker.setMaxValue(monthItems.size() - 1);
                monthPicker.setMinValue(0);
                monthPicker.setDisplayedValues(monthItems);

                dayPicker.setMaxValue(dayItems.size() - 1);
                dayPicker.setMinValue(0);
                dayPicker.setDisplayedValues(dayItems);

                // 设置初始日期
                syncPickers();
                // syncPickers runs after the lists are bound, because it looks items up by label
                // or index in the displayed values.
                onDateChanged();
            }

            /**
             * 通知关闭事件
             */
            private void notifyDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(AlertTimePicker.this);
                }
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // Only the back key is intercepted; other keys fall through to the default Dialog
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 禁用返回键取消
                    if (!cancelableOnTouchOutside) {
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // 初始化当前日期
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so currentMonth matches the solar selectedMonth convention.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // 初始化视图
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_time_picker, null);

        // The view lookups must precede setDateFields and the listener wiring below, which
        // dereference these fields.
        titleView = contentView.findViewById(R.id.popup_title_text);
        tabSelector = contentView.findViewById(R.id.popup_tab_selector);
        confirmButton = contentView.findViewById(R.id.popup_button_confirm);
        cancelButton = contentView.findViewById(R.id.popup_button_cancel);

        yearPicker = contentView.findViewById(R.id.popup_content_wheel_year);
        monthPicker = contentView.findViewById(R.id.popup_content_wheel_month);
        dayPicker = contentView.findViewById(R.id.popup_content_wheel_day);
        // YEAR_MONTH only hides the day wheel; day data is still populated, and a lunar confirm
        // forces day 1.
        if (pickerType == TimePickerTypeEnum.YEAR_MONTH) {
            dayPicker.setVisibility(View.GONE);
        } else {
            dayPicker.setVisibility(View.VISIBLE);
        }
        // 设置数值变化监听器
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);

        // 设置默认Tab标题
        tabTitles.add(context.getString(R.string.calendar_solar));
        // Index 0 is solar and index 1 lunar; onTabSelected, switchCalendarType and onCreate all
        // rely on that order.
        tabTitles.add(context.getString(R.string.calendar_lunar));
        cancelableOnTouchOutside = true; // 默认允许取消
        dialogWidth = DensityUtils.getScreenWidth(); // 默认全宽
        // 设置默认日期范围
        setYearRange(1901, 2099);
        // Today becomes the default selection; calling setDateFields or setDateFromCalendar before
        // show() replaces it.
        setDateFields(currentYear, currentMonth, currentDay);
    }

    @Override
    public void onTabSelected(int position) {
        // Any position other than 1 is treated as solar.
        if (position == 1) {
            // 选中农历
            switchCalendarType(CalendarTypeEnum.LUNAR);
        } else {
            // 选中公历
            switchCalendarType(CalendarTypeEnum.SOLAR);
        }
    }

    /**
     * 配置：是否允许年份选择器环绕滚动
     * 调用后应用到 AlertTimePicker 持有的 yearPicker
     *
     * @param wrapSelectorWheel true 启用环绕（1, 2, 3, 1, 2, 3 这样周期性滚动）
     */
    public void setYearWrapSelectorWheel(boolean wrapSelectorWheel) {
        if (yearPicker != null) {
            yearPicker.setWrapSelectorWheel(wrapSelectorWheel);
        }
    }

    /**
     * 配置：是否允许月份选择器环绕滚动
     *
     * @param wrapSelectorWheel true 启用环绕
     */
    public void setMonthWrapSelectorWheel(boolean wrapSelectorWheel) {
        if (monthPicker != null) {
            monthPicker.setWrapSelectorWheel(wrapSelectorWheel);
        }
    }

    /**
     * 配置：是否允许日期选择器环绕滚动
     *
     * @param wrapSelectorWheel true 启用环绕
     */
    public void setDayWrapSelectorWheel(boolean wrapSelectorWheel) {
        if (dayPicker != null) {
            dayPicker.setWrapSelectorWheel(wrapSelectorWheel);
        }
    }

    // 链式设置方法
    public AlertTimePicker setTitle(CharSequence title) {
        // Empty or null text is ignored, so the layout's default title stays; the same rule
        // applies to the confirm and cancel text setters.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        return this;
    }

    public AlertTimePicker setConfirmText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = confirmText;
        }
        return this;
    }

    public AlertTimePicker setCancelText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = cancelText;
        }
        return this;
    }

    public AlertTimePicker setCancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    /**
     * 设置年份范围
     */
    public void setYearRange(int previous, int forward) {
        // An inverted range is ignored and leaves the previous year list in place.
        if (previous > forward) {
            return;
        }
        if (yearItems == null) {
            yearItems = new ArrayList<>();
        }
        yearItems.clear();
        // Bounds are inclusive; each item's count is the year itself, e.g. 1901 labelled "1901年".
        for (int i = previous; i <= forward; i++) {
            yearItems.add(new TypedItem(formatValue(i, PICKER_YEAR), i));
        }
    }

    /**
     * 初始化月份数据
     */
    private void populateMonths() {
        if (monthItems == null) {
            monthItems = new ArrayList<>();
        }
        monthItems.clear();
        // Lunar items carry 1-based month counts; solar items carry 0-based counts with 1-based
        // labels, e.g. the label "03月" holds count 2.
        if (calendarType == CalendarTypeEnum.LUNAR) {
            // 农历月份处理
            int leapMonth = LunarFormatter.getLeapMonth(selectedYear);
            // With a leap month 4, the list is 1,2,3,4,leap 4,5..12, i.e. 13 items; the leap entry
            // repeats count 4 with type 1, which handleValueChange reads into isLeapMonth.
            for (int i = 1; i <= 12; i++) {
                monthItems.add(new TypedItem(formatItem(i, PICKER_MONTH, false), i));
                if (leapMonth == i) {
                    monthItems.add(new TypedItem(formatItem(i, PICKER_MONTH, true), i, 1));
                }
            }
        } else {
            // 公历月份处理
            for (int i = 1; i <= 12; i++) {
                monthItems.add(new TypedItem(formatValue(i, PICKER_MONTH), i - 1));
            }
        }
    }

    /**
     * 初始化日期数据
     */
    private void populateDays() {
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        }
        dayItems.clear();
        if (calendarType == CalendarTypeEnum.LUNAR) {
            // 农历日期处理
            int days = !isLeapMonth ? LunarFormatter.getLunarMonthDays(selectedYear, selectedMonth) : LunarFormatter.getLeapMonthDays(selectedYear);
            // In lunar mode day labels come from LunarFormatter names and each count is the
            // 1-based day.
            for (int i = 1; i <= days; i++) {
                dayItems.add(new TypedItem(formatItem(i, PICKER_DAY, isLeapMonth), i));
            }
        } else {
            // 公历日期处理
            int days = LunarFormatter.getSolarMonthDays(selectedYear, selectedMonth);
            // The Calendar starts on day 1 of the selected month and advances one day per item, so
            // each label gets its own weekday.
            Calendar calendar = Calendar.getInstance();
            calendar.set(selectedYear, selectedMonth, 1);
            for (int i = 1; i <= days; i++) {
                dayItems.add(new TypedItem(formatDayLabel(calendar), i));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * 格式化日期标签（包含星期和今天标记）
     */
    private String formatDayLabel(@NonNull Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Today's entry shows "今天" instead of a weekday, e.g. "05日 今天"; every other day shows e.g.
        // "06日" plus the weekday name.
        if (currentYear == year && currentMonth == month && currentDay == day) {
            return String.format(Locale.getDefault(), "%02d日 今天", day);
        }
        String weekday = CalendarUtil.getWeekdayName(calendar);
        return String.format(Locale.getDefault(), "%02d日 %s", day, weekday);
    }

    /**
     * 同步选择器显示
     */
    private void syncPickers() {
        // Lunar wheels are matched by their formatted label, so the leap flag must match the month
        // item's label for the leap month to be found.
        if (calendarType == CalendarTypeEnum.LUNAR) {
            yearPicker.setValue(formatItem(selectedYear, PICKER_YEAR, isLeapMonth));
            monthPicker.setValue(formatItem(selectedMonth, PICKER_MONTH, isLeapMonth));
            dayPicker.setValue(formatItem(selectedDay, PICKER_DAY, isLeapMonth));
        } else {
            // Solar month labels are 1-based, so the 0-based selectedMonth is shifted by one to
            // rebuild the label.
            yearPicker.setValue(formatValue(selectedYear, PICKER_YEAR));
            monthPicker.setValue(formatValue(selectedMonth + 1, PICKER_MONTH));
            // Solar day labels carry the weekday (formatDayLabel), so the day is set by index.
            dayPicker.setValue(selectedDay - 1);
        }
    }

    /**
     * 设置日期字段
     */
    public void setDateFields(int year, int month, int day) {
        // Input is always a solar date with a 0-based month; in lunar mode it is converted and the
        // fields then hold lunar values.
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
        // convertToLunar returns {year, month, day, leapFlag}; a positive fourth element marks a
        // leap month.
        if (calendarType == CalendarTypeEnum.LUNAR) {
            int[] lunar = LunarFormatter.convertToLunar(year, month, day);
            this.selectedYear = lunar[0];
            this.selectedMonth = lunar[1];
            this.selectedDay = lunar[2];
            this.isLeapMonth = lunar[3] > 0;
        }
        populateMonths();
        populateDays();
    }

    /**
     * 从Calendar设置日期
     */
    public void setDateFromCalendar(Calendar calendar) {
        // A null Calendar leaves the selection untouched.
        if (calendar == null) {
            return;
        }
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (calendarType == CalendarTypeEnum.LUNAR) {
            int[] lunar = LunarFormatter.convertToLunar(selectedYear, selectedMonth, selectedDay);
            selectedYear = lunar[0];
            selectedMonth = lunar[1];
            selectedDay = lunar[2];
            this.isLeapMonth = lunar[3] > 0;
        }
        populateMonths();
        populateDays();
    }

    /**
     * 设置日历类型
     */
    public void setCalendarType(CalendarTypeEnum type) {
        // The stored date is carried over in both directions, through a solar Calendar, as
        // switchCalendarType does.
        if (type == calendarType) {
            return;
        }
        // The current selection must be read as solar while calendarType still holds the old mode,
        // before the switch.
        Calendar calendar = selectedSolarDate();
        calendarType = type;
        setDateFromCalendar(calendar);
    }

    /** The selected date as a solar Calendar; in lunar mode the lunar fields are converted. */
    private Calendar selectedSolarDate() {
        // In lunar mode LunarFormatter converts year, month, day and the leap flag into a solar
        // Calendar.
        if (calendarType == CalendarTypeEnum.LUNAR) {
            return LunarFormatter.toCalendar(this.selectedYear, this.selectedMonth, this.selectedDay, this.isLeapMonth);
        }
        // Only the date fields are set, so the time of day stays that of the moment of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, this.selectedYear);
        calendar.set(Calendar.MONTH, this.selectedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        return calendar;
    }

    /**
     * 设置时间选择事件监听器
     */
    public void setOnTimePickerEventListener(OnTimePickerEventListener listener) {
        this.listener = listener;
    }

    /**
     * 时间选择事件监听器接口
     */
    public interface OnTimePickerEventListener {
        void onTimePick(AlertTimePicker view, DateResult date);

        void onCancel(AlertTimePicker view);

        void onDismiss(AlertTimePicker view);
    }

    @Override
    public void onValueChange(TinyNumberPicker picker, NamedItem oldVal, NamedItem newVal) {
        handleValueChange(picker, (TypedItem) oldVal, (TypedItem) newVal);
    }

    /**
     * 处理选择器数值变化
     */
    public void handleValueChange(TinyNumberPicker picker, TypedItem oldVal, TypedItem newVal) {
        // A null new value is ignored, leaving the selection unchanged.
        if (newVal == null) {
            return;
        }
        // Pickers are told apart by identity against the three wheels this instance created.
        if (picker == yearPicker) {
            // 年份变化处理
            try {
                boolean isCorrect = false;
                // The year item's count is the year itself; isCorrect records whether a range
                // clamp below changed month and day.
                this.selectedYear = newVal.getCount();
                if (calendarType == CalendarTypeEnum.SOLAR) {
                    // At the ends of the year range the selection is clamped: solar 1901 before
                    // month index 1 day 19 moves to month index 1 day 19; lunar 2099 after month
                    // 11 day 20 moves to month 11 day 20.
                    if (this.selectedYear == 1901 && (this.selectedMonth < 1 || (this.selectedMonth == 1 && this.selectedDay < 19))) {
                        this.selectedMonth = 1;
                        this.selectedDay = 19;
                        isCorrect = true;
                    }
                } else if (calendarType == CalendarTypeEnum.LUNAR) {
                    if (this.selectedYear == 2099 && (this.selectedMonth > 11 || (this.selectedMonth == 11 && this.selectedDay > 20))) {
                        this.selectedMonth = 11;
                        this.selectedDay = 20;
                        isCorrect = true;
                    }
                }
                // A new lunar year may not have the same leap month, so the selection falls back
                // to the normal month.
                if (calendarType == CalendarTypeEnum.LUNAR) {
                    this.isLeapMonth = false;
                }
                // Month and day lists depend on the year (leap months, month lengths), so both are
                // rebuilt before reading the day back.
                refreshMonthPicker();
                refreshDayPicker();
                onDateChanged();
                if (!isCorrect) {
                    // After the rebuild the day wheel may sit on a different item, e.g. day 30 in
                    // a 29-day month; its current item becomes the selection.
                    TypedItem dayValue = dayPicker.getCurrentValue();
                    if (dayValue != null) {
                        this.selectedDay = dayValue.getCount();
                    }
                }
                // In solar mode the wheels are left as they are unless a clamp moved the date;
                // lunar mode always resyncs the wheels to the fields.
                if (!isCorrect && calendarType != CalendarTypeEnum.LUNAR)
                    return;
                syncPickers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (picker == monthPicker) {
            // 月份变化处理
            try {
                boolean isCorrect = false;
                // Solar month items hold 0-based counts and lunar items 1-based, so the raw count
                // suits whichever mode is active.
                this.selectedMonth = newVal.getCount();
                if (calendarType == CalendarTypeEnum.SOLAR) {
                    // Month changes apply only the month part of the same range clamps used for
                    // year changes.
                    if (this.selectedYear == 1901 && this.selectedMonth < 1) {
                        this.selectedMonth = 1;
                        isCorrect = true;
                    }
                } else if (calendarType == CalendarTypeEnum.LUNAR) {
                    if (this.selectedYear == 2099 && this.selectedMonth > 11) {
                        this.selectedMonth = 11;
                        isCorrect = true;
                    }
                }
                if (calendarType == CalendarTypeEnum.LUNAR) {
                    // The leap variant is the item whose type is 1, as built by populateMonths.
                    this.isLeapMonth = newVal.getType() == 1;
                }
                refreshMonthPicker();
                refreshDayPicker();
                onDateChanged();

                // The day is read back from the rebuilt day wheel, since a shorter month can move
                // the selected item.
                TypedItem value = dayPicker.getCurrentValue();
                if (value != null) {
                    this.selectedDay = value.getCount();
                }
                if (!isCorrect)
                    return;
                syncPickers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (picker == dayPicker) {
            // 日期变化处理
            try {
                boolean isCorrect = false;
                // Day items carry the 1-based day of month in both modes, so the count is stored
                // directly.
                this.selectedDay = newVal.getCount();
                if (calendarType == CalendarTypeEnum.SOLAR) {
                    if (this.selectedYear == 1901 && (this.selectedMonth < 1 || (this.selectedMonth == 1 && this.selectedDay < 19))) {
                        this.selectedMonth = 1;
                        this.selectedDay = 19;
                        isCorrect = true;
                    }
                } else if (calendarType == CalendarTypeEnum.LUNAR) {
                    if (this.selectedYear == 2099 && (this.selectedMonth > 11 || (this.selectedMonth == 11 && this.selectedDay > 20))) {
                        this.selectedMonth = 11;
                        this.selectedDay = 20;
                        isCorrect = true;
                    }
                }
                // Day changes do not rebuild any list; only a clamp forces the wheels to resync.
                onDateChanged();
                if (!isCorrect)
                    return;
                syncPickers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新月份选择器
     */
    private void refreshMonthPicker() {
        populateMonths();
        // The wheel range is reset to the new list size before binding, e.g. 13 entries in a lunar
        // year with a leap month gives max index 12.
        monthPicker.setMaxValue(monthItems.size() - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(monthItems);
        monthPicker.postInvalidate();
    }

    /**
     * 刷新日期选择器
     */
    private void refreshDayPicker() {
        populateDays();
        dayPicker.setMaxValue(dayItems.size() - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayItems);
        dayPicker.postInvalidate();
    }

    /**
     * 切换日历类型
     */
    private void switchCalendarType(CalendarTypeEnum type) {
        // The tab is updated even when the type is unchanged, keeping the selector in step with
        // calls from code.
        tabSelector.setCurrentPosition(type == CalendarTypeEnum.SOLAR ? 0 : 1);
        if (type == calendarType) {
            return;
        }
        // The date is read as solar before calendarType changes, then re-expressed in the new mode
        // by setDateFromCalendar.
        Calendar calendar = selectedSolarDate();
        this.calendarType = type;
        setDateFromCalendar(calendar);
        // setDateFromCalendar only rebuilds the lists; the wheels are rebound and resynced here
        // because the dialog may already be showing.
        refreshMonthPicker();
        refreshDayPicker();
        syncPickers();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            // The dialog closes before the listener runs, so the dismiss callback fires ahead of
            // onTimePick.
            dialog.dismiss();
            // 处理确认按钮点击
            if (listener != null) {
                int year = this.selectedYear;
                int month = this.selectedMonth;
                int day = this.selectedDay;
                // Lunar selections are converted to solar so DateResult always holds solar fields,
                // while its calendarType keeps the mode the user chose.
                if (calendarType == CalendarTypeEnum.LUNAR) {
                    // With the day wheel hidden, the lunar month is converted from its first day.
                    if (timePickerType == TimePickerTypeEnum.YEAR_MONTH) {
                        day = 1;
                    }
                    Calendar calendar = LunarFormatter.toCalendar(this.selectedYear, this.selectedMonth, day, this.isLeapMonth);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                DateResult result = new DateResult();
                result.setYear(year);
                result.setMonth(month);
                result.setDay(day);
                result.setCalendarType(calendarType);
                listener.onTimePick(this, result);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() dismisses the dialog, so the listener sees a dismiss as well as onCancel.
            dialog.cancel();
            //处理取消按钮点击
            if (listener != null) {
                listener.onCancel(this);
            }
        }
    }

    /**
     * 显示弹窗
     */
    public void show() {
        // Any exception from Dialog.show() is printed and swallowed, so a failed show leaves no
        // dialog and raises nothing.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化数值为显示文本
     */
    private static String formatValue(int val, int pickerType) {
        // Produces solar labels, e.g. year 2024 gives "2024年" and month 3 gives "03月"; any other
        // picker type gives a bare two-digit number.
        if (pickerType == PICKER_YEAR) {
            return String.format(Locale.getDefault(), "%04d年", val);
        } else if (pickerType == PICKER_MONTH) {
            return String.format(Locale.getDefault(), "%02d月", val);
        } else if (pickerType == PICKER_DAY) {
            return String.format(Locale.getDefault(), "%02d日", val);
        }
        return String.format(Locale.getDefault(), "%02d", val);
    }

    /**
     * 格式化选择器选项文本
     */
    private static String formatItem(int val, int pickerType, boolean isLeapMonth) {
        // Years format as in formatValue; month and day names come from LunarFormatter, and only
        // the month name uses the leap flag.
        if (pickerType == PICKER_YEAR) {
            return String.format(Locale.getDefault(), "%04d年", val);
        } else if (pickerType == PICKER_MONTH) {
            return LunarFormatter.getLunarMonthName(val, isLeapMonth);
        } else if (pickerType == PICKER_DAY) {
            return LunarFormatter.getLunarDayName(val);
        }
        return String.format(Locale.getDefault(), "%02d", val);
    }

    /**
     * 日期变化回调
     */
    private void onDateChanged() {
        // 日期变化时的处理逻辑（预留）
    }
}
