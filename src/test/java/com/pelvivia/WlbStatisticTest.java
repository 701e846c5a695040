package com.pelvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.galdetix.env.CoreDataStore;
import com.pelvivia.internal.WorkerHandler;
import com.rj.stub.server.StubServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WlbStatisticTest {
    private StubServer server;

    @Test
    public void eventIsStoredWhileOnlineAndSentWithTheNextBatchToTheChosenServer() throws Exception {
        // CalendarApplication has run WlbStatistic.init, which registered the switcher project
        Application app = RuntimeEnvironment.getApplication();
        // Runs the work that init queued on the worker looper before the client is taken.
        shadowOf(WorkerHandler.getWorkerLooper()).idle();
        IWlbClient client = WlbStatistic.getAppClient(app);

        server = StubServer.start();
        // The server appends each batch it receives to this list, so later asserts see new
        // batches.
        List<String> batches = server.wlbBatches();

        // online: the placeholder host is never called, the event stays stored
        client.onEvent("open_almanac");
        client.onSdkLaunch();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();
        assertTrue(batches.isEmpty());

        // The environment value is host and port without a scheme, so the prefix is stripped.
        CoreDataStore.getInstance().updateEnv(WlbStatistic.SWITCH_PROJECT_NAME, server.baseUrl().substring("http://".length()));
        // sendNow sends the stored event together with this one in a single batch.
        client.newPropEvent("tap_lucky_day").pageName("home").sendNow();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();

        assertEquals(1, batches.size());
        JSONArray events = new JSONObject(batches.get(0)).getJSONArray("events");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            JSONObject data = events.getJSONObject(i).getJSONObject("data");
            ids.append(data.optString("actionID")).append(',');
        }
        // The stored event comes before the new one in the batch.
        assertTrue(ids.toString(), ids.toString().contains("open_almanac,tap_lucky_day,"));

        // what the server took is no longer stored
        client.onSdkLaunch();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();
        // Still one batch: nothing stored was left to send.
        assertEquals(1, batches.size());
    }

    @After
    public void tearDown() {
        CoreDataStore.getInstance().updateAllEnv("online");
        if (server != null) {
            server.stop();
        }
    }
}
