package ad.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import ad.init.AdSdkStartTest;
import ad.interactive.view.InteractiveAdView;
import app.net.api.AdApi;
import app.net.api.ApiService;

import com.rj.adsdk.adInteractive.callback.RjAdInteractiveCallback;
import com.rj.adsdk.adInteractive.config.RjAdInteractiveConfig;
import com.rj.adsdk.view.web.WebViewActivity;
import com.rj.stub.server.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The interactive ad from the server shows in its container and a click opens its link. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveAdTest {

    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void adShowsAndClickOpensItsLink() throws Exception {
        // Each test starts its own stub server and stops it afterwards.
        server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<String> events = new ArrayList<>();
        RjAdInteractiveCallback callback = new RjAdInteractiveCallback() {
            public void onAdPresent() { events.add("present"); }
            public void onAdClose() { events.add("close"); }
            public void onAdClick() { events.add("click"); }
            public void onAdFail(int code) { events.add("fail " + code); }
        };
        RjAdInteractiveConfig config = new RjAdInteractiveConfig.Builder().setAdPos(201).setContainer(container).setCallback(callback).build();

        // The api is called directly with the stub's full url; InteractiveAdLoader receives the
        // answer and fills the container.
        ApiService.Companion.getInstance().getApi()
                .getInteractiveAd("rj-app", 201, new HashMap<>(), server.apiUrl() + "?c=Adver&m=InteractiveAdver")
                .enqueue(new InteractiveAdLoader(201, callback, config, container));
        // The view is added on the main thread, which waitFor keeps running.
        AdSdkStartTest.waitFor(() -> container.getChildCount() == 1);
        InteractiveAdView adView = (InteractiveAdView) container.getChildAt(0);

        // A click on the image must start WebViewActivity with the landing page, served by this
        // stub, as key_url, and report "click".
        adView.getImageView().performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/ads/landing.html", opened.getStringExtra("key_url"));
        assertTrue(events.toString(), events.contains("click"));
    }

    @Test
    public void switchedOffPositionShowsNothing() throws Exception {
        server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This container is not attached to the activity; only its child count is checked.
        FrameLayout container = new FrameLayout(activity);
        List<Integer> failures = new ArrayList<>();
        RjAdInteractiveCallback callback = new RjAdInteractiveCallback() {
            public void onAdPresent() { }
            public void onAdClose() { }
            public void onAdClick() { }
            public void onAdFail(int code) { failures.add(code); }
        };
        // The stub answers position 999 as switched off: the loader reports 1503 and adds no view.
        RjAdInteractiveConfig config = new RjAdInteractiveConfig.Builder().setAdPos(999).setContainer(container).setCallback(callback).build();
        ApiService.Companion.getInstance().getApi()
                .getInteractiveAd("rj-app", 999, new HashMap<>(), server.apiUrl() + "?c=Adver&m=InteractiveAdver")
                .enqueue(new InteractiveAdLoader(999, callback, config, container));
        AdSdkStartTest.waitFor(() -> !failures.isEmpty());
        assertEquals(1503, (int) failures.get(0));
        assertEquals(0, container.getChildCount());
    }
}
