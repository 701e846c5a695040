package com.rj.huangli.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdetix.env.CoreDataStore;
import com.pelvivia.WlbStatistic;
import com.pelvivia.internal.WorkerHandler;
import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.activity.AllEventsActivity;
import com.rj.huangli.activity.SettingsActivity;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.constant.EventConstants;
import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.event.ReminderAddTest;
import com.rj.huangli.home.HomeActivity;
import com.rj.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The calendar tab's month with lunar text; paging, back-to-today and tapping a day; its settings: the reminders and the week start. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    /**
     * Advances the looper clock by ms, so delayed posts and animation steps due in that time run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The same pattern as the title, e.g. 2026.12.13.
     */
    private static String format(Calendar day) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(day.getTime());
    }

    /** Runs the pager's settling scroll to its end (Robolectric draws no frames that would). */
    private static void settle(InfiniteViewPager pager) {
        // 60 rounds of 20 ms, 1.2 s in all, each ending with a scroll step. The last second runs
        // what is posted once the page settles.
        for (int i = 0; i < 60; i++) {
            idle(20);
            pager.computeScroll();
        }
        idle(1000);
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger goes down 20 px from the right edge, moves 10 times by a twelfth of the
        // width, and lifts at x 40 within 110 ms. With a width of 1080 that is 900 px in 100 ms, a
        // long, fast drag that turns the page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 20 - i * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 40, y, 0));
    }

    @Test
    public void monthWithLunarTextPagesBacksToTodayAndSelectsATappedDay() {
        CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = HomeCalendar.start().get();
        TextView title = home.findViewById(R.id.tv_title_date);
        View backToToday = home.findViewById(R.id.iv_title_back_today);
        InfiniteViewPager pager = HomeCalendar.monthPager(home);
        Calendar today = Calendar.getInstance();
        assertEquals(format(today), title.getText().toString());

        // the current month: every day of it drawn with its lunar text under the number
        int daysInMonth = 0;
        boolean todayShown = false;
        for (SimpleWeekView week : HomeCalendar.shownWeeks(pager)) {
            for (int i = 0; i < 7; i++) {
                // Cells outside the month, which pad the first and last week, are skipped.
                if (!week.inMonth[i]) continue;
                daysInMonth++;
                assertNotNull(week.lunarTexts[i]);
                if (week.todayIndex == i) {
                    todayShown = true;
                    assertEquals(DayInfoCache.getDayInfo(app, today).getTitle(), week.lunarTexts[i]);
                }
            }
        }
        // The count must equal the month's length, so no day is missing or doubled.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), daysInMonth);
        assertTrue(todayShown);

        // paging moves a month: the next month's first day is selected
        swipeLeft(pager);
        settle(pager);
        // A page turn selects the first day of the next month, not the same day of that month.
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(format(next), title.getText().toString());
        assertEquals(View.VISIBLE, backToToday.getVisibility());

        // back to today
        backToToday.performClick();
        idle(1000);
        assertEquals(format(today), title.getText().toString());
        // INVISIBLE keeps the button's place in the title bar.
        assertEquals(View.INVISIBLE, backToToday.getVisibility());

        // tapping another day of the month selects it
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
        Calendar target = (Calendar) today.clone();
        target.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        for (SimpleWeekView week : HomeCalendar.shownWeeks(pager)) {
            for (int i = 0; i < 7; i++) {
                if (week.inMonth[i] && week.dayNumbers[i].equals(String.valueOf(dayOfMonth))) {
                    // The middle of column i of seven equal columns, 10 px into the row.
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

    @Test
    public void theSettingsButtonOpensTheRemindersAndSwitchesTheWeekStartOfTheMonthGrid() throws Exception {
        ActivityController<HomeActivity> controller = HomeCalendar.start();
        HomeActivity home = controller.get();
        InfiniteViewPager pager = HomeCalendar.monthPager(home);
        // The grid starts its weeks on Sunday by default.
        assertEquals(Calendar.SUNDAY, HomeCalendar.shownWeeks(pager).get(0).weekStart.get(Calendar.DAY_OF_WEEK));

        home.findViewById(R.id.iv_setting).performClick();
        Intent opened = HomeCalendar.nextStarted(home);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        idle(100);
        // its entries are laid out in the window under the title bar
        View reminders = settings.findViewById(R.id.settings_reminder);
        RadioGroup weekStart = settings.findViewById(R.id.settings_week_start);
        View monday = settings.findViewById(R.id.settings_week_start_monday);
        LaidOut.assertInWindow(reminders);
        LaidOut.assertInWindow(monday);
        assertEquals(R.id.settings_week_start_sunday, weekStart.getCheckedRadioButtonId());
        // Monday is chosen before reminders is clicked, because that click starts
        // AllEventsActivity.
        monday.performClick();
        reminders.performClick();
        assertEquals(AllEventsActivity.class.getName(), HomeCalendar.nextStarted(settings).getComponent().getClassName());
        // both choices are tracked: the statistics client sends them with its next batch
        List<String> sent = sentEvents();
        assertTrue(sent.toString(), sent.containsAll(List.of(EventConstants.SETTINGS_WEEK_START_MONDAY, EventConstants.SETTINGS_REMINDER_CLICK)));
        settings.finish();

        // Pausing and resuming makes the home screen read the week start again.
        controller.pause().resume();
        idle(500);
        for (SimpleWeekView week : HomeCalendar.shownWeeks(pager)) {
            assertEquals(Calendar.MONDAY, week.weekStart.get(Calendar.DAY_OF_WEEK));
        }
    }

    /** The events in the batches the statistics client sends to the server stand-in once it is pointed there. */
    private static List<String> sentEvents() throws Exception {
        StubServer server = TestCalendarApplication.server;
        // The statistics client's host is the server address without its scheme. The finally block
        // sets every env back to "online", so later tests do not send there.
        CoreDataStore.getInstance().updateEnv(WlbStatistic.SWITCH_PROJECT_NAME, server.baseUrl().substring("http://".length()));
        try {
            // The worker looper is idled before the launch, to run queued work, and after it, to
            // send the batch.
            shadowOf(WorkerHandler.getWorkerLooper()).idle();
            WlbStatistic.getAppClient(RuntimeEnvironment.getApplication()).onSdkLaunch();
            shadowOf(WorkerHandler.getWorkerLooper()).idle();
        } finally {
            CoreDataStore.getInstance().updateAllEnv("online");
        }
        List<String> sent = new ArrayList<>();
        for (String batch : server.wlbBatches()) {
            JSONArray events = new JSONObject(batch).getJSONArray("events");
            // Each event's action id is in its data object.
            for (int i = 0; i < events.length(); i++) sent.add(events.getJSONObject(i).getJSONObject("data").optString("actionID"));
        }
        return sent;
    }

    /** A date sent to the calendar before its first day (lunar 1901-01-01) gets the range message and leaves the
     *  grid; the first day opens the grid's first month. */
    @Test
    public void aDateBeforeTheFirstDayIsRefusedAndTheFirstDayOpensTheFirstMonth() {
        ActivityController<HomeActivity> controller = HomeCalendar.start();
        HomeActivity home = controller.get();
        TextView title = home.findViewById(R.id.tv_title_date);
        InfiniteViewPager pager = HomeCalendar.monthPager(home);
        String shown = title.getText().toString();

        Calendar day = Calendar.getInstance();
        day.clear();
        // This date is before lunar 1901-01-01, which falls on 1901-02-19.
        day.set(1901, Calendar.JANUARY, 15);
        HomeActivity.startWithDate(home, 0, day);
        // startWithDate starts HomeActivity; its intent is handed back to the running instance as
        // a new intent.
        controller.newIntent(HomeCalendar.nextStarted(home));
        idle(1000);
        assertEquals(home.getString(R.string.main_query_date_out_of_range, 1901, 2099), ShadowToast.getTextOfLatestToast());
        // The refused date leaves the title as it was.
        assertEquals(shown, title.getText().toString());

        day.set(1901, Calendar.FEBRUARY, 19);
        HomeActivity.startWithDate(home, 0, day);
        controller.newIntent(HomeCalendar.nextStarted(home));
        settle(pager);
        assertEquals("1901.02.19", title.getText().toString());
        int daysInMonth = 0;
        for (SimpleWeekView week : HomeCalendar.shownWeeks(pager)) {
            for (int i = 0; i < 7; i++) {
                if (week.inMonth[i]) daysInMonth++;
            }
            LaidOut.assertInWindow(week);
        }
        // February 1901 has 28 days, since 1901 is not a leap year.
        assertEquals(28, daysInMonth);
    }

    /** The title's date picker: 2028-02-29 picked, then the year turned to 2027, which has no 29 February. */
    @Test
    public void theDatePickerTakesTheDayTheWheelKeepsWhenTheYearTurns() throws Exception {
        HomeActivity home = HomeCalendar.start().get();
        home.findViewById(R.id.ll_title_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels count by index: the year from 1901, the month from 0 as Calendar does, and
        // the day from 0 for the 1st.
        ReminderAddTest.turn(picker.findViewById(R.id.popup_content_wheel_year), 2028 - 1901);
        ReminderAddTest.turn(picker.findViewById(R.id.popup_content_wheel_month), Calendar.FEBRUARY);
        ReminderAddTest.turn(picker.findViewById(R.id.popup_content_wheel_day), 29 - 1);
        // Turning the year to 2027 after the 29th is picked leaves the day wheel on 28, the last
        // day February 2027 has.
        ReminderAddTest.turn(picker.findViewById(R.id.popup_content_wheel_year), 2027 - 1901);
        picker.findViewById(R.id.popup_button_confirm).performClick();
        settle(HomeCalendar.monthPager(home));
        assertEquals("2027.02.28", ((TextView) home.findViewById(R.id.tv_title_date)).getText().toString());
    }
}
