// Pending: the job test of issue 5, to move to src/test/java once HomeActivity and CalendarTabFragment are in the build.
package com.rj.huangli.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.home.ui.widget.HomeTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/** Job 3: HomeActivity.start and startWithDate open the given tab and date. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private static HomeActivity startedHome() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return home;
    }

    @Test
    public void startWithDateShowsThatDateOnTheCalendarTab() {
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 5);
        HomeActivity.startWithDate(RuntimeEnvironment.getApplication(), 0, date);
        HomeActivity home = startedHome();
        assertEquals(0, ((HomeTabLayout) home.findViewById(R.id.home_activity_tab_layout)).getCurrentIndicator());
        assertEquals("2024.03.05", ((TextView) home.findViewById(R.id.tv_title_date)).getText().toString());
    }

    @Test
    public void startWithATabIndexShowsThatTab() {
        HomeActivity.start(RuntimeEnvironment.getApplication(), 3);
        HomeActivity home = startedHome();
        assertEquals(3, ((HomeTabLayout) home.findViewById(R.id.home_activity_tab_layout)).getCurrentIndicator());
    }
}
