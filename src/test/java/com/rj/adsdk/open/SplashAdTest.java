package com.rj.adsdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.init.AdReadiness;
import ad.init.AdSdkStartTest;
import app.ads.util.task.ThreadPool2;

import com.rj.adsdk.adsplash.callback.RjAdSplashCallback;
import com.rj.adsdk.adsplash.config.RjAdSplashConfig;
import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.database.report.AdEvent;
import com.rj.huangli.app.TestCalendarApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash ad of position 1101 walks its strategy (Pangle is not started, GDT has
 * no fill, the Xy ad shows), counts down and closes, with its request, success, show and exposure stored;
 * an Xy answer without ads fails and stores no success; while the SDK is not ready the request times out
 * to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * Callbacks are recorded in order for the assertions on sequence.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void xyAdShowsCountsDownAndCloses() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        FrameLayout container = show(1101, null);
        // the first picture Glide loads here may take longer than waitFor's 5 s
        for (int i = 0; i < 600 && !calls.contains("present"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(calls.toString(), calls.contains("present"));
        // The ad's view is the container's only child.
        assertEquals(1, container.getChildCount());

        // Advancing the main looper's clock by 6 s runs the countdown through to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[present, exposure]", calls.subList(0, 2).toString());
        assertTrue(calls.toString(), calls.contains("tick 1"));
        assertEquals("close", calls.get(calls.size() - 1));

        // type/source ad id: call, strategy request and answer, request (whole load, GDT and Xy: Pangle,
        // not started without the app's Pangle id, fails before requesting), success, show and exposure of Xy
        AdSdkStartTest.waitFor(() -> events(1101).size() == 9);
        assertEquals("[1/-1, 2/-1, 3/-1, 4/-1, 4/2 gdt-splash-1101, 4/5 xy-splash-1101, 5/5 xy-splash-1101, 6/5 xy-splash-1101, 7/5 xy-splash-1101]",
                events(1101).toString());
    }

    @Test
    public void notReadySdkTimesOutToTheApp() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        // The readiness flag is shared, so finally turns it back on even when an assertion fails.
        AdReadiness.INSTANCE.setEnabled(false);
        try {
            show(1101, null);
            AdSdkStartTest.waitFor(() -> !calls.isEmpty());
            assertEquals("[fail 1011]", calls.toString());
        } finally {
            AdReadiness.INSTANCE.setEnabled(true);
        }
    }

    @Test
    public void xyAnswerWithoutAdsFailsAndIsNoSuccess() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        // a position the server has no strategy for: the config's own Xy id, which the server has no ads for
        show(1199, "xy-none");
        AdSdkStartTest.waitFor(() -> !calls.isEmpty());
        assertEquals("[fail 503]", calls.toString());
        // The 9 event is stored after the failure callback, so the test waits for it.
        AdSdkStartTest.waitFor(() -> events(1199).contains("9/-1"));
        // There is no 5/5 entry, so the failed answer stored no success.
        assertEquals("[1/-1, 2/-1, 4/-1, 4/5 xy-none, 9/-1]", events(1199).toString());
    }

    /** As an app's splash screen calls it: the ad's container and skip view on its window. */
    private FrameLayout show(int adPos, String xyAdId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        TextView skip = new TextView(activity);
        root.addView(container);
        root.addView(skip);
        activity.setContentView(root);
        RjAdSdk.showAdSplash(new RjAdSplashConfig.Builder().setActivity(activity).setContainer(container).setSkipView(skip)
                .setAdPos(adPos).setXyAdId(xyAdId).setCallback(new RjAdSplashCallback() {
                    public void onAdPresent() { calls.add("present"); }
                    public void onAdExposure() { calls.add("exposure"); }
                    public void onAdFail(int code) { calls.add("fail " + code); }
                    public void onAdClose() { calls.add("close"); }
                    public void onAdClick() { calls.add("click"); }
                    public void onAdTick(int s) { calls.add("tick " + s); }
                }).build());
        return container;
    }

    /** The stored events of the ad position, as type/source ad id. */
    public static Set<String> events(int adPos) throws Exception {
        // TreeSet keeps the entries sorted and drops duplicates.
        Set<String> events = new TreeSet<>();
        // Room rejects queries on the main thread, so the read runs on the pool.
        for (AdEvent event : ThreadPool2.EXECUTOR.submit(() -> RjAdSdkDb.instance.adEventDao().getAll()).get(5, TimeUnit.SECONDS)) {
            if (event.getAdPos() == adPos) {
                // Events without an ad id show only type/source, as in 1/-1.
                events.add(event.getEventType() + "/" + event.getAdSource() + (event.getAdId() != null ? " " + event.getAdId() : ""));
            }
        }
        return events;
    }
}
