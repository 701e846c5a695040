package com.rj.huangli.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rj.huangli.download.DownloadHelper;
import com.rj.huangli.utils.FileUtils;
import com.rj.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A page's link to an app file: downloaded through the download manager, then handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDownloadHandlerTest {

    @Test
    public void appFileIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        try {
            String url = server.baseUrl() + "/files/sample-app.apk";
            WebViewDownloadHandler.INSTANCE.onDownloadStart(url, null, null,
                    "application/vnd.android.package-archive", 0);
            Intent install = null;
            // The download finishes in real time, so each round sleeps and then runs what was
            // posted to the main looper. This waits up to 100 × 50 ms, about 5 s.
            for (int i = 0; i < 100 && install == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            byte[] served = Files.readAllBytes(new File(server.dataDir(), "files/sample-app.apk").toPath());
            // The expected file name comes from the same helper the handler uses, so the
            // installer's URI must point at exactly this file.
            File apk = new File(FileUtils.getDownloadDir(), DownloadHelper.buildApkFileName(url));
            assertEquals(apk.getName(), install.getData().getLastPathSegment());
            // The saved file must match the served file byte for byte, not just exist.
            assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingAppFileIsReportedAndNothingIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        try {
            WebViewDownloadHandler.INSTANCE.onDownloadStart(server.baseUrl() + "/files/missing.apk", null, null,
                    "application/vnd.android.package-archive", 0);
            // String.valueOf turns the toast's CharSequence into a String, so equals can match it;
            // a missing toast reads as "null" and the loop keeps waiting.
            for (int i = 0; i < 100 && !"下载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            // A failed download must start no installer.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
