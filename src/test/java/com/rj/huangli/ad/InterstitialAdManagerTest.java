package com.rj.huangli.ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import ad.init.AdSdkStartTest;
import app.util.AdUtils;

import com.rj.adsdk.R;
import com.rj.adsdk.open.SplashAdTest;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.prefs.StartupConfigPrefs;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * HomeActivity's start loads the interstitial of position 1201 (its strategy: Pangle,
 * no fill, then GDT; one show a day) and shows its dialog, whose show and exposure are stored as a
 * tab's feed ad stores its own; a second start the same day is over the daily limit
 * and shows none, and a start after the day of that show shows it again.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void homeShowsTheInterstitialOnceADay() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
        TestCalendarApplication.keepInterstitial = true;

        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup()) {
            Dialog dialog = awaitDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            View content = dialog.findViewById(R.id.rjad_ll_interstitial_content);
            assertTrue(content.getHeight() > 0);
            assertTrue(content.getHeight() < home.get().getWindow().getDecorView().getHeight()); // not as tall as the window
            // containsAll ignores order and any other events, and only requires both recorded
            // events of 1201.
            AdSdkStartTest.waitFor(() -> SplashAdTest.events(1201).containsAll(Arrays.asList("6/2 gdt-insert-1201", "7/2 gdt-insert-1201")));
            dialog.dismiss();
        }
        // Clears the latest dialog, so the next start cannot find the first one.
        ShadowDialog.reset();

        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup()) {
            // Same day, one show already made: the daily limit of one blocks the dialog.
            assertNull(awaitDialog());
        }

        // the day's show, as stored yesterday
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        // A count of 1 dated yesterday does not count toward today, so a show is allowed again.
        AdUtils.putPreference("preferences_interstitial", "key_interstitial_show_times_1201", AdUtils.encodeTodayCount(1, yesterday));
        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup()) {
            assertNotNull(awaitDialog());
        }
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // Up to 40 rounds of 500 ms looper time, 20 s in all, with a short real sleep for
        // background work. Returns null if no dialog appears.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog with the interstitial layout counts, so any other dialog is
            // ignored.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rjad_ll_interstitial_content) != null) {
                return dialog;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
