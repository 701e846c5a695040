package ad.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import ad.tracking.AdStrategyLoader;
import app.ads.util.task.ThreadPool2;
import app.report.EventReporter;

import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.database.report.AdEvent;
import com.rj.adsdk.entity.AdStrategy;
import com.rj.huangli.AppConfig;
import com.rj.huangli.app.TestCalendarApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The ad SDK, started with the app, fetches its config, then a strategy, from the server and stores its events. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkStartTest {

    /**
     * The reporter's handler thread and the database live in static fields. Quit and close them,
     * then clear the fields, so nothing of this test carries into the next one.
     */
    @After
    public void stop() {
        EventReporter.handler.getLooper().quit();
        EventReporter.handler = null;
        RjAdSdkDb.instance.close();
        RjAdSdkDb.instance = null;
    }

    @Test
    public void appStartFetchesInitConfigAndStrategyAndStoresEvents() throws Exception {
        // CalendarApplication starts the SDK (TestCalendarApplication points its setting at the server stand-in)
        Application app = RuntimeEnvironment.getApplication();
        // The app's own SDK start must be done before its stored config is read.
        TestCalendarApplication.awaitAdSdk();

        SharedPreferences config = app.getSharedPreferences("preferences_init_config", 0);
        SharedPreferences lock = app.getSharedPreferences("preferences_ad_lock", 0);
        // The config fetch is asynchronous: wait until the lock count is stored, then check it and
        // the install period from the stub's answer.
        waitFor(() -> lock.contains("key_ad_lock_show_count"));
        assertEquals(5, lock.getInt("key_ad_lock_show_count", 0));
        assertEquals(600, config.getInt("key_ad_install_period", 0));

        AtomicReference<AdStrategy> strategy = new AtomicReference<>();
        AdStrategyLoader.INSTANCE.loadStrategy("call-1", 101, strategy::set);
        waitFor(() -> strategy.get() != null);
        assertEquals(7, strategy.get().getAdRuleId());
        assertEquals(1, strategy.get().getAdList().get(0).getAdSource());
        assertEquals(2, strategy.get().getAdList().get(1).getAdSource());

        // strategy requested (2) and received (3), stored with the app id from the config
        waitFor(() -> eventTypes().size() == 2);
        // Sorted in eventTypes, so this holds whichever insert finished first.
        assertEquals("[2, 3]", eventTypes().toString());
        AdEvent event = onPool(() -> RjAdSdkDb.instance.adEventDao().getAll().stream().filter(e -> e.getEventType() == 3).findFirst().get());
        assertEquals(7, event.getAdRuleId());
        assertEquals(AppConfig.APP_KEY_ID, event.getAppId());
    }

    private static List<Integer> eventTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (AdEvent event : onPool(() -> RjAdSdkDb.instance.adEventDao().getAll())) {
            types.add(event.getEventType());
        }
        // each event is stored on its own pool task, so two stored together may land in either order
        java.util.Collections.sort(types);
        return types;
    }

    /**
     * Room refuses queries on the main thread unless allowed, so reads go through the pool; the 5
     * s cap keeps a stuck task from hanging the test.
     */
    private static <T> T onPool(Callable<T> read) throws Exception {
        return ThreadPool2.EXECUTOR.submit(read).get(5, TimeUnit.SECONDS);
    }

    /** Answers reach the callbacks on the main thread: run it while waiting. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s, each one draining queued main-thread work first.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One last check, so a condition that never held fails with "timed out".
        assertTrue("timed out", condition.call());
    }
}
