package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.rj.http.security.SecJob;
import com.rj.huangli.R;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.jsbridge.AppJsInterface;
import com.rj.huangli.jsbridge.FortuneJsInterface;
import com.rj.huangli.jsbridge.PageJsInterface;
import com.rj.huangli.utils.LinkOpener;
import com.rj.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-app browser on pages of the API server stand-in (the test app points ApiList.currentHost at it).
 * Robolectric's WebView runs no page: the test fetches the page itself, hands its title to the
 * activity's clients as the engine would, and calls the bridge objects as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.RecordingWebView.class)
public class WebViewActivityTest {
    private final StubServer server = TestCalendarApplication.server;

    private ActivityController<WebViewActivity> open(String url) {
        LinkOpener.openWebView(RuntimeEnvironment.getApplication(), null, url, "test");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).create();
    }

    private static String pageTitle(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        }
    }

    @Test
    public void pageShowsWithItsTitleAndBackWalksHistoryThenCloses() throws Exception {
        String privacy = ApiList.Companion.getCurrentHost() + ApiList.URL_PRIVACYPOLICY;
        ActivityController<WebViewActivity> controller = open(privacy);
        WebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(privacy, shadow.getLastLoadedUrl());
        controller.start().resume();
        assertTrue(CookieManager.getInstance().getCookie(privacy).contains("cx_vn=2.5"));
        assertSame(WebViewDownloadHandler.INSTANCE, shadow.getDownloadListener());

        shadow.getWebChromeClient().onReceivedTitle(webView, pageTitle(privacy));
        shadow.pushEntryToHistory(privacy);
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // the back arrow shows on the white title bar
        ImageView back = activity.findViewById(R.id.iv_back);
        assertNotEquals(Color.WHITE, ((GradientDrawable) back.getDrawable()).getColor().getDefaultColor());

        String agreement = ApiList.Companion.getCurrentHost() + ApiList.URL_AGREE_PAGE;
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, agreement));
        shadow.pushEntryToHistory(agreement);
        // the app's own link on a page opens its screen instead of loading
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "com.rj.calendar://shichen/android"));
        assertEquals(HuangLiTimeDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A second page opened over the first settles, its page laid out below its title bar inside the window. */
    @Test
    public void secondPageSettlesWithThePageBelowTheTitleBar() throws Exception {
        String privacy = ApiList.Companion.getCurrentHost() + ApiList.URL_PRIVACYPOLICY;
        ActivityController<WebViewActivity> first = open(privacy).start().resume().visible().pause();
        ActivityController<WebViewActivity> controller = open(privacy);
        View decor = controller.get().getWindow().getDecorView();
        int[] layouts = {0};
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> assertTrue("the window keeps laying out", ++layouts[0] < 50));
        WebViewActivity second = controller.start().resume().visible().get();
        WebView webView = second.findViewById(R.id.web_view);
        // the engine's end of page, as it would report it
        shadowOf(webView).getWebViewClient().onPageFinished(webView, privacy);
        shadowOf(Looper.getMainLooper()).idle();
        Rect page = new Rect();
        Rect title = new Rect();
        // Robolectric's WebView measures itself 0 x 0: the page's frame stands for it
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(second.findViewById(R.id.web_layout).getGlobalVisibleRect(page) && page.height() > 0);
        assertTrue(second.findViewById(R.id.activity_title_bar).getGlobalVisibleRect(title) && title.height() > 0);
        assertTrue(page.top >= title.bottom && new Rect(0, 0, decor.getWidth(), decor.getHeight()).contains(page));

        // the second page closes: the first page's own bridges still tell it when it shows and hides
        controller.pause();
        first.resume();
        controller.stop().destroy();
        first.pause();
        assertEquals("javascript:onVisibilityChanged('{\"visibility\":-1}')",
                shadowOf((WebView) first.get().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void pageCallsEachBridgeAndGetsItsAnswer() throws Exception {
        // a partner page: off the cookie white list, so it also gets the open-token bridge
        String page = server.baseUrl().replace("127.0.0.1", "localhost") + "/h5/bridge.html";
        WebViewActivity activity = open(page).start().resume().get();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);

        AppJsInterface common = (AppJsInterface) shadow.getJavascriptInterface("h5common");
        assertEquals("com.runji.calendar", new JSONObject(common.getAppInfo()).getString("packageName"));
        assertEquals("test", new JSONObject(common.getOrderSource()).getString("source"));

        FortuneJsInterface pay = (FortuneJsInterface) shadow.getJavascriptInterface("h5pay");
        assertEquals("ok", pay.decryptString(pay.encryptString("ok")));
        pay.notifyFortunePaySuccess();
        assertEquals("com.runji.calendar.action.refresh_fortune",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        PageJsInterface light = (PageJsInterface) shadow.getJavascriptInterface("h5light");
        light.setNeedInterceptBack(1);
        activity.onBackPressed();
        assertEquals("javascript:notifyBackPressed()", shadow.getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        Object activityBridge = shadow.getJavascriptInterface("activity");
        assertEquals("2.5", new JSONObject(call(activityBridge, "getVersionName")).getString("versionName"));
        call(activityBridge, "setTitle", "{\"title\":\"桥接已连通\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("桥接已连通", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        Object open = shadow.getJavascriptInterface("open");
        assertNotNull(open);
        JSONObject token = new JSONObject(SecJob.decryptString(call(open, "getOpenToken")));
        assertEquals("test", token.getString("sourceFrom"));
    }

    @Test
    public void rewardVideoAnswersThePageOnlyWhenTheStandInRewards() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        WebViewActivity activity = open(server.baseUrl() + "/h5/bridge.html").start().resume().visible().get();
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.web_view));
        String finished = "javascript:onRewardVideoCallback('{\"status\":4}')";
        RecordingWebView.loaded.clear();

        call(shadow.getJavascriptInterface("activity"), "playRewardVideo", "{\"adPos\":1401,\"gdtAdId\":\"gdt-video\"}");
        // the stand-in has no fill: the SDK's retry dialog, and the page hears of no finished video
        View retry = null;
        for (int i = 0; i < 100 && retry == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            retry = dialog != null && dialog.isShowing() ? dialog.findViewById(com.rj.adsdk.R.id.rjad_tv_confirm) : null;
        }
        assertFalse(RecordingWebView.loaded.contains(finished));

        // this test's own call makes the stand-in fill and play to the end; the retry loads again
        RewardVideoAD.fillAndReward = true;
        try {
            retry.performClick();
            // the stand-in's video plays 15 s of the main looper's clock
            for (int i = 0; i < 100 && !RecordingWebView.loaded.contains(finished); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            }
            assertTrue(RecordingWebView.loaded.contains(finished));
        } finally {
            RewardVideoAD.fillAndReward = false;
        }
    }

    /** Keeps every script the app sends to the page (the shadow keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** A bridge method as the page's script calls it (the JS API classes are private to their bridges). */
    private static String call(Object bridge, String name, String... args) throws Exception {
        Method method = args.length == 0 ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        Object result = method.invoke(bridge, (Object[]) args);
        return result == null ? null : result.toString();
    }
}
