package com.rj.huangli.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.activity.AllEventsActivity;
import com.rj.huangli.activity.SettingsActivity;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.prefs.StartupConfigPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The app started from the launcher on its calendar tab, the month grid's days as the tests see and tap them, and the way its settings open the reminder list. */
public final class HomeCalendar {

    /**
     * Agrees to privacy before the activity is built, so setup already runs with the agreement
     * stored.
     */
    public static ActivityController<HomeActivity> start() {
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
        // Built from the package's launch intent, so HomeActivity starts with the action and
        // categories a launcher start gives.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Runs main-looper work posted with delays of up to 300 ms after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    public static InfiniteViewPager monthPager(HomeActivity home) {
        // Gives null when the calendar list has no child laid out yet.
        return (InfiniteViewPager) ((RecyclerView) home.findViewById(R.id.rv_tab_calendar_main)).getChildAt(0);
    }

    /** The week rows of the month page on screen. */
    public static List<SimpleWeekView> shownWeeks(InfiniteViewPager pager) {
        List<SimpleWeekView> weeks = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll offset is on screen; e.g.
            // scrolled to 2160 with 1080 px pages, the page at 2160. The neighbouring pages are
            // skipped.
            if (page.getLeft() - pager.getScrollX() != 0) continue;
            for (int j = 0; j < page.getChildCount(); j++) weeks.add((SimpleWeekView) page.getChildAt(j));
        }
        return weeks;
    }

    /** The reminder title the grid shows on that day of the shown month, once the tab's background load is in; null if none. */
    public static String eventText(HomeActivity home, Calendar day) throws InterruptedException {
        // Up to 50 rounds, about 5 s: each sleep lets the background load run, and each idle
        // delivers what it posted.
        for (int wait = 0; wait < 50; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (SimpleWeekView week : shownWeeks(monthPager(home))) {
                int i = column(week, day);
                if (i >= 0 && week.eventTexts[i] != null) return week.eventTexts[i];
            }
        }
        return null;
    }

    /** Taps the day in the month grid (a second time if the first only selects it); returns the screen the tab starts. */
    public static Intent openDay(HomeActivity home, Calendar day) throws InterruptedException {
        for (int tap = 0; tap < 2; tap++) {
            for (SimpleWeekView week : shownWeeks(monthPager(home))) {
                int i = column(week, day);
                if (i < 0) continue;
                // Centre of the day's column; column 2 of a 700 px row gives 2.5 * 700 / 7 = 250.
                float x = (i + 0.5f) * week.getWidth() / 7f;
                long t = SystemClock.uptimeMillis();
                // Down and up at one point, 20 ms apart, make a tap rather than a drag.
                week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
                week.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = nextStarted(home);
            if (started != null) return started;
            // a second tap on the selected day counts after the grid's 600 ms guard
            Thread.sleep(650);
        }
        // Null when neither tap started a screen.
        return null;
    }

    /** The reminder list as a new user reaches it: the calendar tab's settings button, then the settings' 记事提醒. */
    public static AllEventsActivity openReminderList(HomeActivity home) {
        home.findViewById(R.id.iv_setting).performClick();
        Intent settings = nextStarted(home);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Robolectric only records a started intent, so each screen is built here from it.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        screen.findViewById(R.id.settings_reminder).performClick();
        Intent list = nextStarted(screen);
        assertEquals(AllEventsActivity.class.getName(), list.getComponent().getClassName());
        AllEventsActivity reminders = Robolectric.buildActivity(AllEventsActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reminders;
    }

    /** The next screen the activity started, past the upgrade prompt the app's start check may open meanwhile. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        // Each call takes the next intent off the queue; upgrade-prompt intents are dropped in
        // order until another screen or null comes up.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent().getClassName().startsWith("com.jaltetor.upgradecore."));
        return intent;
    }

    private static int column(SimpleWeekView week, Calendar day) {
        // Only in-month cells match, so a neighbouring month's day with the same number is never
        // taken; -1 when the row lacks the day.
        for (int i = 0; i < 7; i++) {
            if (week.inMonth[i] && week.dayNumbers[i].equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) return i;
        }
        return -1;
    }
}
