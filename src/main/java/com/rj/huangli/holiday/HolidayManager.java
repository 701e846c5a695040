/*
 * Answers whether a given day is a day off, a working day or neither. The answer comes from
 * holiday rows kept in the app database and mirrored into a static in-memory cache. loadHolidays
 * fills the cache from the database, or first imports the bundled raw JSON resource when the table
 * is empty. updateHolidays replaces rows year by year from versioned data, stores the version and
 * rebuilds the cache. getHolidayStatus reads only the cache, so it returns STATUS_NONE until one
 * of the loaders has run.
 */
package com.rj.huangli.holiday;

import android.text.TextUtils;
import android.util.SparseArray;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.database.CalendarDatabase;
import com.rj.huangli.database.entity.HolidayEntity;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.http.entity.tab.CalendarTabEntity;
import com.rj.huangli.prefs.DataVersionPrefs;
import com.rj.huangli.utils.FileUtils;
import com.rj.huangli.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节假日数据管理类
 */
public class HolidayManager {

    /**
     * Returned when the day has no data or a stored status other than 0 or 1.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_OFF = 0;
    public static final int STATUS_WORK = 1;

    /**
     * Keyed by year, each value mapping yyyyMMdd keys to stored status codes; empty until a load
     * or update runs.
     */
    private static SparseArray<HashMap<String, Integer>> yearCache = new SparseArray<>();

