package com.rj.huangli.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.adapter.FestivalDetailAdapter;
import com.rj.huangli.bean.FestivalSolarTermItem;
import com.rj.huangli.view.TabSelectorView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 and 2: the festivals of a day, one festival's cards, the coming festivals and the 24 solar terms. */
@RunWith(RobolectricTestRunner.class)
public class FestivalScreensTest {

    /**
     * October 1, 2026 has festivals, so the day screen shows cards and its link leads on to the
     * lists and to one festival's detail.
     */
    @Test
    public void dayWithFestivalShowsItsCardsAndAFestivalOpensItsDetail() {
        FestivalsInDayActivity inDay = openDay(2026, Calendar.OCTOBER, 1);
        ListView list = inDay.findViewById(R.id.festivals_in_day_list_view);
        // The adapter is set only after an asynchronous load, so this pumps the main looper until
        // it appears.
        waitFor(() -> list.getAdapter() != null);
        FestivalDetailAdapter cards = (FestivalDetailAdapter) list.getAdapter();
        assertTrue(cards.getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        LaidOut.assertFirstRowInWindow(list);

        // the "whole year" link at the top of the list (the first card's header, pinned) opens the festival lists
        tap(list, list.getWidth() - 20, 20);
        // launch fails unless the intent just started targets FestivalActivity, so this also
        // checks where the link leads.
        FestivalActivity lists = launch(shadowOf(inDay).getNextStartedActivity(), FestivalActivity.class);

        ListView hot = lists.findViewById(R.id.lv_hot_festival);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        // This stays -1 unless a row named 国庆节 is in the list, and the check after the loop then
        // fails.
        int national = -1;
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            FestivalSolarTermItem item = (FestivalSolarTermItem) hot.getAdapter().getItem(i);
            // No coming festival may show negative days left.
            assertTrue(item.getLeftDays() >= 0);
            if ("国庆节".equals(item.getName())) national = i;
        }
        assertTrue(national >= 0);
        LaidOut.assertFirstRowInWindow(hot);
        assertYearHeaderShows(hot);
        // With a null convertView, getView builds a fresh row for that position rather than
        // reusing a row on screen.
        View row = hot.getAdapter().getView(national, null, hot);
        assertTrue(((TextView) row.findViewById(R.id.tv_festival_item_left_days)).getText().length() > 0);

        hot.performItemClick(row, national, national);
        Intent detailIntent = shadowOf(lists).getNextStartedActivity();
        // The -1 default makes a missing extra fail this check instead of reading as 0.
        assertEquals(12, detailIntent.getIntExtra("festival_id", -1));
        OneFestivalDetailActivity detail = launch(detailIntent, OneFestivalDetailActivity.class);
        ListView detailList = detail.findViewById(R.id.one_festival_detail_list_view);
        waitFor(() -> detailList.getAdapter() != null);
        assertTrue(detailList.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, detailList.getVisibility());
        LaidOut.assertFirstRowInWindow(detailList);

        // the second tab lists the 24 solar terms
        TabSelectorView tabs = lists.findViewById(R.id.festival_tab_selector);
        // Child 1 is the second tab; the idle lets the posted tab switch run before the solar-term
        // list is read.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView terms = lists.findViewById(R.id.lv_solar_terms);
        assertNotNull(terms);
        // The solar-term list always has exactly 24 rows.
        assertEquals(24, terms.getAdapter().getCount());
        assertYearHeaderShows(terms);
    }

    /** The list's pinned header shows the year of its top rows, as wide as its text. */
    private static void assertYearHeaderShows(ListView list) {
        // 100 ms lets the pinned header lay itself out before its width is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The pinned header is read from a private field by name, so renaming the field breaks
        // this helper.
        TextView year = ((View) ReflectionHelpers.getField(list, "pinnedHeaderView")).findViewById(R.id.tv_festival_sticky_header);
        String text = year.getText().toString();
        // Four digits followed by 年, e.g. 2026年.
        assertTrue(text, text.matches("\\d{4}年"));
        // The width must hold both paddings plus the measured text, so the year is never clipped.
        assertTrue(year.getWidth() + " px for " + text,
                year.getWidth() >= year.getCompoundPaddingLeft() + year.getCompoundPaddingRight() + year.getPaint().measureText(text));
    }

