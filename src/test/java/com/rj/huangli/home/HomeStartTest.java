package com.rj.huangli.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.home.ui.fragment.fortune.FortuneTabFragment;
import com.rj.huangli.home.ui.widget.HomeTabLayout;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.huangli.view.HomeCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/**
 * HomeActivity.startWithDate and start open the given tab and date. Their callers run inside
 * the app, so the running HomeActivity (singleTask) takes the intent in onNewIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startWithDateAndStartOpenThatDateAndThatTab() {
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        HomeActivity home = controller.get();
        // 1 s covers the delayed tab bar build and the startup messages.
        idle(1000);
        HomeTabLayout tabs = home.findViewById(R.id.home_activity_tab_layout);

        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 5);
        HomeActivity.startWithDate(home, 0, date);
        // The intent is handed to the running activity through newIntent, the way a singleTask
        // activity receives it.
        Intent intent = HomeCalendar.nextStarted(home);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        idle(1000);
        assertEquals(0, tabs.getCurrentIndicator());
        // The title shows the date as yyyy.MM.dd.
        assertEquals("2024.03.05", ((TextView) home.findViewById(R.id.tv_title_date)).getText().toString());

        // a date the calendar cannot show (1901-2099) is refused with the prompt; the shown date stays
        date.set(1900, Calendar.JUNE, 1);
        HomeActivity.startWithDate(home, 0, date);
        controller.newIntent(HomeCalendar.nextStarted(home));
        idle(1000);
        assertEquals("只能查询1901年至2099年的日期", ShadowToast.getTextOfLatestToast());
        // The refused date leaves the title as it was.
        assertEquals("2024.03.05", ((TextView) home.findViewById(R.id.tv_title_date)).getText().toString());

        HomeActivity.start(home, 3);
        controller.newIntent(HomeCalendar.nextStarted(home));
        idle(1000);
        // Index 3 is the fortune tab.
        assertEquals(3, tabs.getCurrentIndicator());
        assertTrue(home.getCurrentFragment() instanceof FortuneTabFragment);
    }
}
