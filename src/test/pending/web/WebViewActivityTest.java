package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.rj.http.security.SecJob;
import com.rj.huangli.R;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.jsbridge.AppJsInterface;
import com.rj.huangli.jsbridge.FortuneJsInterface;
import com.rj.huangli.jsbridge.PageJsInterface;
import com.rj.huangli.utils.LinkOpener;
import com.rj.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-app browser on pages of the API server stand-in (ApiList.currentHost points at it).
 * Robolectric's WebView runs no page: the test fetches the page itself, hands its title to the
 * activity's clients as the engine would, and calls the bridge objects as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ApiList.Companion.setCurrentHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

        String agreement = ApiList.Companion.getCurrentHost() + ApiList.URL_AGREE_PAGE;
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, agreement));
        shadow.pushEntryToHistory(agreement);

        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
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

    /** A bridge method as the page's script calls it (the JS API classes are private to their bridges). */
    private static String call(Object bridge, String name, String... args) throws Exception {
        Method method = args.length == 0 ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        Object result = method.invoke(bridge, (Object[]) args);
        return result == null ? null : result.toString();
    }
}