    @Test
    public void dayWithoutFestivalShowsTheEmptyView() {
        FestivalsInDayActivity inDay = openDay(2026, Calendar.DECEMBER, 14);
        ListView list = inDay.findViewById(R.id.festivals_in_day_list_view);
        waitFor(() -> list.getAdapter() != null);
        // A day with no festival gives an empty adapter, not a null one.
        assertEquals(0, list.getAdapter().getCount());
        // The list is INVISIBLE rather than GONE, and the empty layout is shown in its place.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, inDay.findViewById(R.id.festivals_in_day_empty_layout).getVisibility());
    }

    /** A statutory festival's card (元旦) links to the year's festivals, not to a Buddhist calendar list. */
    @Test
    public void statutoryFestivalsCardOffersTheYearsFestivals() {
        FestivalsInDayActivity inDay = openDay(2027, Calendar.JANUARY, 1);
        ListView list = inDay.findViewById(R.id.festivals_in_day_list_view);
        // This waits for laid-out children, not just the adapter, because it reads the first row's
        // views.
        waitFor(() -> list.getChildCount() > 0);
        TextView name = list.getChildAt(0).findViewById(R.id.festival_card_header_name);
        TextView extra = list.getChildAt(0).findViewById(R.id.festival_card_header_extra);
        assertEquals("元旦", name.getText().toString());
        assertEquals("查看全年节日", extra.getText().toString());
        LaidOut.assertInWindow(extra);
    }

    /** The festivals of that day, opened as the calendar opens them. */
    /** On a dense screen a tap on a festival just below the pinned year header opens that festival. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aTapJustBelowThePinnedHeaderOpensTheFestival() throws InterruptedException {
        // A bare host activity lets shadowOf(home) capture the intent that start sends.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FestivalActivity.Companion.start(home, 0);
        FestivalActivity lists = launch(shadowOf(home).getNextStartedActivity(), FestivalActivity.class);
        ListView hot = lists.findViewById(R.id.lv_hot_festival);
        waitFor(() -> hot.getChildCount() > 1);
        View header = (View) ReflectionHelpers.getField(hot, "pinnedHeaderView");
        int x = hot.getWidth() / 2;
        // 5 px below the header's bottom edge is a point the header does not cover.
        int y = header.getHeight() + 5;
        // That point must map to a festival row, so the tap below tests the touch, not an empty
        // spot.
        assertTrue(hot.getItemAtPosition(hot.pointToPosition(x, y)) instanceof FestivalSolarTermItem);
        Thread.sleep(700); // further apart than the click guard's 600 ms (wall clock)
        tap(hot, x, y);
        // 500 ms lets the click handler's posted work start the detail screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        launch(shadowOf(lists).getNextStartedActivity(), OneFestivalDetailActivity.class);
    }

    /** A day of two festivals (国庆节 and 中秋节 in 2020): the side bar names each of them. */
    @Test
    public void theSideBarNamesEachFestivalOfTheDay() {
        FestivalsInDayActivity inDay = openDay(2020, Calendar.OCTOBER, 1);
        ViewGroup bar = inDay.findViewById(R.id.festivals_in_day_side_bar);
        waitFor(() -> bar.getChildCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(((TextView) bar.getChildAt(i).findViewById(R.id.common_tab_title_view)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("国庆节") && names.contains("中秋节"));
    }

    /** A finger's tap at that point of the view: down, then up 50 ms later. */
    private static void tap(View view, float x, float y) {
        // Both events share one down time from the uptime clock, so the view treats them as a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static FestivalsInDayActivity openDay(int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // getInstance keeps the current time of day; only the date fields change.
        day.set(year, month, dayOfMonth);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FestivalsInDayActivity.start(home, day);
        return launch(shadowOf(home).getNextStartedActivity(), FestivalsInDayActivity.class);
    }

    private static <T extends Activity> T launch(Intent intent, Class<T> type) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup runs create, start and resume, so the returned activity is already showing.
        return controller.setup().get();
    }

    private static void waitFor(Supplier<Boolean> condition) {
        // This is a 10 s wall-clock limit, because background loads run on real threads and not on
        // the paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.get()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the work already posted to the main thread; the sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
