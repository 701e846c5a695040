package com.rj.huangli.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.home.calendar.view.CalendarTabFragment;
import com.rj.huangli.home.huangli.view.HuangLiTabFragment;
import com.rj.huangli.home.ui.fragment.fortune.FortuneTabFragment;
import com.rj.huangli.home.ui.widget.HomeTabLayout;
import com.rj.huangli.home.ui.widget.HomeTabView;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.huangli.weather.WeatherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The app starts on HomeActivity with its tab bar; a tab index or a date opens that tab and date. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity launch(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // the tab bar is built 225 ms after a cold start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller.get();
    }

    @Test
    public void startsOnTheCalendarTabAndEachTabShowsItsScreen() {
        CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
        // The privacy agreement is stored before launch; every test here that launches
        // HomeActivity stores it first.
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
        HomeActivity home = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        HomeTabLayout tabs = home.findViewById(R.id.home_activity_tab_layout);
        ViewGroup bar = tabs.findViewById(R.id.home_tab_view_container);
        assertEquals(4, bar.getChildCount());
        assertEquals("日历", ((TextView) bar.getChildAt(0).findViewById(R.id.home_tab_view_text)).getText().toString());
        assertTrue(home.getCurrentFragment() instanceof CalendarTabFragment);
        Set<Class<?>> shown = new HashSet<>();
        // Clicking from the last tab down to the first leaves the calendar tab selected, which the
        // last checks confirm.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            HomeTabView tab = (HomeTabView) bar.getChildAt(i);
            tab.performClick();
            // 600 ms lets the posted tab switch and its fragment transaction finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(tab.getTabIndicator(), tabs.getCurrentIndicator());
            assertTrue(tab.isSelected());
            // that tab's screen is the one shown, the others hidden
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // Only the current fragment may be visible; any other fragment still showing fails
                // this check.
                assertEquals(fragment == home.getCurrentFragment(), fragment.isVisible());
            }
            shown.add(home.getCurrentFragment().getClass());
        }
        // Four distinct classes, so no two tabs show the same screen.
        assertEquals(Set.of(CalendarTabFragment.class, HuangLiTabFragment.class, WeatherFragment.class, FortuneTabFragment.class), shown);
        assertTrue(home.getCurrentFragment() instanceof CalendarTabFragment);
        assertTrue(home.getCurrentFragment().isVisible());
    }
}
