package com.rj.huangli.utils.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.http.api.ApiList;
import com.rj.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the location permission the fix of the location stand-in (广东省 广州市 番禺区)
 * is matched to the city database; without it the city comes from the server's IP location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    private StubServer server;
    /**
     * Holds the city id, or "failed". JUnit makes a new instance for each test, so each test
     * starts with null.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The fetcher's server calls go to the server started for this test.
        ApiList.Companion.setCurrentApiUrl(server.apiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 40 times 50 ms apart, about 2 s, idling the main looper. Returns null if neither
     * callback ran.
     */
    private String locate() throws InterruptedException {
        CalendarApplication app = CalendarApplication.getInstance();
        new LocationFetcher(app, new LocationListener() {
            @Override
            public void onLocationSuccess(CommonCity city) {
                result[0] = city.getCityId();
            }

            @Override
            public void onLocationFailed() {
                result[0] = "failed";
            }
        }).start(app);
        for (int i = 0; i < 40 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void grantedLocationIsMatchedToTheDistrict() throws Exception {
        CalendarApplication app = CalendarApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the permission SDK confirms a grant by a cached fix of the passive provider
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, new Location(LocationManager.PASSIVE_PROVIDER));
        // The fix matched to its district in the city database gives this id.
        assertEquals("101280102", locate());
    }

    @Test
    public void withoutThePermissionTheServerLocatesByAddress() throws Exception {
        // No permission is granted here, so the city comes from the server's IP location.
        assertEquals("101010100", locate());
    }
}