    /**
     * Uses database rows when any exist; only an empty table triggers the raw import. The JSON is
     * read as an array of objects with year and data, each data item having month, date and
     * status. Each year with data has its rows deleted before new ones are inserted, and the cache
     * is rebuilt once after all years. An exception stops the import at that point and is only
     * printed.
     */
    public static void loadHolidays() {
        try {
            CalendarDatabase db = CalendarDatabase.Companion.getInstance();
            List<HolidayEntity> holidayEntities = db.getHolidayDao().queryAll();
            if (holidayEntities != null && holidayEntities.size() > 0) {
                buildCache(holidayEntities);
                return;
            }
            String holidayJson = FileUtils.readRawResource(CalendarApplication.getInstance(), R.raw.holiday);
            if (TextUtils.isEmpty(holidayJson)) {
                return;
            }
            JSONArray jsonArray = new JSONArray(holidayJson);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonUtils.optJsonObjectAt(jsonArray, i);
                    if (jsonObject != null) {
                        int year = JsonUtils.optInt(jsonObject, "year");
                        if (year <= 0) continue;
                        JSONArray data = JsonUtils.optJsonArray(jsonObject, "data");
                        if (data != null && data.length() > 0) {
                            deleteHolidaysByYear(year);
                            saveYearFromJson(year, data);
                        }
                    }
                }
                refreshCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read under the same key that updateHolidays writes.
     */
    public static int getDataVer() {
        return DataVersionPrefs.INSTANCE.getTableVersion("key_holiday_data_ver");
    }

    private static void deleteHolidaysByYear(int year) {
        try {
            CalendarDatabase db = CalendarDatabase.Companion.getInstance();
            db.getHolidayDao().deleteByYear(year);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteAllHolidays() {
        try {
            CalendarDatabase db = CalendarDatabase.Companion.getInstance();
            db.getHolidayDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one entity per JSON item and inserts them in one call; nothing is stored for a
     * non-positive year or an empty array. Months are stored as given, and getHolidayStatus looks
     * them up as 1-based.
     */
    private static void saveYearFromJson(int year, JSONArray array) {
        if (year <= 0 || array == null || array.length() <= 0) return;
        try {
            List<HolidayEntity> entities = new ArrayList<>();
            for (int j = 0; j < array.length(); j++) {
                JSONObject item = JsonUtils.optJsonObjectAt(array, j);
                if (item != null) {
                    int month = JsonUtils.optInt(item, "month");
                    int day = JsonUtils.optInt(item, "date");
                    int status = JsonUtils.optInt(item, "status");
                    entities.add(new HolidayEntity(0, year, month, day, status));
                }
            }
            CalendarDatabase db = CalendarDatabase.Companion.getInstance();
            db.getHolidayDao().insert(entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is not null-checked here; updateHolidays checks it before calling.
     */
    private static void saveYearItems(int year, List<CalendarTabEntity.CardCalendar.Holiday.Item> items) {
        try {
            List<HolidayEntity> entities = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                entities.add(new HolidayEntity(0, year, items.get(j).getMonth(),
                        items.get(j).getDay(), items.get(j).getStatus()));
            }
            CalendarDatabase db = CalendarDatabase.Companion.getInstance();
            db.getHolidayDao().insert(entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the application instance or the argument is null. Non-empty data
     * replaces each listed year that has a positive number and non-empty items, and other years
     * keep their rows. Null or empty data wipes the table and the cache. In both cases the version
     * is saved and true is returned, even if a database step failed, because the helpers only
     * print their exceptions.
     */
    public static boolean updateHolidays(VerData<List<CalendarTabEntity.CardCalendar.Holiday>> holidays) {
        if (CalendarApplication.getInstance() == null || holidays == null) return false;
        List<CalendarTabEntity.CardCalendar.Holiday> datas = holidays.getData();
        if (datas != null && !datas.isEmpty()) {
            for (CalendarTabEntity.CardCalendar.Holiday holiday : datas) {
                int year = holiday.getYear();
                if (year <= 0) continue;
                List<CalendarTabEntity.CardCalendar.Holiday.Item> items = holiday.getItems();
                if (items != null && items.size() > 0) {
                    // Delete then insert so a year's rows are replaced rather than duplicated;
                    // each helper catches its own errors, so the insert still runs after a failed
                    // delete.
                    deleteHolidaysByYear(year);
                    saveYearItems(year, items);
                }
            }
            DataVersionPrefs.INSTANCE.saveTableVersion(
                    "key_holiday_data_ver", holidays.getVer());
            refreshCache();
            return true;
        } else {
            deleteAllHolidays();
            DataVersionPrefs.INSTANCE.saveTableVersion(
                    "key_holiday_data_ver", holidays.getVer());
            yearCache.clear();
            return true;
        }
    }

    /**
     * Static synchronized, so concurrent calls to this method run one at a time; clears the cache
     * and reloads every row from the database.
     */
    private static synchronized void refreshCache() {
        if (yearCache.size() > 0) {
            yearCache.clear();
        }
        try {
            CalendarDatabase db = CalendarDatabase.Companion.getInstance();
            buildCache(db.getHolidayDao().queryAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each row under a key built from its stored year, month and day. Example: year 2024,
     * month 10, day 1 gives 20241001. A year is registered in yearCache whenever it differs from
     * the previous row's year. A later row with the same key overwrites the earlier status.
     */
    private static void buildCache(List<HolidayEntity> holidayList) {
        if (holidayList == null || holidayList.isEmpty())
            return;
        // 所有年份共用同一个 map，键中已包含年份
        HashMap<String, Integer> map = new HashMap<>();
        int currentYear = -1;
        for (int i = 0; i < holidayList.size(); i++) {
            HolidayEntity bean = holidayList.get(i);
            if (bean == null)
                continue;
            int year = bean.getYear();
            int month = bean.getMonth();
            int day = bean.getDay();
            int status = bean.getStatus();
            String key = String.format("%04d%02d%02d", year, month, day);
            map.put(key, status);
            if (currentYear != year) {
                yearCache.put(year, map);
                currentYear = year;
            }
        }
    }

    /**
     * SparseArray.get returns null for a year with no entry, which callers treat as no data.
     */
    private static HashMap<String, Integer> getYearCache(int year) {
        try {
            return yearCache.get(year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calendar.MONTH is 0-based, so one is added to match stored months. Example: MONTH 9, day 1
     * in 2024 looks up 20241001. A stored 0 gives STATUS_OFF, 1 gives STATUS_WORK, and any other
     * value or no entry gives STATUS_NONE.
     */
    public static int getHolidayStatus(Calendar cal) {
        if (cal == null) return STATUS_NONE;
        int year = cal.get(Calendar.YEAR);
        HashMap<String, Integer> map = getYearCache(year);
        if (map != null) {
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            String key = String.format(Locale.getDefault(), "%04d%02d%02d", year, month + 1, day);
            Integer status = map.get(key);
            if (status == null) {
                return STATUS_NONE;
            }
            if (status == 0) {
                return STATUS_OFF;
            } else if (status == 1) {
                return STATUS_WORK;
            }
        }
        return STATUS_NONE;
    }
}
