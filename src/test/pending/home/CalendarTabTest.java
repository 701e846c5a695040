// Pending: the job test of issue 5, to move to src/test/java once HomeActivity and CalendarTabFragment are in the build.
package com.rj.huangli.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Job 2: the calendar tab's month with lunar text; paging, back-to-today and tapping a day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String format(Calendar day) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(day.getTime());
    }

    /** The week rows of the month page on screen. */
    private static List<SimpleWeekView> shownWeeks(InfiniteViewPager pager) {
        List<SimpleWeekView> weeks = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() != 0) continue;
            for (int j = 0; j < page.getChildCount(); j++) weeks.add((SimpleWeekView) page.getChildAt(j));
        }
        return weeks;
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 20 - i * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 40, y, 0));
    }

    @Test
    public void monthWithLunarTextPagesBacksToTodayAndSelectsATappedDay() {
        CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle(300);
        TextView title = home.findViewById(R.id.tv_title_date);
        View backToToday = home.findViewById(R.id.iv_title_back_today);
        RecyclerView list = home.findViewById(R.id.rv_tab_calendar_main);
        InfiniteViewPager pager = (InfiniteViewPager) list.getChildAt(0);
        Calendar today = Calendar.getInstance();
        assertEquals(format(today), title.getText().toString());

        // the current month: every day of it drawn with its lunar text under the number
        List<SimpleWeekView> weeks = shownWeeks(pager);
        int daysInMonth = 0;
        boolean todayShown = false;
        for (SimpleWeekView week : weeks) {
            for (int i = 0; i < 7; i++) {
                if (!week.inMonth[i]) continue;
                daysInMonth++;
                assertNotNull(week.lunarTexts[i]);
                if (week.todayIndex == i) {
                    todayShown = true;
                    assertEquals(DayInfoCache.getDayInfo(app, today).getTitle(), week.lunarTexts[i]);
                }
            }
        }
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), daysInMonth);
        assertTrue(todayShown);

        // paging moves a month: the next month's first day is selected
        swipeLeft(pager);
        idle(1000);
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(format(next), title.getText().toString());
        assertEquals(View.VISIBLE, backToToday.getVisibility());

        // back to today
        backToToday.performClick();
        idle(1000);
        assertEquals(format(today), title.getText().toString());
        assertEquals(View.INVISIBLE, backToToday.getVisibility());

        // tapping another day of the month selects it
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
        Calendar target = (Calendar) today.clone();
        target.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        for (SimpleWeekView week : shownWeeks(pager)) {
            for (int i = 0; i < 7; i++) {
                if (week.inMonth[i] && week.dayNumbers[i].equals(String.valueOf(dayOfMonth))) {
                    float x = (i + 0.5f) * week.getWidth() / 7f;
                    long t = SystemClock.uptimeMillis();
                    week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
                    week.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
                }
            }
        }
        idle(500);
        assertEquals(format(target), title.getText().toString());
    }
}
