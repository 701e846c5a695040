package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rj.http.bean.Response;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.api.ApiServiceHolder;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.http.entity.weather.LocationCity;
import com.rj.stub.server.StubServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's HTTP client against the local server: encrypted form requests, parsed answers,
 * failure codes, cookies; the calls are the app's own (ApiList, through ApiServiceHolder).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StubServer server;
    private ApiList api;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        api = ApiServiceHolder.getApiService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answerIsDecryptedAndParsedAndFailureCodeIsNoSuccess() throws Exception {
        // The call takes a full URL. The local server answers by the c and m query parameters.
        Response<LocationCity> city = api.fetchLocationByIp(server.apiUrl() + "?c=Weather&m=Location").execute();
        assertTrue(ApiClient.isSuccess(city));
        assertEquals("101010100", city.getData().getCityId());

        // The server knows id 1 but not 999. The unknown id must come back as a failure code with
        // null data, not as an exception.
        Response<DreamEntity> unknown = api.fetchDreamDetailData("999", server.apiUrl() + "?c=DreamDetail&m=DreamDetail").execute();
        assertFalse(ApiClient.isSuccess(unknown));
        assertNull(unknown.getData());
        assertNotNull(api.fetchDreamDetailData("1", server.apiUrl() + "?c=DreamDetail&m=DreamDetail").execute().getData());
    }

    @Test
    public void enqueuedCallReportsAnUnreachableServerAsFailureOnTheMainThread() throws Exception {
        String url = server.apiUrl() + "?c=Weather&m=Location";
        // Stopping the server before enqueue makes the connection fail.
        server.stop();
        final Throwable[] failure = new Throwable[1];
        api.fetchLocationByIp(url).enqueue(new SimpleCallback<Response<LocationCity>>() {
            @Override
            public void onFailure(Call<Response<LocationCity>> call, Throwable throwable) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                failure[0] = throwable;
            }
        });
        // Callbacks are posted to the main looper, which runs only when idled. The loop polls at
        // most 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && failure[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof IOException);
        // tearDown stops the server again, so a running one is needed.
        server = StubServer.start();
    }

    @Test
    public void cookieSetByAnAnswerGoesWithTheNextRequest() throws Exception {
        String url = server.apiUrl() + "?c=Weather&m=Location";
        api.fetchLocationByIp(url).execute();
        // The first answer sets the session cookie.
        String session = server.issuedSession();
        api.fetchLocationByIp(url).execute();
        assertTrue(server.lastCookieHeader(), server.lastCookieHeader().contains(StubServer.SESSION_COOKIE + "=" + session));
        // An unchanged session shows the server accepted the cookie instead of issuing a new one.
        assertEquals(session, server.issuedSession());
    }
}
