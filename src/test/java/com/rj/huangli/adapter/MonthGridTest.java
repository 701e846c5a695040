package com.rj.huangli.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import com.rj.huangli.utils.CalendarUtil;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar tab's month page: one row per week of the month, each drawn with lunar text. */
@RunWith(RobolectricTestRunner.class)
public class MonthGridTest {

    @Test
    public void monthPageDrawsEveryWeekWithLunarText() {
        Calendar today = Calendar.getInstance();
        SimpleWeeksAdapter adapter = new SimpleWeeksAdapter(RuntimeEnvironment.getApplication(), today, today);
        adapter.setShowLunar(true);
        int firstDay = CalendarUtil.getFirstDayOfWeek(RuntimeEnvironment.getApplication());
        assertEquals(CalendarUtil.getWeekCount(today.getTimeInMillis(), firstDay), adapter.getCount());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1080, 200);
            row.draw(new Canvas(bitmap));
        }

        adapter.selectDay(today, true);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), adapter.getSelectedDay().get(Calendar.DAY_OF_YEAR));
    }
}
