package app.adfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import ad.init.AdSdkStartTest;
import ad.init.SdkStarter;
import app.ads.util.task.ThreadPool2;
import app.report.EventReporter;

import com.rj.adsdk.R;
import com.rj.adsdk.adfeed.callback.RjAdFeedCallback;
import com.rj.adsdk.adfeed.config.RjAdFeedConfig;
import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.database.report.AdEvent;
import com.rj.adsdk.open.RjAdConfig;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feed ad walks the strategy's sources in order (position 101: Pangle, then GDT);
 * the Pangle stand-in has no fill, so the GDT placeholder shows; its exposure and click are
 * reported and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    private StubServer server;

    @After
    public void stop() {
        server.stop();
        EventReporter.handler.getLooper().quit();
        EventReporter.handler = null;
        RjAdSdkDb.instance.close();
        RjAdSdkDb.instance = null;
    }

    @Test
    public void failingSourceFallsThroughAndExposureAndClickAreStored() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The stub's domain is stored synchronously before SdkStarter runs, and the start finishes
        // (10 s cap) before the ad loads.
        app.getSharedPreferences("preferences_init_config", 0).edit().putString("key_server_domain", server.baseUrl()).commit();
        ThreadPool2.EXECUTOR.submit(new SdkStarter(app, new RjAdConfig.Builder().setAppId("rj-app").setChannel("test").build()))
                .get(10, TimeUnit.SECONDS);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container sits in the activity's content, where the ad view is added.
        activity.setContentView(container);
        List<String> calls = new ArrayList<>();
        RjAdFeedCallback callback = new RjAdFeedCallback() {
            public void onAdLoad() { calls.add("load"); }
            public void onAdFail(int code) { calls.add("fail " + code); }
            public void onAdExpose() { calls.add("expose"); }
            public void onAdClick() { calls.add("click"); }
            public void onAdClose() { calls.add("close"); }
        };
        // as RjAdSdk.showAdFeed does it
        new FeedAdController().loadAd(new RjAdFeedConfig.Builder().setActivity(activity).setContainer(container)
                .setAdPos(101).setCallback(callback).build());

        // Exposure comes after the load; waiting for it means the GDT view is in the container.
        AdSdkStartTest.waitFor(() -> calls.contains("expose"));
        assertEquals(1, container.getChildCount());
        // The click is reported at once: the list is checked straight after it, with no waiting.
        container.getChildAt(0).findViewById(R.id.rjad_gdt_inner_container).performClick();
        // No "fail" entry: Pangle's missing fill stays off the callback because GDT filled.
        assertEquals("[load, expose, click]", calls.toString());

        // request (4) of both sources, then success (5), show (6), exposure (7) and click (8) of GDT
        AdSdkStartTest.waitFor(() -> sourceOf(8) == 2);
        // Type 4 is stored once per source, so the source argument picks each one.
        assertEquals(1, sourceOf(4, 1));
        assertEquals(2, sourceOf(4, 2));
        assertEquals(2, sourceOf(5));
        assertEquals(2, sourceOf(6));
        assertEquals(2, sourceOf(7));
    }

    /** The ad source of the stored event of that type (of that source, if given), or 0. */
    private static int sourceOf(int type, int... source) throws Exception {
        List<AdEvent> events = ThreadPool2.EXECUTOR.submit(() -> RjAdSdkDb.instance.adEventDao().getAll()).get(5, TimeUnit.SECONDS);
        for (AdEvent event : events) {
            if (event.getEventType() == type && (source.length == 0 || event.getAdSource() == source[0])) {
                return event.getAdSource();
            }
        }
        return 0;
    }
}
