package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.database.report.AdEvent;
import com.rj.adsdk.http.bean.Response;

import app.ads.util.task.ThreadPool2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.rj.huangli.app.TestCalendarApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ad events are stored in the SDK's Room database and marked reported after a 200 answer. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    @After
    public void closeDb() {
        RjAdSdkDb.instance.close();
        RjAdSdkDb.instance = null;
    }

    @Test
    public void eventIsStoredThenMarkedReportedOnlyOnSuccess() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        // Built only after the app's SDK start is done, with both migrations, under the SDK's
        // database file name.
        RjAdSdkDb.instance = Room.databaseBuilder(RuntimeEnvironment.getApplication(), RjAdSdkDb.class, "RjAdSdk.db")
                .addMigrations(RjAdSdkDb.migration12, RjAdSdkDb.migration23).build();
        // Reset so the counts waited for below come from this test only.
        EventReporter.eventCount = 0;

        // Invoke id "call-1", position 12, event type 7, as the checks below expect.
        EventReporter.INSTANCE.report("call-1", 12, 7, 1, "ad-1", 7, null);
        waitForCount(1);
        // only this test's events: an earlier test's late ad work may store its own
        List<AdEvent> unreported = own(onPool(() -> RjAdSdkDb.instance.adEventDao().getUnreported()));
        assertEquals(1, unreported.size());
        assertEquals(12, unreported.get(0).getAdPos());
        assertEquals(7, unreported.get(0).getEventType());
        // Taken as the base, since other pending events may also be in the counter.
        int pending = EventReporter.eventCount;

        Response<Object> failed = new Response<>();
        failed.code = 500;
        // A 500 answer must leave the event unreported.
        new ReportCallback(unreported).onSuccess(null, failed);
        assertFalse(own(onPool(() -> RjAdSdkDb.instance.adEventDao().getAll())).get(0).getReported());

        Response<Object> ok = new Response<>();
        ok.code = 200;
        new ReportCallback(unreported).onSuccess(null, ok);
        // A 200 answer marks the event reported and lowers the counter by one.
        waitForCount(pending - 1);
        assertTrue(own(onPool(() -> RjAdSdkDb.instance.adEventDao().getAll())).get(0).getReported());
        assertTrue(own(onPool(() -> RjAdSdkDb.instance.adEventDao().getUnreported())).isEmpty());
        assertEquals(pending - 1, EventReporter.eventCount);
    }

    private static List<AdEvent> own(List<AdEvent> events) {
        return events.stream().filter(e -> "call-1".equals(e.getInvokeUniqueId())).collect(java.util.stream.Collectors.toList());
    }

    private static <T> T onPool(java.util.concurrent.Callable<T> read) throws Exception {
        return ThreadPool2.EXECUTOR.submit(read).get(5, TimeUnit.SECONDS);
    }

    /** The pooled insert and update tasks change the pending counter when they are done. */
    private static void waitForCount(int count) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s. This wait asserts nothing; the checks after it
        // fail if the count never arrives.
        for (int i = 0; i < 100 && EventReporter.eventCount != count; i++) {
            Thread.sleep(50);
        }
    }
}
