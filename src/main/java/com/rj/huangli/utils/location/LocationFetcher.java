/*
 * Resolves the user's city after a location-permission check by running a single high-accuracy
 * AMap fix and matching its province, city and district through CityMatcher. It falls back to an
 * IP lookup through the app's API when permission is denied, starting the fix throws, the fix
 * fails, or no stored city matches. The IP lookup takes the returned city id and reads the city
 * from the local database. The isCancelled flag is read by both the AMap and HTTP callbacks, so
 * cancel() suppresses later fallbacks and most listener calls; start() and resume() clear it. The
 * AMap client is built in the constructor, destroyed after a failed or unmatched fix, and rebuilt
 * by startLocation when needed.
 */
package com.rj.huangli.utils.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.app.http.Call;
import com.app.http.Callback;
import com.rj.http.bean.Response;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.api.ApiServiceHolder;
import com.rj.huangli.http.entity.weather.LocationCity;
import com.rj.huangli.permission.PermissionHelper;
import com.rj.huangli.utils.NetworkUtils;
import com.rj.util.analytics.EventTracker;

/**
 * 定位获取器
 * 封装高德定位SDK，处理GPS定位和IP定位降级
 */
public class LocationFetcher {

    private final Context context;
    private final LocationListener listener;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set by cancel and cleared by start and resume; each callback checks it before reporting or
     * falling back.
     */
    private boolean isCancelled;

    public LocationFetcher(Context context, LocationListener listener) {
        // Holding the application context keeps a short-lived screen context from being retained
        // by the location client.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.isCancelled = false;
        initClient();
    }

    private void initClient() {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per start, taking the most recent result, with a 15000 ms network timeout.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setHttpTimeOut(15000);
        locationClient.setLocationOption(locationOption);
    }

    private void startLocation() {
        if(isCancelled) return;
        try {
            // releaseClient sets the client to null, so a later resume rebuilds it here.
            if (locationClient == null) {
                initClient();
            }
            locationClient.startLocation();
        } catch (Exception e) {
            // If starting the fix throws, the IP lookup replaces it while the fetcher is still
            // active.
            if (!isCancelled) fallbackToIpLocation();
            else if (listener != null) listener.onLocationFailed();
        }
    }

    /**
     * GPS定位回调
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result or any non-zero error code counts as a failed fix.
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                if (!isCancelled) fallbackToIpLocation();
                releaseClient();
                return;
            }

            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            String province = aMapLocation.getProvince();
            CommonCity matchedCity = CityMatcher.matchCity(context, province, city, district);

            // Coordinates are recorded whether or not a city matched.
            EventTracker.recordLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            // The success path returns before releaseClient, so the client stays alive.
            if(matchedCity != null && !isCancelled && listener != null) {
                listener.onLocationSuccess(matchedCity);
                return;
            } else {
                if (!isCancelled) fallbackToIpLocation();
            }

            releaseClient();
        }
    };


    /**
     * IP定位降级方案
     */
    private void fallbackToIpLocation() {
        if(isCancelled) return;

        // With no network the IP lookup cannot run, so failure is reported immediately.
        if(!NetworkUtils.isNetworkAvailable()) {
            if(listener != null) listener.onLocationFailed();

            return;
        }


        EventTracker.recordLocationRequest();

        // The request URL is the current API base URL with a fixed weather-location query
        // appended.
        ApiServiceHolder.getApiService().fetchLocationByIp(ApiList.Companion.getCurrentApiUrl() + "?c=Weather&m=Location").enqueue(new Callback<Response<LocationCity>>() {
            @Override
            public void onResponse(Call<Response<LocationCity>> call, Response<LocationCity> response) {
                boolean success = false;

                // Success needs a non-empty city id that also exists in the local database; any
                // other case reports failure below.
                if(response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getCityId())) {
                    CommonCity city = CityDatabase.findCityByIdAndType(response.getData().getCityId(), null, false);
                    if(city != null) {
                        success = true;
                        if(!isCancelled && listener != null) {
                            listener.onLocationSuccess(city);
                        }
                    }
                }
                if(!success && !isCancelled && listener != null) {
                    listener.onLocationFailed();
                }
            }

            @Override
            public void onFailure(Call<Response<LocationCity>> call, Throwable t) {
                if(!isCancelled && listener != null) {
                    listener.onLocationFailed();
                }
            }
        });
    }


    private void releaseClient() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    /**
     * Only stops the client, without destroying it, so resume can start it again.
     */
    public void cancel() {
        isCancelled = true;
        //防止已发起定位请求，但未返回onLocationChanged
        if(locationClient != null) locationClient.stopLocation();
    }


    public void resume() {
        isCancelled = false;
        startLocation();
    }


    public void start(Context context) {
        isCancelled = false;
        PermissionHelper.INSTANCE.checkLocationPermissions(context, new IPermissionCheckCallback() {
            @Override
            public void onCheckResult(String[] allGranted, String[] denied) {
                // The GPS path runs only when at least one permission is granted and none is
                // denied; otherwise the IP lookup is used.
                if (allGranted != null && allGranted.length > 0 && (denied == null || denied.length <= 0)) {
                    resume();
                } else {
                    fallbackToIpLocation();
                }
            }
        });
    }
}
