package com.rj.huangli.view;

import android.content.Context;

import com.rj.huangli.R;

/**
 * The anniversary page (event type 2).
 */
public class EditEventMemoriseView extends EditEventYearlyView {

    public EditEventMemoriseView(Context context) {
        // Type 2 with its reminder hint; the name limit, 08:00 time and yearly repeat come from
        // EditEventYearlyView.
        super(context, 2, R.string.event_memorise_build_remind_tips);
    }

    @Override
    protected String getEmptyTitleTip() {
        return "请输入纪念日名字";
    }
}
