package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.bean.HuangLiTimeItem;
import com.rj.huangli.lunar.LunarFormatter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hours detail of a day lists its 12 double-hours, good or bad, with their yi and ji. */
@RunWith(RobolectricTestRunner.class)
public class HuangLiTimeDetailActivityTest {

    @Test
    public void listsTheTwelveDoubleHoursOfTheDay() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        HuangLiTimeDetailActivity.launch(app, day);
        Intent started = shadowOf(app).getNextStartedActivity();
        HuangLiTimeDetailActivity activity = Robolectric.buildActivity(HuangLiTimeDetailActivity.class, started).setup().get();

        ListView list = activity.findViewById(R.id.lv_hour_yiji);
        ListAdapter adapter = list.getAdapter();
        assertEquals(12, adapter.getCount());
        // The Calendar fields go in unchanged, month 0-based as Calendar gives it.
        int dayCycle = LunarFormatter.getCyclicalDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        int good = 0;
        for (int i = 0; i < 12; i++) {
            HuangLiTimeItem item = (HuangLiTimeItem) adapter.getItem(i);
            View row = adapter.getView(i, null, list);
            // i is the double-hour, 0 to 11. dayCycle % 60 keeps the day within the sixty-day
            // cycle. record[1] is the ji text, and an empty one shows as 无.
            String[] record = AlmanacDataLoader.queryHourRecord(app, i, dayCycle % 60);
            assertEquals(record[1].isEmpty() ? "无" : record[1], ((TextView) row.findViewById(R.id.huangli_time_item_ji_view)).getText().toString());
            assertEquals(item.getTimeYiString(), ((TextView) row.findViewById(R.id.huangli_time_item_yi_view)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.huangli_time_item_time_view)).getText().toString().endsWith("时"));
            good += item.isGoodTime() ? 1 : 0;
        }
        // A day has both good and bad hours, so the flag is not fixed to one value.
        assertTrue(good > 0 && good < 12);
        LaidOut.assertFirstRowInWindow(list);
    }
}
