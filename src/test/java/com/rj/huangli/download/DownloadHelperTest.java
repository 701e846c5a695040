package com.rj.huangli.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rj.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void downloadWritesTheServedFile() throws Exception {
        StubServer server = StubServer.start();
        try {
            final KiiDownloadRequest[] done = new KiiDownloadRequest[1];
            DownloadHelper.download(server.baseUrl() + "/files/sample.txt", new KiiListenerAdapter() {
                @Override
                public void onComplete(KiiDownloadRequest request) {
                    done[0] = request;
                }
            }, false);
            for (int i = 0; i < 100 && done[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(done[0]);
            assertArrayEquals(Files.readAllBytes(new File(server.dataDir(), "files/sample.txt").toPath()),
                    Files.readAllBytes(new File(done[0].getFilePath()).toPath()));
        } finally {
            server.stop();
        }
    }
}
