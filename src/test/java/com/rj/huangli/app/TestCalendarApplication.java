package com.rj.huangli.app;

import ad.init.AdReadiness;
import app.report.EventReporter;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.jaltetor.upgradecore.engine.UpdateRequester;
import com.rj.huangli.http.api.ApiList;
import com.rj.stub.server.StubServer;

import org.robolectric.shadows.ShadowDialog;

/**
 * The app as the tests and RunApp start it (robolectric.properties): the settings for the app's,
 * the ad SDK's and the upgrade servers point at the local server stand-in before
 * CalendarApplication starts its parts, so no placeholder host is asked.
 */
public class TestCalendarApplication extends CalendarApplication {

    public static StubServer server;

    /** Set by a test that checks an interstitial; otherwise its user closes it once it shows. */
    public static boolean keepInterstitial;

    @Override
    public void onCreate() {
        try {
            // The server is static, so it starts once and is reused each time a later test starts
            // the app again.
            if (server == null) {
                server = StubServer.start();
            }
        } catch (Exception e) {
            // Without the server the app cannot start, so the failure stops onCreate.
            throw new IllegalStateException(e);
        }
        // commit writes at once, so the domain is stored before super.onCreate runs.
        getSharedPreferences("preferences_init_config", 0).edit().putString("key_server_domain", server.baseUrl()).commit();
        ApiList.Companion.setCurrentApiUrl(server.apiUrl());
        ApiList.Companion.setCurrentHost(server.baseUrl());
        UpdateRequester.url = server.baseUrl() + "/upgrade/check";
        // The flag is cleared so that awaitAdSdk waits for this start's ad init, not the flag an
        // earlier test left set.
        AdReadiness.INSTANCE.setInited(false);
        keepInterstitial = false;
        Looper.getMainLooper().getQueue().addIdleHandler(TestCalendarApplication::closeInterstitial);
        // the ad SDK's periodic event upload of the app started for an earlier test stops here
        if (EventReporter.handler != null) {
            // This quits the earlier handler's looper thread; clearing the field lets the next
            // start create a fresh one.
            EventReporter.handler.getLooper().quit();
            EventReporter.handler = null;
        }
        super.onCreate();
    }

    /** As a user would: taps the close button of an interstitial once it shows (run when the main looper is idle). */
    private static boolean closeInterstitial() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = keepInterstitial || dialog == null || !dialog.isShowing()
                ? null : dialog.findViewById(com.rj.adsdk.R.id.rjad_iv_interstitial_close);
        if (close != null) {
            close.performClick();
        }
        // Returning true keeps this handler registered, so it runs again each time the main looper
        // goes idle.
        return true;
    }

    /** Waits until the ad SDK's start, which CalendarApplication queues on the pool, has finished. */
    public static void awaitAdSdk() throws InterruptedException {
        // It waits at most 200 × 50 ms = 10 s and returns without failing if the SDK never reports
        // ready.
        for (int i = 0; i < 200 && !AdReadiness.INSTANCE.isInited(); i++) {
            Thread.sleep(50);
        }
    }
}
