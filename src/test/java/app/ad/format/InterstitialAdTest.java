package app.ad.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import ad.base.util.AdCodeUtil;
import ad.init.AdSdkStartTest;
import ad.init.SdkStarter;
import app.ads.util.task.ThreadPool2;
import app.lifecycle.ActivityTracker;
import app.report.EventReporter;
import app.util.AdUtils;

import com.rj.adsdk.adinterstitial.callback.RjAdInterstitialCallback;
import com.rj.adsdk.adinterstitial.config.RjAdInterstitialConfig;
import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.open.RjAdConfig;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The interstitial of position 301 loads from its strategy (the first show of the
 * day is the private ad) and shows its dialog; once the day's shows reach the strategy's limit (2)
 * nothing loads.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The app's own SDK start must finish before the SDK is started again below.
        TestCalendarApplication.awaitAdSdk();
        TestCalendarApplication.keepInterstitial = true;
        server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stub's domain is stored before SdkStarter runs; the
        // start then runs to completion (10 s cap) before the test goes on.
        app.getSharedPreferences("preferences_init_config", 0).edit().putString("key_server_domain", server.baseUrl()).commit();
        ThreadPool2.EXECUTOR.submit(new SdkStarter(app, new RjAdConfig.Builder().setAppId("rj-app").setChannel("test").build()))
                .get(10, TimeUnit.SECONDS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        // The reporter thread and the database are static: quit and close them, then clear the
        // fields, so the next test starts fresh.
        EventReporter.handler.getLooper().quit();
        EventReporter.handler = null;
        RjAdSdkDb.instance.close();
        RjAdSdkDb.instance = null;
    }

    @Test
    public void loadsWithinTheDailyLimitAndShowsItsDialog() throws Exception {
        List<String> calls = new ArrayList<>();
        InterstitialAd ad = load(calls);
        AdSdkStartTest.waitFor(() -> !calls.isEmpty());
        // Exactly one load and no failure within the limit.
        assertEquals("[load]", calls.toString());

        ad.showAdInterstitial();
        // The dialog is shown through the main looper, so it must be idled before the dialog is
        // read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());

        // closed, the same interstitial loads again and shows a new dialog
        dialog.findViewById(com.rj.adsdk.R.id.rjad_iv_interstitial_close).performClick();
        ShadowLooper.idleMainLooper();
        calls.clear();
        ((app.ad.feed.loader.FeedAdController) ad.getLoader()).requestAds(true);
        AdSdkStartTest.waitFor(() -> calls.contains("load"));
        ad.showAdInterstitial();
        ShadowLooper.idleMainLooper();
        // Comparing with the first dialog proves a fresh dialog is shown, not the closed one
        // again.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void overTheDailyLimitNothingLoads() throws Exception {
        // Today's show count stored at the strategy's limit of 2: the load fails with code 0 and a
        // show makes no dialog.
        AdUtils.putPreference("preferences_interstitial", "key_interstitial_show_times_301",
                AdUtils.encodeTodayCount(2, System.currentTimeMillis()));
        List<String> calls = new ArrayList<>();
        InterstitialAd ad = load(calls);
        AdSdkStartTest.waitFor(() -> !calls.isEmpty());
        assertEquals("[fail 0]", calls.toString());

        ad.showAdInterstitial();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** RjAdSdk.loadAdInterstitial's steps for the second call of the day. */
    private InterstitialAd load(List<String> calls) {
        // Both invoke counters at 2 make this load the second call of the day, not the first.
        AdUtils.putPreference("preferences_interstitial", "key_interstitial_invoke_times_total_301", 2);
        AdUtils.putPreference("preferences_interstitial", "key_interstitial_invoke_times_today_301",
                AdUtils.encodeTodayCount(2, System.currentTimeMillis()));
        RjAdInterstitialConfig config = (RjAdInterstitialConfig) new RjAdInterstitialConfig.Builder().setActivity(activity).setAdPos(301)
                .setCallback(new RjAdInterstitialCallback() {
                    public void onAdLoad() { calls.add("load"); }
                    public void onAdFail(int code) { calls.add("fail " + code); }
                    public void onAdExpose() { calls.add("expose"); }
                    public void onAdClick() { calls.add("click"); }
                    public void onAdClose() { calls.add("close"); }
                }).build();
        InterstitialAd interstitial = new InterstitialAd();
        interstitial.setConfig(config);
        // The interstitial is its own callback; the test's callback comes second and records the
        // events.
        interstitial.setCallback(interstitial);
        interstitial.setCallback2(config.getCallback());
        interstitial.setAdKey(AdCodeUtil.buildKey(301));
        ActivityTracker.INSTANCE.addListener(activity, interstitial);
        app.ad.feed.loader.FeedAdController loader = new app.ad.feed.loader.FeedAdController(interstitial.getAdKey(), config, interstitial);
        interstitial.setLoader(loader);
        loader.requestAds(true);
        return interstitial;
    }
}
