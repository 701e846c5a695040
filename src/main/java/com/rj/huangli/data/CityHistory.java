/*
 * Keeps a most-recent-first list of up to 15 searched cities in one static list shared by all
 * callers, and stores it on disk as a JSON array string in DiskInfoCache. Reads fill the list from
 * disk only when it is empty and clean. addHistory and removeHistory edit it in memory and set the
 * dirty flag, and nothing reaches disk until saveHistory runs. The flag keeps a list emptied in
 * memory from being refilled with the older disk copy. Loading and saving lock on one string,
 * while in-memory edits take no lock.
 */
package com.rj.huangli.data;

import android.content.Context;
import android.text.TextUtils;

import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.cache.DiskInfoCache;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityHistory {

    private static final String LOCK_KEY = "search_history_lock" ;
    private static final String HISTORY_KEY = "lru_search_history_data_key" ;
    private static final int MAX_HISTORY_SIZE = 15 ;

    private static List<CommonCity> history = new ArrayList<>() ;
    /**
     * True from the first add or remove until a successful saveHistory; while set, the in-memory
     * list counts as current and is not reloaded from disk.
     */
    private static boolean dirty = false ;

    /**
     * An in-memory list that is not empty or has unsaved changes is returned as is, and only a
     * clean empty one is reloaded.
     * Callers get the live list, which add and remove change in place.
     */
    public static List<CommonCity> getHistory(Context context) {
        if (history == null) {
            history = new ArrayList<>() ;
        }
        if (history.size() > 0 || dirty) {
            return history ;
        }
        String data = DiskInfoCache.get(context, HISTORY_KEY);
        if (TextUtils.isEmpty(data)) {
            return history ;
        }

        // Clearing first means a JSONException part-way leaves only the cities parsed before it;
        // entries for which CommonCity.parse returns null are skipped.
        synchronized (LOCK_KEY) {
            try {
                history.clear();
                JSONArray array = new JSONArray(data);
                int count = array.length();
                for (int i = 0 ; i < count ; i++) {
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    CommonCity city = CommonCity.parse(json);
                    if (city != null) {
                        history.add(city);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return history ;
        }
    }

    /**
     * Replaces the in-memory list with the disk copy whatever the dirty flag says, so calling it
     * after unsaved edits discards them; an empty or missing disk value leaves the list untouched.
     */
    public static void loadHistory(Context context) {
        String data = DiskInfoCache.get(context, HISTORY_KEY);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (history == null) {
            history = new ArrayList<>() ;
        }
        synchronized (LOCK_KEY) {
            try {
                history.clear();
                JSONArray array = new JSONArray(data);
                int count = array.length();
                for (int i = 0 ; i < count ; i++) {
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    CommonCity city = CommonCity.parse(json);
                    if (city != null) {
                        history.add(city);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveHistory(Context context) {
        // The unlocked check skips the lock when there is nothing to save; it is repeated inside
        // the lock because another thread may have saved in between.
        if (!dirty) {
            return;
        }
        synchronized (LOCK_KEY) {
            if (!dirty) {
                return;
            }
            if (history == null) {
                history = new ArrayList<>() ;
            }

            try {
                JSONArray array = new JSONArray();
                for (CommonCity city : history) {
                    JSONObject json = city.toJSONObject();
                    if (json != null) {
                        array.put(json);
                    }
                }
                String data = array.toString();
                DiskInfoCache.put(context, HISTORY_KEY, data);
                // Cleared only after the write, so if serializing or writing throws, the list
                // stays dirty and the next call tries again.
                dirty = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addHistory(Context context, CommonCity city) {
        if (context == null || city == null) {
            return;
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        if (history.size() <= 0 && !dirty) {
            loadHistory(context);
        }
        // Any existing entry for the same city is removed first, so adding it again moves it to
        // the front instead of duplicating it.
        CalendarUtil.removeFromList(history, city, true);
        history.add(0, city);

        // Example: with 15 entries, adding a new city makes 16, and the oldest one at the tail is
        // dropped.
        while (history.size() > MAX_HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        dirty = true;
    }

    public static void removeHistory(Context context, String cityZh) {
        if (context == null || TextUtils.isEmpty(cityZh)) {
            return;
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        if (history.size() <= 0 && !dirty) {
            loadHistory(context);
        }
        for (int i = 0 ; i < history.size() ; i++) {
            if (cityZh.equals(history.get(i).getCityZh())) {
                history.remove(i);
                break;
            }
        }

        // Set even when no entry matched cityZh; only the first matching entry is removed.
        dirty = true;
    }
}
