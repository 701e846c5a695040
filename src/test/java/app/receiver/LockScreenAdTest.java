package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.util.AdUtils;

import com.rj.adsdk.jallaLor.callback.RjJallaLorCallback;
import com.rj.adsdk.jallaLor.view.BaseHolderActivity;
import com.rj.adsdk.open.RjAdSdk;
import com.rj.huangli.LaidOut;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The unlock receiver starts the lock-screen page while today's count (5 by
 * default) is not reached and the last show is more than the interval (3600 s) ago. The
 * page counts its show and tells the app's lock callback when it shows and when it is left.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Count and last show time are stored together in one long. The started intent comes back, or
     * null if the receiver started nothing.
     */
    private Intent unlock(long lastShown, int timesToday) {
        AdUtils.putPreference("preferences_ad_lock", "key_ad_lock_show_times_today", AdUtils.encodeTodayCount(timesToday, lastShown));
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsWithinCountAndInterval() {
        // Shown 2 h ago, beyond the 3600 s interval, and only once today, under the cap of 5.
        Intent started = unlock(System.currentTimeMillis() - 2 * 3600_000L, 1);
        assertEquals(BaseHolderActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void thePageCountsItsShowAndTellsTheApp() {
        List<String> calls = new ArrayList<>();
        RjAdSdk.setJallaLorCallback(new RjJallaLorCallback() {
            public void onUnlock() { calls.add("unlock"); }
            public void onLockShow() { calls.add("show"); }
        });
        // four shows so far today; the page started as LockScreenAdManager starts it
        AdUtils.putPreference("preferences_ad_lock", "key_ad_lock_show_times_today", AdUtils.encodeTodayCount(4, System.currentTimeMillis()));
        BaseHolderActivity.Companion.getLauncher().start(false);
        // try-with-resources closes the page controller; finally clears the static lock callback
        // so no other test sees this one.
        try (ActivityController<BaseHolderActivity> page = Robolectric.buildActivity(BaseHolderActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup()) {
            LaidOut.assertInWindow(page.get().findViewById(android.R.id.content));
            assertEquals("[show]", calls.toString());
            // Leaving the page by pause and stop is what fires onUnlock.
            page.pause().stop();
            assertEquals("[show, unlock]", calls.toString());
        } finally {
            RjAdSdk.setJallaLorCallback(null);
        }
        // the fifth: today's cap is reached
        long stored = AdUtils.getPreference("preferences_ad_lock", "key_ad_lock_show_times_today", 0L);
        // The four stored shows plus this page's show make 5.
        assertEquals(5, AdUtils.decodeTodayCount(stored));
    }

    @Test
    public void notAgainWithinTheInterval() {
        // Shown 60 s ago is within the 3600 s interval, though a count of 1 is under the cap.
        assertNull(unlock(System.currentTimeMillis() - 60_000L, 1));
    }

    @Test
    public void notOnceTodaysCountIsReached() {
        // the fifth show at midnight: past the interval from 01:00 on, still today
        Calendar midnight = Calendar.getInstance();
        // Milliseconds are kept, so the time stays within today. Before 01:00 the interval blocks
        // the start as well, so null is expected at any hour.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertNull(unlock(midnight.getTimeInMillis(), 5));
    }
}
