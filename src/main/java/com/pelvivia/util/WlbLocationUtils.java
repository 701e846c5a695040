/*
 * Keeps one cached latitude/longitude pair that three paths can fill: a scan of each provider's
 * last known fix, an asynchronous single update from the network provider, and a pair passed in by
 * the caller. getLastLocation returns the cache once it is set. Otherwise it runs the provider
 * scan at most once per process and keeps the fix with the newest timestamp. requestLocationOnce
 * registers a listener that writes the cache when a fix arrives, and a static flag turns away new
 * requests while one is pending.
 */
package com.pelvivia.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelvivia.annotations.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 获取当前经纬度
 *
 */
public class WlbLocationUtils {

    private static final String TAG = "WlbLocationUtils";

    private static final String[] LOCATION_PERMISSIONS = new String[] {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
    };

    /**
     * Set by the first getLastLocation call that gets past the cache check. Later calls that find
     * the cache empty return null instead of scanning again.
     */
    private static final AtomicBoolean sNoRequestLocation = new AtomicBoolean(false);

    /**
     * True from a successful registration until the listener receives a fix, so it stays true as
     * long as no fix arrives.
     */
    private static boolean sLocating = false;

    /**
     * The cache shared by the scan, the listener and setLocation. Whichever writes last wins.
     */
    private static WlbLocation sLastLocation;

    /**
     * Copies only latitude and longitude, and a null location gives null.
     */
    private static WlbLocation createWlbLocation(Location location) {
        if (location == null)
            return null;

        WlbLocation coordinate = new WlbLocation();
        coordinate.setLatitude(location.getLatitude());
        coordinate.setLongitude(location.getLongitude());
        return coordinate;

    }

    /**
     * An empty listener, so the anonymous subclass in requestLocationOnce only needs to override
     * onLocationChanged.
     */
    private static class LocationListenerAdapter implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Sorts the passed list in place, newest first, and returns its head. For example, fixes timed
     * 100, 300 and 200 sort to 300, 200, 100, and the 300 fix is returned. A list rejected by
     * WlbCollectionUtils.isNotValid gives null.
     */
    private static Location findLastestLocation(List<Location> locationList) {
        if (WlbCollectionUtils.isNotValid(locationList))
            return null;

        // 降序排序
        if (locationList.size() > 1)
            Collections.sort(locationList, new Comparator<Location>() {
                public int compare(Location o1, Location o2) {
                    // The arguments are swapped to get descending order, and Long.compare avoids
                    // the overflow a subtraction could cause.
                    return Long.compare(o2.getTime(), o1.getTime());
                }
            });

        return locationList.get(0);
    }

    /**
     * 获取最近一次的位置，只在首次调用时从各 provider 读取
     *
     * @param context
     * @return
     */
    @Nullable
    public static WlbLocation getLastLocation(Context context) {
        if (context == null)
            return null;

        if (sLastLocation != null) {
            return sLastLocation;
        }

        WlbLogger.t(TAG).w("getLastLocation");

        // 重启后第一次获取
        if (sNoRequestLocation.getAndSet(true)) {
            // A second caller returns here even if the first scan found nothing, so the cache
            // stays empty until requestLocationOnce or setLocation fills it.
            return null;
        }

        // The flag is already set when this check runs, so a call without permission still uses up
        // the only scan.
        if (!WlbPermissionUtils.hasPermissions(context, LOCATION_PERMISSIONS)) {
            WlbLogger.t(TAG).w("has not granted permission for location");
            return null;
        }

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        Location curLocation = null;
        List<String> providerStrListAll = locationManager.getAllProviders();
        if (WlbCollectionUtils.isNotValid(providerStrListAll)) {
            WlbLogger.t(TAG).w("no valid provider");
            return null;
        }

        List<Location> locationList = new LinkedList<Location>();
        // Providers with no fix, or that throw, are skipped. A SecurityException is logged and any
        // other exception is dropped silently.
        for (String provider : providerStrListAll) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                locationList.add(location);
            } catch (SecurityException e) {
                WlbLogger.t(TAG).e("getCoordinate error width provider(%s): %s",
                        provider, e.getMessage());
            } catch (Exception ex) {
                // ignored
            }
        }

        // The newest fix wins no matter which provider produced it or how accurate it is.
        curLocation = findLastestLocation(locationList);
        if (curLocation == null) {
            return null;
        }

        sLastLocation = createWlbLocation(curLocation);
        return sLastLocation;
    }

    /**
     * 动态获取一次经纬度
     * 
     * @param context
     */
    public static void requestLocationOnce(final Context context) {
        // A request that is already pending makes this call a no-op.
        if (context == null || sLocating) {
            return;
        }

        WlbLogger.t(TAG).d("requestLocationOnce");
        if (!WlbPermissionUtils.hasPermissions(context, LOCATION_PERMISSIONS)) {
            WlbLogger.t(TAG).w("has not granted permission for location");
            return;
        }

        final LocationManager locManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locManager == null) {
            return;
        }

        LocationListenerAdapter locationListener = new LocationListenerAdapter() {
            @Override
            public void onLocationChanged(Location location) {
                WlbLogger.t(TAG).i("onLocationChanged");
                try {
                    // Overwrites any cached value, including one set by setLocation, and then the
                    // listener unregisters itself.
                    sLastLocation = createWlbLocation(location);
                    locManager.removeUpdates(this);
                } catch (Throwable t) {
                    // no care
                }
                // Cleared even when removeUpdates threw, so a later request is not blocked.
                sLocating = false;
            }
        };
        try {
            // 仅需拿到一次
            locManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            // Set only after registration succeeded. Both catch branches below leave the flag
            // false, so the caller can retry.
            sLocating = true;
        } catch (SecurityException se) {
            sLocating = false;
            WlbLogger.t(TAG).e("requestLocationOnce no permission");
        } catch (Exception e) {
            sLocating = false;
            WlbLogger.t(TAG).e("requestLocationOnce error : %s", e.getMessage());
        }
    }

    /**
     * 外部传入经纬度
     * 
     */
    public static void setLocation(double lat, double lon) {
        // Zero on either axis is rejected along with out-of-range values. For example, lat 0 or
        // lat 91 leaves the cache unchanged, while lat 31.2 with lon 121.5 is stored.
        if (Math.abs(lat) == 0 || Math.abs(lat) > 90)
            return;
        if (Math.abs(lon) == 0 || Math.abs(lon) > 180)
            return;
        WlbLocation coordinate = new WlbLocation();
        coordinate.setLatitude(lat);
        coordinate.setLongitude(lon);
        sLastLocation = coordinate;
    }

    /**
     * A mutable holder whose fields start at 0, 0.
     */
    public static class WlbLocation {

        private double mLatitude = 0;

        private double mLongitude = 0;

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public void setLatitude(double latitude) {
            mLatitude = latitude;
        }

        public void setLongitude(double longitude) {
            mLongitude = longitude;
        }
    }
}
