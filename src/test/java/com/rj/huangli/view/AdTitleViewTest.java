package com.rj.huangli.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import ad.init.AdSdkStartTest;
import ad.interactive.view.InteractiveAdView;

import com.rj.adsdk.view.web.WebViewActivity;
import com.rj.huangli.app.TestCalendarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The calendar tab's title ad (position 1501) shows the interactive ad and a click
 * opens its landing page; its side ad (1502), switched off on the server, stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTitleViewTest {

    @Test
    public void titleAdShowsAndOpensItsLinkSwitchedOffSideAdHides() throws Exception {
        // Waits until the ad SDK has started, before any position is loaded.
        TestCalendarApplication.awaitAdSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        AdTitleView titleAd = new AdTitleView(activity);
        AdSideView sideAd = new AdSideView(activity);
        root.addView(titleAd);
        root.addView(sideAd);
        activity.setContentView(root);

        // as CalendarTabFragment loads them for today
        titleAd.showAd(1501);
        sideAd.loadAd(1502);
        // The title ad adds its view as the single child; the side ad ends GONE.
        AdSdkStartTest.waitFor(() -> titleAd.getChildCount() == 1 && sideAd.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, titleAd.getVisibility());
        InteractiveAdView adView = (InteractiveAdView) titleAd.getChildAt(0);
        // hideClose: no close button on the title ad
        assertEquals(View.GONE, adView.getCloseButton().getVisibility());

        // A click on the image opens the landing page in the SDK's WebViewActivity, with the
        // address in the key_url extra.
        adView.getImageView().performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TestCalendarApplication.server.baseUrl() + "/files/ads/landing.html", opened.getStringExtra("key_url"));
        // The switched-off side ad never adds a view.
        assertEquals(0, sideAd.getChildCount());
    }
}
