/*
 * Keeps a most-recent-first list of up to 10 looked-up dream entries in one static list, stored on
 * disk as a JSON array string in DiskInfoCache. Reads and edits fill the list from disk whenever
 * it is empty. addHistory, removeHistory and clearHistory change it in memory and set the dirty
 * flag, and saveHistory writes only while that flag is set. Loading does not check the flag, so a
 * list emptied by removing its last entry is refilled from the disk copy on the next read or edit
 * until a save happens. clearHistory saves at once, so its empty list reaches disk.
 */
package com.rj.huangli.data;

import android.content.Context;
import android.text.TextUtils;

import com.rj.huangli.cache.DiskInfoCache;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DreamHistory {

    private static final String LOCK_KEY = "search_dream_history_lock" ;
    private static final String HISTORY_KEY = "lru_search_dream_history_data_key" ;
    private static final int MAX_HISTORY_SIZE = 10 ;

    private static List<DreamEntity> history = new ArrayList<>() ;
    private static boolean dirty = false ;

    public static List<DreamEntity> getHistory(Context context) {
        if (history == null) {
            history = new ArrayList<>() ;
        }
        // An empty list is reloaded even when it holds unsaved changes.
        if (history.size() > 0) {
            return history ;
        }
        String data = DiskInfoCache.get(context, HISTORY_KEY);
        if (TextUtils.isEmpty(data)) {
            return history ;
        }

        // Clearing first means a JSONException part-way leaves only the entries parsed before it;
        // entries for which DreamEntity's parse returns null are skipped.
        synchronized (LOCK_KEY) {
            try {
                history.clear();
                JSONArray array = new JSONArray(data);
                int count = array.length();
                for (int i = 0 ; i < count ; i++) {
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    DreamEntity city = DreamEntity.Companion.parse(json);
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
     * Overwrites the in-memory list, including unsaved edits; an empty or missing disk value
     * leaves it unchanged.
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
                    DreamEntity city = DreamEntity.Companion.parse(json);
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
        if (!dirty) {
            return;
        }
        synchronized (LOCK_KEY) {
            // Checked again under the lock because another thread may have saved after the
            // unlocked check.
            if (!dirty) {
                return;
            }
            if (history == null) {
                history = new ArrayList<>() ;
            }

            try {
                JSONArray array = new JSONArray();
                for (DreamEntity city : history) {
                    // Each entry is written through toJSONObjectWithoutContent; entries that give
                    // null are left out of the saved array.
                    JSONObject json = city.toJSONObjectWithoutContent();
                    if (json != null) {
                        array.put(json);
                    }
                }
                String data = array.toString();
                DiskInfoCache.put(context, HISTORY_KEY, data);
                // Cleared only after the write succeeds, so a failed save is tried again on the
                // next call.
                dirty = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addHistory(Context context, DreamEntity city) {
        if (context == null || city == null) {
            return;
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        if (history.size() <= 0) {
            loadHistory(context);
        }
        // Removes any existing entry for the same dream first, so adding it again moves it to the
        // front; past 10 entries, the oldest is trimmed from the tail.
        CalendarUtil.removeFromList(history, city, true);
        history.add(0, city);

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
        if (history.size() <= 0) {
            loadHistory(context);
        }
        for (int i = 0 ; i < history.size() ; i++) {
            // Compares cityZh with each entry's name; only the first match is removed, and the
            // list is marked dirty either way.
            if (cityZh.equals(history.get(i).getName())) {
                history.remove(i);
                break;
            }
        }

        dirty = true;
    }

    public static void clearHistory(Context context) {
        if (context == null) {
            return;
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        if (history.size() <= 0) {
            loadHistory(context);
        }
        history.clear();
        dirty = true;

        // Saved at once so the cleared list reaches disk instead of being refilled by the next
        // empty-list load.
        saveHistory(context);
    }
}
