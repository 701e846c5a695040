package com.rj.huangli.alive.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.home.HomeActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once privacy is agreed, the heartbeat posts each local push of the server's config, one a pulse; a tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatLocalPushTest {
    /**
     * The test changes the default zone; tearDown restores this one.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Stops the heartbeat and removes the scheduler handlers, so later tests run on real
        // schedulers.
        HeartbeatManager.Companion.stopHeartbeat();
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    private static int posted(NotificationManager manager) {
        int count = 0;
        // One id per local push, 202001 to 202006, six in all.
        for (int id = 202001; id <= 202006; id++) {
            count += shadowOf(manager).getNotification(id) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachPulsePostsTheNextLocalPushAndATapOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // local time 06:xx: after 05:00 (before it the day's config waits a random while), lucky hours still ahead
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Chooses the offset that makes local time 06:xx. For example, UTC hour 10 gives (32 % 24)
        // − 12 = −4, so GMT-4 and local hour 6. Offsets stay within −12 to +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (42 - hour) % 24 - 12)));
        UserInformation user = new UserInformation();
        user.setName("张三");
        UserInformationPrefs.save(app, user);
        FortuneDataManager.fetchFortune(app, user, true, false, false, null); // as the fortune tab does for a new profile
        // The fortune push needs today's fortune stored; this waits up to 100 × 30 ms for it.
        for (int i = 0; i < 100 && FortuneDataManager.getTodayFortune(user, Calendar.getInstance()) == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CommonCity city = new CommonCity();
        city.setCityId("101010100");
        city.setCityZh("北京");
        UserCityPrefs.saveUserCity(app, city);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The handlers must be set before the privacy click starts the heartbeat, or its timer
        // runs on a real scheduler.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Work on the io scheduler runs at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // agreeing at the first start starts the heartbeat (later starts: CalendarApplication)
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PmsPrivacyDialog"))
                .requireView().findViewById(com.galdetix.epermission.R.id.pms_positive_btn).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int pulse = 1; pulse <= 7; pulse++) { // the config, then fortune, weather, shichen, dream, history, custom
            // Each pulse is 15 s of virtual time on the test clock.
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            // The first pulse fetches the config and posts nothing, so pulse n has posted n − 1
            // pushes.
            for (int i = 0; i < 40 && posted(manager) < pulse - 1; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(pulse - 1, posted(manager));
        }
        // 202005 is the fifth post, history in the pulse order above.
        assertEquals("历史上的今天", shadowOf(manager).getNotification(202005).extras.getString(Notification.EXTRA_TITLE));

        // Drains activities already started, so the next one read is the tap's.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        PendingIntent tap = shadowOf(manager).getNotification(202001).contentIntent;
        assertTrue(shadowOf(tap).isImmutable()); // targetSdk 34 refuses a PendingIntent without FLAG_IMMUTABLE/MUTABLE
        assertEquals(app.getPackageName(), shadowOf(tap).getSavedIntent().getPackage()); // else no manifest receiver hears it
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.rj.calendar://fortune/android?subTab=today", opened.getDataString());
        // The deep link must resolve to HomeActivity.
        assertEquals("com.rj.huangli.home.HomeActivity", opened.resolveActivity(app.getPackageManager()).getClassName());
    }
}
