package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import ad.init.AdSdkStartTest;
import app.ads.util.task.ThreadPool2;
import app.net.api.AdApi;

import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.stub.server.StubServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored events are sent to the server, marked reported, and deleted on the next run. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        // the test runs the upload itself: the app's periodic one stops
        EventReporter.handler.getLooper().quit();
        EventReporter.handler = null;
        server = StubServer.start();
        AdApi.ApiConfig.Companion.setBaseUrl(server.apiUrl());
        // Each test gets a new database on the test application. stop() closes it and clears the
        // static field, so no rows carry over to the next test.
        RjAdSdkDb.instance = Room.databaseBuilder(RuntimeEnvironment.getApplication(), RjAdSdkDb.class, "RjAdSdk.db").build();
        // The counter is static, so it is reset here. Otherwise events from earlier tests would
        // satisfy the wait for 2.
        EventReporter.eventCount = 0;
    }

    @After
    public void stop() {
        server.stop();
        RjAdSdkDb.instance.close();
        RjAdSdkDb.instance = null;
    }

    @Test
    public void storedEventsAreSentThenDeleted() throws Exception {
        EventReporter.INSTANCE.report("call-1", 101, 7, 1, "csj-feed-101", 7, null);
        EventReporter.INSTANCE.report("call-1", 101, 7, 1, "csj-feed-101", 8, null);
        // Storing happens off the calling thread. Waiting for the count keeps the upload from
        // running before both rows exist.
        AdSdkStartTest.waitFor(() -> EventReporter.eventCount == 2);

        // The first run sends both events and only marks them reported, so getAll still returns 2
        // rows.
        ThreadPool2.EXECUTOR.submit(AdEventReporter.INSTANCE).get(5, TimeUnit.SECONDS);
        AdSdkStartTest.waitFor(() -> onPool(() -> RjAdSdkDb.instance.adEventDao().getUnreported()).isEmpty());
        assertEquals(2, onPool(() -> RjAdSdkDb.instance.adEventDao().getAll()).size());

        // The second run deletes the rows that are already reported.
        ThreadPool2.EXECUTOR.submit(AdEventReporter.INSTANCE).get(5, TimeUnit.SECONDS);
        assertTrue(onPool(() -> RjAdSdkDb.instance.adEventDao().getAll()).isEmpty());
    }

    /**
     * Room rejects queries on the main thread, so reads run on the app's pool. The 5 s limit fails
     * a hung read instead of blocking the test.
     */
    private static <T> T onPool(Callable<T> read) throws Exception {
        return ThreadPool2.EXECUTOR.submit(read).get(5, TimeUnit.SECONDS);
    }
}
