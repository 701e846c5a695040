package com.rj.huangli.view;

import android.content.Context;

import com.rj.huangli.R;

import java.util.Calendar;

/**
 * The note page: a text of up to 120 characters at a date and time (solar or lunar), with a repeat
 * choice, reminded when it comes.
 */
public class EditEventNormalView extends EditEventBaseView {

    public EditEventNormalView(Context context) {
        // Type 0 with a 120-character text, and true where the yearly pages pass false.
        super(context, 0, R.string.event_normal_build_remind_tips, 120, true);
        refreshViews();
    }

    @Override
    protected String getEmptyTitleTip() {
        return "请输入记事内容";
    }

    @Override
    protected void showDatePicker() {
        EventTimePicker picker = new EventTimePicker(getContext());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getDtstart());
        picker.setDate(cal);
        picker.setCalendarType(event.isLunar() ? EventTimePicker.TYPE_LUNAR : EventTimePicker.TYPE_SOLAR);
        picker.setOnTimePickerEventListener(new EventTimePicker.OnTimePickerEventListener() {
            @Override
            public void onTimePick(EventTimePicker picker, EventTimePicker.EventTimeResult result) {
                Calendar cal = Calendar.getInstance();
                // result.month goes straight into Calendar, so it must be 0-based. Seconds and
                // milliseconds are zeroed so the start falls on the whole minute picked.
                cal.set(result.year, result.month, result.day, result.hour, result.minute, 0);
                cal.set(Calendar.MILLISECOND, 0);
                event.setDtstart(cal.getTimeInMillis());
                event.setLunar(result.isLunar);
                // The start is stored directly here, not through setEventTime, so the picked hour
                // and minute are kept.
                refreshViews();
            }

            @Override
            public void onCancel(EventTimePicker picker) {
            }

            @Override
            public void onDismiss(EventTimePicker picker) {
            }
        });
        picker.show();
    }
}
