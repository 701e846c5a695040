package com.pelvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.galdetix.env.CoreDataStore;
import com.pelvivia.internal.WorkerHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WlbStatisticTest {
    private HttpServer server;

    @Test
    public void eventIsStoredWhileOnlineAndSentWithTheNextBatchToTheChosenServer() throws Exception {
        // CalendarApplication has run WlbStatistic.init, which registered the switcher project
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();
        IWlbClient client = WlbStatistic.getAppClient(app);

        List<String> batches = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wlb/v1/send", exchange -> {
            batches.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] ok = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();

        // online: the placeholder host is never called, the event stays stored
        client.onEvent("open_almanac");
        client.onSdkLaunch();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();
        assertTrue(batches.isEmpty());

        CoreDataStore.getInstance().updateEnv(WlbStatistic.SWITCH_PROJECT_NAME, "127.0.0.1:" + server.getAddress().getPort());
        client.newPropEvent("tap_lucky_day").pageName("home").sendNow();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();

        assertEquals(1, batches.size());
        JSONArray events = new JSONObject(batches.get(0)).getJSONArray("events");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            JSONObject data = events.getJSONObject(i).getJSONObject("data");
            ids.append(data.optString("actionID")).append(',');
        }
        assertTrue(ids.toString(), ids.toString().contains("open_almanac,tap_lucky_day,"));

        // what the server took is no longer stored
        client.onSdkLaunch();
        shadowOf(WorkerHandler.getWorkerLooper()).idle();
        assertEquals(1, batches.size());
    }

    @After
    public void tearDown() {
        CoreDataStore.getInstance().updateAllEnv("online");
        if (server != null) {
            server.stop(0);
        }
    }
}
