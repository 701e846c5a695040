package com.rj.huangli.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own links open the screens they name; other links are left to the web page. */
@RunWith(RobolectricTestRunner.class)
public class LinkOpenerTest {

    @Test
    public void appLinksOpenTheirScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The target page travels in the url query parameter and reaches WebViewActivity as the
        // webview_url extra.
        assertTrue(LinkOpener.openUri(activity, "com.rj.calendar://web/android?url=http://127.0.0.1/h5/bridge.html"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rj.huangli.activity.WebViewActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/bridge.html", web.getStringExtra("webview_url"));

        assertTrue(LinkOpener.openUri(activity, "com.rj.calendar://shichen/android"));
        assertEquals("com.rj.huangli.activity.HuangLiTimeDetailActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(LinkOpener.openUri(activity, "com.rj.calendar://fortune/android?subTab=today"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        // This intent is resolved through the package manager, and the link's query parameters are
        // kept in its data.
        assertEquals("com.rj.huangli.home.HomeActivity", home.resolveActivity(activity.getPackageManager()).getClassName());
        assertEquals("today", home.getData().getQueryParameter("subTab"));

        // A link outside the app's scheme gives false and is left to the web page.
        assertFalse(LinkOpener.openUri(activity, "http://127.0.0.1/h5/bridge.html"));
    }
}
