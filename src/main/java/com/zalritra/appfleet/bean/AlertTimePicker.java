/*
 * Shows a bottom-anchored dialog with year, month and day wheels for picking a date in either the
 * solar or the lunar calendar, plus a tab to switch calendars and an optional "every year" toggle.
 * The selection lives in mSelectYear/mSelectMonth/mSelectDay, expressed in the current mode: solar
 * months are 0-based Calendar months, lunar months are 1-based, with mLeapMonth marking a leap
 * month. Each year or month change rebuilds the month and day lists through
 * setMonthRange/setDayRange, and setWheelValue then re-selects the wheels by label text. Builder
 * setters must run before show(), because the dialog's onCreate reads them once. On confirm, a
 * lunar selection is converted to a solar date and passed to the listener.
 */
package com.zalritra.appfleet.bean;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.listener.ActivityClickListener;
import com.zalritra.appfleet.lunar.LunarCalendar;
import com.zalritra.appfleet.util.CalendarUtils;
import com.zalritra.appfleet.widget.TabSelectorView;
import com.zalritra.appfleet.widget.TinyNumberPicker;
import com.light2345.commonlib.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click handler for its own buttons, the tab listener and the value-change listener
 * for all three wheels, so each callback must tell its source apart by view id or picker identity.
 */
