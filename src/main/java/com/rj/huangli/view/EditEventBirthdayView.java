package com.rj.huangli.view;

import android.content.Context;

import com.rj.huangli.R;

/**
 * The birthday page (event type 1).
 */
public class EditEventBirthdayView extends EditEventYearlyView {

    public EditEventBirthdayView(Context context) {
        // Type 1 with its reminder hint; the name limit, 08:00 time and yearly repeat come from
        // EditEventYearlyView.
        super(context, 1, R.string.event_birthday_build_remind_tips);
    }

    @Override
    protected String getEmptyTitleTip() {
        return "请输入寿星名字";
    }
}
