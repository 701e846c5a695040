package com.rj.huangli.ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import com.rj.adsdk.R;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.stub.server.AdInterstitialRoute;
import com.rj.stub.server.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 16 job 1: HomeActivity's start loads the interstitial of position 1201 (its strategy: the
 * first show of the day is the private ad, one show a day) and shows its dialog; a second start
 * the same day is over the daily limit and shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /** The home position's strategy, served for this test only (other tests that start HomeActivity would see its dialog). */
    private static final String HOME_1201 = "{'adRuleId':10,'adSwitch':1,'totalTimeout':10000,'statisticEvent':'insert-1201','adStrategyPeriod':600,"
            + "'timesLimitDaily':1,'forbidTimesDaily':0,'forbidTimesTotal':0,'timesShowPrivate':[1,2],"
            + "'adList':[{'adSource':1,'adId':'csj-insert-1201','timeout':3000}],'adPrivate':{'ver':1,'data':[{'id':12,"
            + "'imgUrl':'/files/ads/interactive_icon.png','urlType':1,'url':'/files/ads/landing.html','statisticEvent':'private-1201','dailyLimit':5}]}}";

    @Before
    public void serveHomeInterstitial() {
        StubServer server = TestCalendarApplication.server;
        AdInterstitialRoute others = new AdInterstitialRoute();
        server.route("Adver", "InsertAdverRule", call -> {
            if (!"1201".equals(call.params.get("adPos"))) {
                return others.answer(call);
            }
            JsonObject strategy = JsonParser.parseString(HOME_1201.replace("/files/", server.baseUrl() + "/files/")).getAsJsonObject();
            strategy.addProperty("timestamp", System.currentTimeMillis());
            return StubServer.answer(200, strategy);
        });
    }

    @After
    public void restore() {
        TestCalendarApplication.server.route("Adver", "InsertAdverRule", new AdInterstitialRoute());
    }

    @Test
    public void homeShowsTheInterstitialOnceADay() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();

        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup()) {
            Dialog dialog = awaitDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.rjad_ll_interstitial_content));
            dialog.dismiss();
        }
        ShadowDialog.reset();

        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup()) {
            assertNull(awaitDialog());
        }
    }

    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rjad_ll_interstitial_content) != null) {
                return dialog;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