public class AlertTimePicker
        implements ActivityClickListener.ClickCallback, TabSelectorView.OnTabSelectedListener,
        TinyNumberPicker.OnValueChangeListener<TinyPickerDValue> {

    /**
     * Selects the label format used by formatNumberWithLocal and formatNumberWithLunar.
     */
    private static final int TYPE_FORMAT_YEAR = 0;
    private static final int TYPE_FORMAT_MONTH = 1;
    private static final int TYPE_FORMAT_DAY = 2;
    /**
     * These texts replace the layout's defaults only when non-empty; the setters ignore empty
     * input, so a value set once cannot be cleared back to the default.
     */
    private CharSequence mCancelButtonText;
    private CharSequence mConfirmButtonText;
    private CharSequence mTitleText;
    /**
     * True when the selected lunar month is the leap month; it has meaning only in lunar mode and
     * picks between the leap and normal day count and month label.
     */
    private boolean mLeapMonth;
    private boolean mCanceledOutside;
    /**
     * Controls whether the every-year row is shown, while mEveryYear holds its on/off state, which
     * is reported in the result.
     */
    private boolean mEveryYearEnable;
    private int mDisplayWidth;
    private CharSequence mEveryYearText;
    /**
     * Tab labels, where index 0 is solar and index 1 is lunar; onTabSelected and changeMode rely
     * on this order.
     */
    private List<String> mTabArray = new ArrayList<>();
    private CalendarTypeEnum mLunarMode = CalendarTypeEnum.SOLAR;
    private boolean mEveryYear = false;
    /**
     * Today's date, captured once at construction with a 0-based month, and used by
     * formatDayString to label "today".
     */
    private int mCurYear;
    private int mCurMonth;
    private int mCurDay;
    /**
     * Current selection in the current mode's terms; for example, solar 15 March is stored as
     * month 2, while lunar month 3 is stored as 3.
     */
    private int mSelectYear;
    private int mSelectMonth;
    private int mSelectDay;
    /**
     * Backing lists for the wheels; the wheel index i maps to list entry i, so each wheel's max
     * value is the list size minus one.
     */
    private List<TinyPickerDValue> mYearDataMap = new ArrayList<>();
    private List<TinyPickerDValue> mMonthDataMap = new ArrayList<>();
    private List<TinyPickerDValue> mDayDataMap = new ArrayList<>();
    private Dialog mDialog;
    private View mDialogContentView;
    private TextView mTitleView;
    private TextView mConfirmView;
    private TextView mCancelView;
    private TabSelectorView mTabSelectorView;
    private TextView mLunarInfoView;
    private View mEveryYearView;
    private ImageView mEveryYearTagView;
    private TextView mEveryYearTextView;
    private TinyNumberPicker<TinyPickerDValue> mWheelViewYear;
    private TinyNumberPicker<TinyPickerDValue> mWheelViewMonth;
    private TinyNumberPicker<TinyPickerDValue> mWheelViewDay;
    private OnTimePickerEventListener mTimePickerEventListener;
    private TimePickerTypeEnum mTimePickerType;

    /**
     * Builds the dialog and wires the views right away, but defers applying texts, visibility,
     * listeners and wheel data to the dialog's onCreate, which Android runs once, when the dialog
     * is first shown. The default selection is today in solar mode over years 1901 to 2099.
     */
    public AlertTimePicker(Context context, TimePickerTypeEnum type) {
        mTimePickerType = type;
        mDialog = new Dialog(context, R.style.PopupDialogAlertPick) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The content view is inflated later in the constructor, but onCreate runs only at
                // first show, so it is already set by then.
                setContentView(mDialogContentView);
                if (getWindow() != null) {
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                // The window is stretched to mDisplayWidth, which is the full screen width unless
                // it is changed before showing.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = mDisplayWidth;
                getWindow().setAttributes(params);

                if (!TextUtils.isEmpty(mConfirmButtonText)) {
                    mConfirmView.setText(mConfirmButtonText);
                }
                if (!TextUtils.isEmpty(mCancelButtonText)) {
                    mCancelView.setText(mCancelButtonText);
                }
                if (!TextUtils.isEmpty(mEveryYearText)) {
                    mEveryYearTextView.setText(mEveryYearText);
                }
                // Builder values are read here, so setter calls made after the first show() do not
                // reach the views.
                mEveryYearView.setVisibility(mEveryYearEnable ? View.VISIBLE : View.GONE);
                mConfirmView.setOnClickListener(new ActivityClickListener(AlertTimePicker.this));
                mCancelView.setOnClickListener(new ActivityClickListener(AlertTimePicker.this));
                mEveryYearView.setOnClickListener(new ActivityClickListener(AlertTimePicker.this));
                // The same flag also makes the back key a no-op in onKeyDown below, so false makes
                // the dialog closable only by its buttons.
                setCanceledOnTouchOutside(mCanceledOutside);
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mTimePickerEventListener != null) {
                            mTimePickerEventListener.onDismiss(AlertTimePicker.this);
                        }
                    }
                });
                mEveryYearTagView.setImageResource(mEveryYear ? R.mipmap.event_icon_switch_selected : R.mipmap.event_icon_switch_unselected);
                mTabSelectorView.setTabArray(mTabArray);
                mTabSelectorView.setOnTabSelectedListener(AlertTimePicker.this);
                // Tab position 1 means lunar, which matches the order of mTabArray.
                mTabSelectorView.setCurrentPosition(mLunarMode == CalendarTypeEnum.LUNAR ? 1 : 0);

                // Each wheel spans indices 0 to size-1 of its list; for example, 1901 to 2099
                // gives 199 entries, so the year wheel runs from 0 to 198.
                mWheelViewYear.setMaxValue(mYearDataMap.size() - 1);
                mWheelViewYear.setMinValue(0);
                mWheelViewYear.setDisplayedValues(mYearDataMap);

                mWheelViewMonth.setMaxValue(mMonthDataMap.size() - 1);
                mWheelViewMonth.setMinValue(0);
                mWheelViewMonth.setDisplayedValues(mMonthDataMap);

                mWheelViewDay.setMaxValue(mDayDataMap.size() - 1);
                mWheelViewDay.setMinValue(0);
                mWheelViewDay.setDisplayedValues(mDayDataMap);

                // Runs after every list is attached, because setWheelValue looks up entries by
                // their label and needs the current lists.
                setWheelValue();

                refreshLunarTextView();
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // Returning true consumes the back key, so the dialog stays open when
                // outside-cancel is off.
                if (keyCode == KeyEvent.KEYCODE_BACK && !mCanceledOutside) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        // Calendar.MONTH is 0-based, which matches how solar months are stored.
        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);
        mCurMonth = calendar.get(Calendar.MONTH);
        mCurDay = calendar.get(Calendar.DATE);
        mDialogContentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_time_picker, null);
        mLunarInfoView = (TextView) mDialogContentView.findViewById(R.id.popup_lunar_info_text);
        mTabSelectorView = (TabSelectorView) mDialogContentView.findViewById(R.id.popup_tab_selector);
        mConfirmView = (TextView) mDialogContentView.findViewById(R.id.popup_button_confirm);
        mCancelView = (TextView) mDialogContentView.findViewById(R.id.popup_button_cancel);
        mEveryYearView = mDialogContentView.findViewById(R.id.popup_every_year);
        mEveryYearTagView = (ImageView) mDialogContentView.findViewById(R.id.popup_every_year_tag);
        mEveryYearTextView = (TextView) mDialogContentView.findViewById(R.id.popup_every_year_text);

        mWheelViewYear = (TinyNumberPicker<TinyPickerDValue>) mDialogContentView.findViewById(R.id.popup_content_wheel_year);
        mWheelViewMonth = (TinyNumberPicker<TinyPickerDValue>) mDialogContentView.findViewById(R.id.popup_content_wheel_month);
        mWheelViewDay = (TinyNumberPicker<TinyPickerDValue>) mDialogContentView.findViewById(R.id.popup_content_wheel_day);

        // In year-month mode the day wheel is only hidden: day state is still tracked, and lunar
        // confirmation forces day 1.
        if(mTimePickerType == TimePickerTypeEnum.YEAR_MONTH) {
            mWheelViewDay.setVisibility(View.GONE);
        } else {
            mWheelViewDay.setVisibility(View.VISIBLE);
        }
        // All three wheels share this listener; onValueChange tells them apart by reference.
        mWheelViewYear.setOnValueChangedListener(this);
        mWheelViewMonth.setOnValueChangedListener(this);
        mWheelViewDay.setOnValueChangedListener(this);

        mTabArray.add(context.getString(R.string.calendar_solar));
        mTabArray.add(context.getString(R.string.calendar_lunar));

        // Cancelling by outside touch or back is on by default.
        mCanceledOutside = true;
        mDisplayWidth = DisplayUtils.getScreenWidth();

        // The year list must exist before setCurrentTime, and the month and day lists built there
        // depend on the selection that this call sets.
        setYearRange(1901, 2099);
        setCurrentTime(mCurYear, mCurMonth, mCurDay);
    }

    @Override
    public void onTabSelected(int position) {
        // Position 1 is the lunar tab, and every other position means solar.
        if (position == 1) {
            changeMode(CalendarTypeEnum.LUNAR);
        } else {
            changeMode(CalendarTypeEnum.SOLAR);
        }
    }

    /**
     * These loop setters act directly on the wheels, so unlike the builder fields they take effect
     * immediately.
     */
    public void setYearLoopAble(boolean loop) {
        if (mWheelViewYear != null) {
            mWheelViewYear.setWrapSelectorWheel(loop);
        }
    }

    public void setMonthLoopAble(boolean loop) {
        if (mWheelViewMonth != null) {
            mWheelViewMonth.setWrapSelectorWheel(loop);
        }
    }

    public void setDayLoopAble(boolean loop) {
        if (mWheelViewDay != null) {
            mWheelViewDay.setWrapSelectorWheel(loop);
        }
    }

    /**
     * The builder methods return this for chaining; an empty or null text is ignored and the
     * earlier value is kept.
     */
    public AlertTimePicker setTitleText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mTitleText = text;
        }
        return this;
    }

    public AlertTimePicker setConfirmButtonText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mConfirmButtonText = text;
        }
        return this;
    }

    public AlertTimePicker setCancelButtonText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mCancelButtonText = text;
        }
        return this;
    }

    /**
     * Read in onCreate for outside touches and in onKeyDown for the back key.
     */
    public AlertTimePicker setCanceledOutside(boolean enable) {
        mCanceledOutside = enable;
        return this;
    }

    public AlertTimePicker setEveryYearEnable(boolean enable) {
        mEveryYearEnable = enable;
        return this;
    }

    /**
     * Sets the initial toggle state; the icon reflects it at onCreate, and clicks on the row flip
     * it afterwards.
     */
    public AlertTimePicker setEveryYearState(boolean state) {
        mEveryYear = state;
        return this;
    }

    public AlertTimePicker setEveryYearText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            mEveryYearText = text;
        }
        return this;
    }

    /**
     * Fills the inclusive range with one entry per year, with label "%04d年" and value equal to the
     * year, so 2000 gives "2000年". An inverted range is ignored and the old list is kept. The
     * wheel reads this list in onCreate.
     */
    public void setYearRange(int start, int end) {
        if (start > end) {
            return;
        }
        if (mYearDataMap == null) {
            mYearDataMap = new ArrayList<>();
        }
        mYearDataMap.clear();
        // The loop is inclusive of end, so start equal to end yields a single entry.
        for (int i = start; i <= end; i ++) {
            TinyPickerDValue value = new TinyPickerDValue(formatNumberWithLocal(i, TYPE_FORMAT_YEAR), i);
            mYearDataMap.add(value);
        }
    }

    /**
     * Rebuilds the month list for mSelectYear in the current mode. Lunar values are 1-based and
     * solar values are 0-based, which matches how mSelectMonth is stored in each mode.
     */
    private void setMonthRange() {
        if (mMonthDataMap == null) {
            mMonthDataMap = new ArrayList<>();
        }
        mMonthDataMap.clear();
        // When the lunar year has a leap month, an extra entry with type 1 follows it: if the leap
        // month is 4, the list holds 13 entries, 1, 2, 3, 4, leap 4, 5, and so on, and both the 4
        // entries carry the value 4.
        if (mLunarMode == CalendarTypeEnum.LUNAR) {
            int leapMonth = LunarCalendar.getLeapMonth(mSelectYear);
            for (int m = 1; m <= 12; m++) {
                TinyPickerDValue value = new TinyPickerDValue(formatNumberWithLunar(m, TYPE_FORMAT_MONTH, false), m);
                mMonthDataMap.add(value);
                if (leapMonth == m) {
                    value = new TinyPickerDValue(formatNumberWithLunar(m, TYPE_FORMAT_MONTH, true), m, 1);
                    mMonthDataMap.add(value);
                }
            }
        } else {
            // The label shows m while the value is m-1, so "03月" carries the Calendar month 2.
            for (int m = 1; m <= 12; m++) {
                TinyPickerDValue value = new TinyPickerDValue(formatNumberWithLocal(m, TYPE_FORMAT_MONTH), m - 1);
                mMonthDataMap.add(value);
            }
        }
    }

    /**
     * Rebuilds the day list for the selected year and month; the values are always 1-based day
     * numbers, and only the labels and day count differ by mode.
     */
    private void setDayRange() {
        if (mDayDataMap == null) {
            mDayDataMap = new ArrayList<>();
        }
        mDayDataMap.clear();
        if (mLunarMode == CalendarTypeEnum.LUNAR) {
            int lunarDayNumber = 0;
            // A leap month has its own day count, so mLeapMonth must be set correctly before this
            // runs.
            if (!mLeapMonth) {
                lunarDayNumber = LunarCalendar.getLunarMonthDays(mSelectYear, mSelectMonth);
            } else {
                lunarDayNumber = LunarCalendar.getLeapMonthDays(mSelectYear);
            }
            for (int i = 1; i <= lunarDayNumber; i ++) {
                TinyPickerDValue value = new TinyPickerDValue(formatNumberWithLunar(i, TYPE_FORMAT_DAY, mLeapMonth), i);
                mDayDataMap.add(value);
            }
        } else {
            int solarDayNumber = LunarCalendar.getSolarMonthDays(mSelectYear, mSelectMonth);
            // A Calendar walks from the 1st one day at a time so that each label carries its own
            // weekday through formatDayString.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mSelectYear, mSelectMonth, 1);
            for (int i = 1; i <= solarDayNumber; i ++) {
                TinyPickerDValue value = new TinyPickerDValue(formatDayString(calendar), i);
                mDayDataMap.add(value);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Builds a solar day label of the form "%02d日" followed by the weekday, or by "今天" when the
     * date equals the date captured at construction. setWheelValue must use this same function so
     * that labels match exactly.
     */
    private String formatDayString(@NonNull Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        String result;
        if (mCurYear == year && mCurMonth == month && mCurDay == date) {
            result = String.format(Locale.getDefault(), "%02d日 今天", date);
        } else {
            String weekText = CalendarUtils.getWeekString(calendar);
            result = String.format(Locale.getDefault(), "%02d日 %s", date, weekText);
        }
        return result;
    }

    /**
     * Moves each wheel to the entry whose label equals the formatted selection, so the formatting
     * here must mirror setMonthRange and setDayRange.
     */
    private void setWheelValue() {
        if (mLunarMode == CalendarTypeEnum.LUNAR) {
            // The lunar year format matches the solar one, so year labels are identical in both
            // modes.
            mWheelViewYear.setValue(formatNumberWithLunar(mSelectYear, TYPE_FORMAT_YEAR, mLeapMonth));
            mWheelViewMonth.setValue(formatNumberWithLunar(mSelectMonth, TYPE_FORMAT_MONTH, mLeapMonth));
            mWheelViewDay.setValue(formatNumberWithLunar(mSelectDay, TYPE_FORMAT_DAY, mLeapMonth));
        } else {
            mWheelViewYear.setValue(formatNumberWithLocal(mSelectYear, TYPE_FORMAT_YEAR));
            // The stored month is 0-based, so 1 is added: month 2 selects "03月".
            mWheelViewMonth.setValue(formatNumberWithLocal(mSelectMonth + 1, TYPE_FORMAT_MONTH));
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.set(mSelectYear, mSelectMonth, mSelectDay);
            mWheelViewDay.setValue(formatDayString(dayCalendar));
        }
    }

    /**
     * The input is always a solar date with a 0-based month. In lunar mode it is converted with
     * solarToLunar, whose fourth element flags a leap month. Only the month and day lists are
     * rebuilt, not the wheels.
     */
    public void setCurrentTime(int year, int month, int date) {
        mSelectYear = year;
        mSelectMonth = month;
        mSelectDay = date;
        if (mLunarMode == CalendarTypeEnum.LUNAR) {
            int[] lunar = LunarCalendar.solarToLunar(mSelectYear, mSelectMonth, mSelectDay);
            mSelectYear = lunar[0];
            mSelectMonth = lunar[1];
            mSelectDay = lunar[2];
            mLeapMonth = lunar[3] > 0;
        }
        setMonthRange();
        setDayRange();
    }

    /**
     * Does the same as the int overload, but reads the fields from a Calendar and ignores a null
     * one; changeMode uses this overload.
     */
    public void setCurrentTime(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        mSelectYear = calendar.get(Calendar.YEAR);
        mSelectMonth = calendar.get(Calendar.MONTH);
        mSelectDay = calendar.get(Calendar.DATE);
        if (mLunarMode == CalendarTypeEnum.LUNAR) {
            int[] lunar = LunarCalendar.solarToLunar(mSelectYear, mSelectMonth, mSelectDay);
            mSelectYear = lunar[0];
            mSelectMonth = lunar[1];
            mSelectDay = lunar[2];
            mLeapMonth = lunar[3] > 0;
        }
        setMonthRange();
        setDayRange();
    }

    /**
     * Switches the mode without touching the wheels or the tab; when the new mode is lunar, the
     * current solar selection is converted first. Passing the current mode does nothing.
     */
    public void setMode(CalendarTypeEnum mode) {
        if (mode == this.mLunarMode) {
            return;
        }
        mLunarMode = mode;
        if (mLunarMode == CalendarTypeEnum.LUNAR) {
            int[] lunar = LunarCalendar.solarToLunar(mSelectYear, mSelectMonth, mSelectDay);
            mSelectYear = lunar[0];
            mSelectMonth = lunar[1];
            mSelectDay = lunar[2];
            mLeapMonth = lunar[3] > 0;
        }
        setMonthRange();
        setDayRange();
    }

    public void setOnTimePickEventListener(OnTimePickerEventListener listener) {
        mTimePickerEventListener = listener;
    }

    /**
     * Updates the selection from whichever wheel moved, clamps it to the supported edge dates,
     * rebuilds the dependent lists and re-selects the wheels when needed. Any exception is printed
     * and swallowed, so the wheels may then show a state other than the fields.
     */
    @Override
    public void onValueChange(TinyNumberPicker picker, TinyPickerDValue oldVal, TinyPickerDValue newVal) {
        // A null new value leaves the selection unchanged.
        if (newVal == null) return;
        try {
            if (picker == mWheelViewYear) {
                mSelectYear = newVal.getValue();
                boolean needUpdate = false;
                if (mLunarMode == CalendarTypeEnum.SOLAR) {
                    // Solar clamp at the start of the range: month 1 is February, because solar
                    // months are 0-based. If the year becomes 1901 while the selection is month 0
                    // day 5, it becomes month 1 day 19.
                    if (mSelectYear == 1901 && (mSelectMonth < 1 || (mSelectMonth == 1 && mSelectDay < 19))) {
                        mSelectMonth = 1;
                        mSelectDay = 19;
                        needUpdate = true;
                    }
                } else if (mLunarMode == CalendarTypeEnum.LUNAR) {
                    if (mSelectYear == 2099 && (mSelectMonth > 11 || (mSelectMonth == 11 && mSelectDay > 20))) {
                        mSelectMonth = 11;
                        mSelectDay = 20;
                        needUpdate = true;
                    }
                }
                // A different lunar year may place its leap month elsewhere or have none, so the
                // leap flag is reset to the normal month.
                if (mLunarMode == CalendarTypeEnum.LUNAR) {
                    mLeapMonth = false;
                }
                refreshMonthWheelRange();
                refreshDayWheelRange();
                refreshLunarTextView();
                // The rebuilt day wheel may have fewer days in the new year, so the day is re-read
                // from the wheel unless it was just clamped above.
                if (!needUpdate) {
                    TinyPickerDValue yearDayValue = mWheelViewDay.getCurrentValue();
                    if (yearDayValue != null) {
                        mSelectDay = yearDayValue.getValue();
                    }
                }
                // In lunar mode the rebuilt month list can gain or lose a leap entry, which shifts
                // indices, so the wheels are re-selected by label.
                if (needUpdate || mLunarMode == CalendarTypeEnum.LUNAR) {
                    setWheelValue();
                }
            } else if (picker == mWheelViewMonth) {
                // In lunar mode, the normal month and the leap month share this value and are told
                // apart only by type.
                mSelectMonth = newVal.getValue();
                boolean needUpdate = false;
                if (mLunarMode == CalendarTypeEnum.SOLAR) {
                    if (mSelectYear == 1901 && mSelectMonth < 1) {
                        mSelectMonth = 1;
                        needUpdate = true;
                    }
                } else if (mLunarMode == CalendarTypeEnum.LUNAR) {
                    if (mSelectYear == 2099 && mSelectMonth > 11) {
                        mSelectMonth = 11;
                        needUpdate = true;
                    }
                }
                if (mLunarMode == CalendarTypeEnum.LUNAR) {
                    // setMonthRange gives type 1 only to the leap entry, so type 1 marks a
                    // leap-month selection.
                    mLeapMonth = newVal.getType() == 1;
                }
                refreshMonthWheelRange();
                refreshDayWheelRange();
                refreshLunarTextView();
                TinyPickerDValue dayValue = mWheelViewDay.getCurrentValue();
                if (dayValue != null) {
                    mSelectDay = dayValue.getValue();
                }
                if (needUpdate) {
                    setWheelValue();
                }
            } else if (picker == mWheelViewDay) {
                // A day change leaves the month and day lists valid, so only the edge clamps apply
                // here.
                mSelectDay = newVal.getValue();
                boolean needUpdate = false;
                if (mLunarMode == CalendarTypeEnum.SOLAR) {
                    if (mSelectYear == 1901 && (mSelectMonth < 1 || (mSelectMonth == 1 && mSelectDay < 19))) {
                        mSelectMonth = 1;
                        mSelectDay = 19;
                        needUpdate = true;
                    }
                } else if (mLunarMode == CalendarTypeEnum.LUNAR) {
                    if (mSelectYear == 2099 && (mSelectMonth > 11 || (mSelectMonth == 11 && mSelectDay > 20))) {
                        mSelectMonth = 11;
                        mSelectDay = 20;
                        needUpdate = true;
                    }
                }
                refreshLunarTextView();
                if (needUpdate) {
                    setWheelValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLunarTextView() {
    }

    /**
     * Rebuilds the month list and resets the wheel bounds to match, then requests a redraw.
     */
    private void refreshMonthWheelRange() {
        setMonthRange();
        mWheelViewMonth.setMaxValue(mMonthDataMap.size() - 1);
        mWheelViewMonth.setMinValue(0);
        mWheelViewMonth.setDisplayedValues(mMonthDataMap);
        mWheelViewMonth.postInvalidate();
    }

    /**
     * Does the same for days; this must run after the month and leap flag are final, because the
     * day count depends on them.
     */
    private void refreshDayWheelRange() {
        setDayRange();
        mWheelViewDay.setMaxValue(mDayDataMap.size() - 1);
        mWheelViewDay.setMinValue(0);
        mWheelViewDay.setDisplayedValues(mDayDataMap);
        mWheelViewDay.postInvalidate();
    }

    /**
     * Converts the selection into the new calendar through a solar Calendar. Leaving lunar mode
     * uses lunarToCalendar; leaving solar mode copies the fields into a Calendar. setCurrentTime
     * then converts to lunar if needed and the wheels are rebuilt and re-selected.
     */
    private void changeMode(CalendarTypeEnum toMode) {
        // The tab is synced before the early return, so it matches the mode even when nothing
        // changes.
        mTabSelectorView.setCurrentPosition(toMode == CalendarTypeEnum.SOLAR ? 0 : 1);
        if (toMode == mLunarMode) {
            return;
        }
        Calendar toSetTime = Calendar.getInstance();
        if (this.mLunarMode == CalendarTypeEnum.LUNAR) {
            toSetTime = LunarCalendar.lunarToCalendar(mSelectYear, mSelectMonth, mSelectDay, mLeapMonth);
        } else {
            toSetTime.set(Calendar.YEAR, mSelectYear);
            toSetTime.set(Calendar.MONTH, mSelectMonth);
            toSetTime.set(Calendar.DATE, mSelectDay);
        }
        // The mode must switch before setCurrentTime, because that method converts to lunar based
        // on mLunarMode.
        mLunarMode = toMode;
        setCurrentTime(toSetTime);
        refreshMonthWheelRange();
        refreshDayWheelRange();
        setWheelValue();
    }

    /**
     * Handles the confirm, cancel and every-year views, each identified by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            // Dismissing also fires the dismiss listener from onCreate, so a confirm produces both
            // onDismiss and onTimePick.
            mDialog.dismiss();
            if (mTimePickerEventListener != null) {
                int selectedYear = mSelectYear;
                int selectedMonth = mSelectMonth;
                int selectedDay = mSelectDay;
                // The reported date is solar, with a 0-based month, in both modes; the type field
                // records which calendar was used to pick.
                if (mLunarMode == CalendarTypeEnum.LUNAR) {
                    // The day wheel is hidden in year-month mode, so a lunar month is reported as
                    // its first day converted to solar.
                    if(mTimePickerType == TimePickerTypeEnum.YEAR_MONTH) {
                        selectedDay = 1;
                    }
                    Calendar solarCalendar = LunarCalendar.lunarToCalendar(selectedYear, selectedMonth, selectedDay, mLeapMonth);
                    selectedYear = solarCalendar.get(Calendar.YEAR);
                    selectedMonth = solarCalendar.get(Calendar.MONTH);
                    selectedDay = solarCalendar.get(Calendar.DATE);
                }
                TimePickerResult result = new TimePickerResult();
                result.setYear(selectedYear);
                result.setMonth(selectedMonth);
                result.setDate(selectedDay);
                result.setType(mLunarMode);
                result.setEveryYear(mEveryYear);
                mTimePickerEventListener.onTimePick(this, result);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses the dialog, so the listener receives onDismiss as well;
            // onCancel is called only from this button.
            mDialog.cancel();
            if (mTimePickerEventListener != null) {
                mTimePickerEventListener.onCancel(this);
            }
        } else if (v.getId() == R.id.popup_every_year) {
            // The toggle changes only the flag and icon; the value is reported at confirm.
            mEveryYear = !mEveryYear;
            mEveryYearTagView.setImageResource(mEveryYear ? R.mipmap.event_icon_switch_selected : R.mipmap.event_icon_switch_unselected);
        }
    }

    /**
     * Exceptions thrown while showing the dialog are printed and swallowed, so show() never
     * throws.
     */
    public void show() {
        try {
            if (mDialog != null) {
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats solar labels: year 1901 gives "1901年", month 7 gives "07月", and day 5 gives "05日";
     * an unknown type gives a bare two-digit number.
     */
    private static String formatNumberWithLocal(int number, int type) {
        if (type == TYPE_FORMAT_YEAR) {
            return String.format(Locale.getDefault(), "%04d年", number);
        } else if (type == TYPE_FORMAT_MONTH) {
            return String.format(Locale.getDefault(), "%02d月", number);
        } else if (type == TYPE_FORMAT_DAY) {
            return String.format(Locale.getDefault(), "%02d日", number);
        }
        return String.format(Locale.getDefault(), "%02d", number);
    }

    /**
     * Lunar labels: the year keeps the solar format, while month and day names come from
     * LunarCalendar, and the leap flag affects only the month name.
     */
    private static String formatNumberWithLunar(int number, int type, boolean leap) {
        if (type == TYPE_FORMAT_YEAR) {
            return String.format(Locale.getDefault(), "%04d年", number);
        } else if (type == TYPE_FORMAT_MONTH) {
            return LunarCalendar.getLunarMonthName(number, leap);
        } else if (type == TYPE_FORMAT_DAY) {
            return LunarCalendar.getLunarDayName(number);
        }
        return String.format(Locale.getDefault(), "%02d", number);
    }

    /**
     * The mode of the picker, also returned as the result's type; tab 0 is SOLAR and tab 1 is
     * LUNAR.
     */
    public enum CalendarTypeEnum {
        LUNAR,  // 农历
        SOLAR,  // 阳历
    }

    /**
     * YEAR_MONTH hides the day wheel and, in lunar mode, reports day 1.
     */
    public enum TimePickerTypeEnum {
        YEAR_MONTH_DAY,  // 年月日
        YEAR_MONTH  // 年月
    }

    /**
     * onTimePick and onCancel come from the button clicks; onDismiss fires on every dismissal,
     * including outside touch and back.
     */
    public interface OnTimePickerEventListener {
        void onTimePick(AlertTimePicker dialog, TimePickerResult result);
        void onCancel(AlertTimePicker dialog);
        void onDismiss(AlertTimePicker dialog);
    }

    /**
     * Holds the confirmed date as a solar year, a 0-based month and a day, together with the
     * calendar mode and the every-year flag.
     */
    public class TimePickerResult {
        int year;
        int month;
        int date;
        CalendarTypeEnum type;
        boolean everyYear;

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

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public CalendarTypeEnum getType() {
            return type;
        }

        public void setType(CalendarTypeEnum type) {
            this.type = type;
        }

        public boolean isEveryYear() {
            return everyYear;
        }

        public void setEveryYear(boolean everyYear) {
            this.everyYear = everyYear;
        }
    }

}
