package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import app.util.AdUtils;

import com.rj.adsdk.jallaLor.view.BaseHolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Issue 16 job 4: the unlock receiver starts the lock-screen page while today's count (5 by
 * default) is not reached and the last show is more than the interval (3600 s) ago.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent unlock(long lastShown, int timesToday) {
        AdUtils.putPreference("preferences_ad_lock", "key_ad_lock_show_times_today", AdUtils.encodeTodayCount(timesToday, lastShown));
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsWithinCountAndInterval() {
        Intent started = unlock(System.currentTimeMillis() - 2 * 3600_000L, 1);
        assertEquals(BaseHolderActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void notAgainWithinTheInterval() {
        assertNull(unlock(System.currentTimeMillis() - 60_000L, 1));
    }

    @Test
    public void notOnceTodaysCountIsReached() {
        assertNull(unlock(System.currentTimeMillis() - 1000L - 3600_000L, 5));
    }
}
