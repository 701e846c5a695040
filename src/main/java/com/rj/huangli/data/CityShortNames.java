/*
 * Maps a city id to its short Chinese name so that long city names can be shown shorter. The
 * id-to-city table is filled from DiskInfoCache, or on first use from a bundled raw resource that
 * is then written to that cache. getShortCityName never waits for this load. When the table is
 * empty it starts one background load and returns the full name. Once the table is filled it
 * broadcasts a refresh action so views can ask again.
 */
package com.rj.huangli.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rj.huangli.R;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.cache.DiskInfoCache;
import com.rj.huangli.utils.FileUtils;
import com.rj.huangli.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityShortNames {
    public static final String SHORT_CITY_KEY = "short_city_zh" ;

    private static HashMap<String, CommonCity> cityById = new HashMap<>();
    /**
     * Read and written under the class lock; it stops concurrent lookups from starting more than
     * one background load.
     */
    private static boolean loading;

    public static void loadCities(Context context) {
        String data = DiskInfoCache.get(context, SHORT_CITY_KEY);
        if (TextUtils.isEmpty(data)) {
            data = FileUtils.readRawResource(context, R.raw.city);
            DiskInfoCache.put(context, SHORT_CITY_KEY, data);
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    if (json != null) {
                        CommonCity city = CommonCity.parse(json);
                        if (city != null) {
                            // A later entry with the same city id replaces the earlier one.
                            synchronized (CityShortNames.class) {
                                cityById.put(city.getCityId(), city);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getShortCityName(final Context context, String cityZh, String cityId) {
        if (TextUtils.isEmpty(cityZh)) {
            return "";
        }
        // Example: a name of five characters or fewer, or a name with no id, is returned as is
        // without a table lookup.
        if (cityZh.length() <= 5 || TextUtils.isEmpty(cityId)) {
            return cityZh;
        }
        CommonCity city;
        synchronized (CityShortNames.class) {
            if (cityById == null || cityById.size() == 0) {
                // 城市表尚未加载：后台加载后通知刷新城市名
                if (!loading) {
                    loading = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (context != null) {
                                    loadCities(context);
                                    Intent intent = new Intent("com.runji.calendar.action.refresh_city_name");
                                    context.sendBroadcast(intent);
                                }
                            } finally {
                                // Reset in finally so that if loading throws, a later call can
                                // start another attempt.
                                synchronized (CityShortNames.class) {
                                    loading = false;
                                }
                            }
                        }
                    }).start();
                }
                return cityZh;
            }
            city = cityById.get(cityId);
        }
        // Falls back to the full name when the id is not in the table or its short name is empty.
        if (city != null && !TextUtils.isEmpty(city.getCityZhShort())) {
            return city.getCityZhShort();
        }
        return cityZh;
    }
}
