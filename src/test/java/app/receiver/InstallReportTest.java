package app.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import ad.init.AdSdkStartTest;
import ad.init.SdkStarter;
import ad.tracking.XyRequester;
import app.adfeed.FeedAdController;
import app.ads.util.task.ThreadPool2;
import app.report.EventReporter;

import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.open.RjAdConfig;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.stub.server.StubServer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app downloaded from an Xy ad is remembered with its tracking urls; when the
 * package is installed, the urls are requested and the record is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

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
    public void installAfterAdDownloadIsReported() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        server = StubServer.start();
        // The stub's handler thread adds while the test thread reads, hence a concurrent list.
        List<String> tracked = new CopyOnWriteArrayList<>();
        // Records each tracking path and answers 200 with an empty body.
        server.path("/track/", (exchange, s) -> {
            tracked.add(exchange.getRequestURI().getPath());
            StubServer.send(exchange, 200, "text/plain", new byte[0]);
        });
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferences_init_config", 0).edit().putString("key_server_domain", server.baseUrl()).commit();
        ThreadPool2.EXECUTOR.submit(new SdkStarter(app, new RjAdConfig.Builder().setAppId("rj-app").setChannel("test").build()))
                .get(10, TimeUnit.SECONDS);

        // the Xy ad's download finished (what XyInterstitialView hands its controller)
        new FeedAdController().onDownloadComplete(5, "xy-1",
                XyRequester.INSTANCE.buildReportJson("com.example.game", Collections.singletonList(server.baseUrl() + "/track/install"), 1f));
        // The download record is stored on the pool, not at once.
        AdSdkStartTest.waitFor(() -> stored() != null);
        Thread.sleep(1100); // an install in the same second as the download is not counted

        // The "package:" uri carries the name the record is looked up by.
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        AdSdkStartTest.waitFor(() -> !tracked.isEmpty());
        assertEquals("[/track/install]", tracked.toString());
        // Once the url is requested, the record is dropped; its removal is asynchronous too.
        AdSdkStartTest.waitFor(() -> stored() == null);
    }

    /**
     * null when no record for the package exists.
     */
    private static Object stored() throws Exception {
        return ThreadPool2.EXECUTOR.submit(() -> RjAdSdkDb.instance.adInstallEventDao().findByPackageName("com.example.game"))
                .get(5, TimeUnit.SECONDS);
    }
}
