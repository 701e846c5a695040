/*
 * Shows a table of the twelve two-hour periods of one day, each carrying its cyclical hour name, a
 * good-or-bad flag, clash and direction texts, and the two strings queried from AlmanacDataLoader.
 * initData resolves the day from the intent and computes its cyclical day number. Only when that
 * day is today does it also compute the index of the current period, which initViews then
 * highlights and scrolls to. buildHourItems builds one HuangLiTimeItem per period from
 * LunarFormatter, AlmanacText and AlmanacDataLoader results.
 */
package com.rj.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.rj.huangli.R;
import com.rj.huangli.adapter.HuangLiTimeAdapter;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.almanac.AlmanacText;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.HuangLiTimeItem;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.prefs.LocalPushPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.view.SimpleTitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HuangLiTimeDetailActivity extends CalendarBaseActivity {

    private static final String EXTRA_TIME_IN_MILLIS = "key_time_in_millis";

    private List<HuangLiTimeItem> hourItems;

    /**
     * -1 means no period is highlighted; it stays so unless the shown day is today.
     */
    private int currentHourIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huangli_time);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.ll_title_bar));

        initData();
        initViews();

        LocalPushPrefs.INSTANCE.recordUserAction(3);
    }

    private void initData() {
        long timeInMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            long intentTimeInMillis = intent.getLongExtra(EXTRA_TIME_IN_MILLIS, Long.MIN_VALUE);
            // A time on the same day as now is ignored, so the calendar keeps the current hour; a
            // time on any other day replaces it entirely.
            if (intentTimeInMillis != Long.MIN_VALUE && !CalendarUtil.isSameDay(intentTimeInMillis, timeInMillis)) {
                calendar.setTimeInMillis(intentTimeInMillis);
            }
        }

        int dayCyclicalTime = LunarFormatter.getCyclicalDay(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar todayCalendar = Calendar.getInstance();
        if (CalendarUtil.isSameDay(calendar, todayCalendar)) {
            // Periods begin at odd hours, with 23:00 wrapping to index 0: hour 23 gives (24/2)%12
            // = 0, hour 0 gives 0, hour 1 gives 1, hour 14 gives 7.
            currentHourIndex = ((calendar.get(Calendar.HOUR_OF_DAY) + 1) / 2) % 12;
        }

        hourItems = buildHourItems(dayCyclicalTime);
    }

    private void initViews() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.ll_title_bar);
        titleBar.setOnBackClickListener(this::onBackClicked);

        ListView lvHourYiJi = (ListView) findViewById(R.id.lv_hour_yiji);
        HuangLiTimeAdapter adapter = new HuangLiTimeAdapter(this, hourItems);
        // Highlight and scroll both use currentHourIndex, which is -1 on days other than today.
        adapter.setSelectedIndex(currentHourIndex);
        lvHourYiJi.setAdapter(adapter);
        lvHourYiJi.setSelection(currentHourIndex);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 生成12时辰的宜忌实例
     */
    private List<HuangLiTimeItem> buildHourItems(int dayCyclicalTime) {
        List<HuangLiTimeItem> huangLiTimeItems = new ArrayList<>();
        String dailyFortune = AlmanacText.dailyFortune(dayCyclicalTime);
        // Index i stands for period i and is passed to getCyclicalHour as hour i*2, e.g. i=0 gives
        // 0 and i=11 gives 22.
        for (int i = 0; i < 12; i++) {
            HuangLiTimeItem huangliTimeItem = new HuangLiTimeItem();

            int hourCyclicalTime = LunarFormatter.getCyclicalHour(dayCyclicalTime, i * 2);
            huangliTimeItem.setCyclicalHour(hourCyclicalTime);
            huangliTimeItem.setTimeSection(AlmanacText.shichenRanges[i]);
            // dailyFortune is read one character per period, so it must hold at least 12
            // characters; a period is flagged good when its character is "吉".
            huangliTimeItem.setGoodTime(String.valueOf(dailyFortune.charAt(i)).equals("吉"));
            huangliTimeItem.setTimeString(LunarFormatter.cyclicalToString(hourCyclicalTime) + "时");
            huangliTimeItem.setChongShaString(AlmanacText.clashText(
                    hourCyclicalTime, false) + AlmanacText.godDirection(hourCyclicalTime));

            // The day number is reduced modulo 60 for the lookup. An empty field becomes "无", and
            // a null result or one whose length is not 2 leaves both strings unset.
            String[] st = AlmanacDataLoader.queryHourRecord(this, i, dayCyclicalTime % 60);
            if (st != null && st.length == 2) {
                huangliTimeItem.setTimeYiString(TextUtils.isEmpty(st[0]) ? "无" : st[0]);
                huangliTimeItem.setTimeJiString(TextUtils.isEmpty(st[1]) ? "无" : st[1]);
            }

            huangliTimeItem.setGodDirection("财神-" + AlmanacText.wealthDirection(hourCyclicalTime)
                    + "  " + "福神-" + AlmanacText.blessingDirection(hourCyclicalTime)
                    + "  " + "生门-" + AlmanacText.lifeGateDirection(hourCyclicalTime)
                    + "  " + "喜神-" + AlmanacText.joyDirection(hourCyclicalTime));

            huangLiTimeItems.add(huangliTimeItem);
        }
        return huangLiTimeItems;
    }

    public static void launch(Context context, Calendar calendar) {
        // Null arguments are ignored, and no activity starts.
        if (context == null || calendar == null) {
            return;
        }

        HashMap<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_TIME_IN_MILLIS, calendar.getTimeInMillis());
        CalendarUtil.startActivityWithExtras(context, HuangLiTimeDetailActivity.class, extras);
    }
}
