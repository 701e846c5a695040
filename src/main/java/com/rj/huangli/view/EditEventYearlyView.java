package com.rj.huangli.view;

import android.content.Context;

import com.rj.huangli.event.RepeatHelper;

import java.util.Calendar;

/**
 * A page for a day kept every year (birthday, anniversary): a name of up to 16 characters, a solar
 * or lunar date at 08:00, repeated yearly, with a reminder choice.
 */
public abstract class EditEventYearlyView extends EditEventBaseView {

    /**
     * Yearly pages share the 16-character name limit. Their repeat is fixed to every year before
     * the first time is set.
     */
    public EditEventYearlyView(Context context, int type, int hintRes) {
        super(context, type, hintRes, 16, false);
        repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR;
        // Starts today at 08:00 local time, through the override below.
        setEventTime(System.currentTimeMillis());
    }

    /** Keeps the day of the given time; the event is at 08:00 on it. */
    @Override
    public void setEventTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Keeps only the date. For example, 14:37:12 on 5 March becomes 08:00:00 on 5 March, local
        // time.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        super.setEventTime(cal.getTimeInMillis());
    }

    @Override
    protected void showDatePicker() {
        AlertTimePicker picker = new AlertTimePicker(getContext(), AlertTimePicker.TimePickerTypeEnum.YEAR_MONTH_DAY);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getDtstart());
        picker.setDateFromCalendar(cal);
        picker.setCalendarType(event.isLunar() ? AlertTimePicker.CalendarTypeEnum.LUNAR : AlertTimePicker.CalendarTypeEnum.SOLAR);
        picker.setOnTimePickerEventListener(new AlertTimePicker.OnTimePickerEventListener() {
            @Override
            public void onTimePick(AlertTimePicker picker, AlertTimePicker.DateResult result) {
                Calendar cal = Calendar.getInstance();
                // set(y, m, d) keeps the current time of day. setEventTime then replaces it with
                // 08:00:00.000. The month is used as Calendar's 0-based month.
                cal.set(result.getYear(), result.getMonth(), result.getDay());
                // The calendar type is set before the time, so the event never holds the new date
                // with the old type.
                event.setLunar(result.getCalendarType() == AlertTimePicker.CalendarTypeEnum.LUNAR);
                setEventTime(cal.getTimeInMillis());
            }

            @Override
            public void onCancel(AlertTimePicker picker) {
            }

            @Override
            public void onDismiss(AlertTimePicker picker) {
            }
        });
        picker.show();
    }
}
