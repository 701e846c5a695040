/*
 * Seeds three SQLite tables from bundled raw JSON resources, refreshes them, and reads single rows
 * back: daily yi/ji text keyed by jx and gz, hourly yi/ji text keyed by sc and gz, and a key/value
 * table. Each import runs only when its table is empty. For the hour and key/value tables, a
 * nonzero stored data version makes the import re-apply the bundled resource instead. Each write
 * batch runs in one transaction that is marked successful only after its loop finishes, and
 * DatabaseManager.endTransactionSafely ends it in finally. Versions live in DataVersionPrefs under
 * per-table keys. The query methods return null when the database, the row or the read is
 * unavailable.
 */
package com.rj.huangli.almanac;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.database.HuangliDatabaseHelper;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.prefs.DataVersionPrefs;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.FileUtils;
import com.rj.huangli.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用万年历数据导入和查询
 */
public class AlmanacDataLoader {

    private static final int DEFAULT_DAY_FLAG  = 0;
    /**
     * Passed as the version to save after a hour or key/value refresh, so the stored version
     * becomes 0 and a later hasDataVer check compares it against zero.
     */
    private static final int DEFAULT_HOUR_FLAG = 0;

    /**
     * One-time seed of the huangli table: if any row already exists it returns without reading the
     * resource, so rows are never duplicated by repeated calls.
     */
    public static void importDayData(Context context, SQLiteDatabase db) {
        if (HuangliDatabaseHelper.countRows(db, "huangli") > 0) {
            return;
        }

        String result = FileUtils.readRawResource(context, R.raw.huangli);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            db.beginTransaction();
            JSONObject json = new JSONObject(result.trim());

            // Walks every possible key, 12 jx values by 60 gz values, which is 720 lookups. Keys
            // absent from the JSON are silently skipped here.
            for (int jx = 0; jx < 12; jx++) {
                for (int gz = 0; gz < 60; gz++) {
                    // Both numbers are zero-padded to two digits: jx=3, gz=45 gives key "0345",
                    // and jx=11, gz=7 gives "1107".
                    String key = String.format("%02d%02d", jx, gz);
                    JSONObject value = JsonUtils.optJsonObject(json, key);
                    if (value != null) {
                        String yi = JsonUtils.optString(value, "Y");
                        String ji = JsonUtils.optString(value, "J");
                        ContentValues values = new ContentValues();
                        values.put("jx", jx);
                        values.put("gz", gz);
                        values.put("ji", ji);
                        values.put("yi", yi);
                        db.insert("huangli", null, values);
                    }
                }
            }

            // Reached only if parsing and every insert finished without throwing. Otherwise
            // finally ends the transaction unmarked and all inserts of this call are rolled back.
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            DatabaseManager.endTransactionSafely(db);
        }
    }

    /**
     * If huanglihour already has rows, it re-applies the bundled hour data over them only when a
     * nonzero hour version is stored, then returns. An empty table is filled from the resource
     * instead.
     */
    public static void importHourData(Context context, SQLiteDatabase db) {
        boolean hasDataVer = DataVersionPrefs.INSTANCE.getTableVersion("key_huangli_hour_data_ver") != 0;

        if (HuangliDatabaseHelper.countRows(db, "huanglihour") > 0) {
            if (hasDataVer) {
                updateHourData(context, db, DEFAULT_HOUR_FLAG);
            }
            return;
        }

        String result = FileUtils.readRawResource(context, R.raw.huanglihours);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            db.beginTransaction();
            JSONObject json = new JSONObject(result.trim());

            for (int sc = 0; sc < 12; sc++) {
                for (int gz = 0; gz < 60; gz++) {
                    // Same "%02d%02d" key scheme as the daily table, with sc in place of jx; for
                    // example sc=0, gz=12 gives "0012".
                    String key = String.format("%02d%02d", sc, gz);
                    JSONObject value = JsonUtils.optJsonObject(json, key);
                    if (value == null) {
                        continue;
                    }

                    String yi = JsonUtils.optString(value, "Y");
                    String ji = JsonUtils.optString(value, "J");
                    ContentValues values = new ContentValues();
                    values.put("sc", sc);
                    values.put("gz", gz);
                    values.put("ji", ji);
                    values.put("yi", yi);
                    db.insert("huanglihour", null, values);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            DatabaseManager.endTransactionSafely(db);
        }
    }

    /**
     * Same seeding pattern as importHourData, but for the key/value table and its own version key.
     */
    public static void importTransData(Context context, SQLiteDatabase db) {
        boolean hasDataVer = DataVersionPrefs.INSTANCE.getTableVersion("key_huangli_trans_data_ver") != 0;

        if (HuangliDatabaseHelper.countRows(db, "huanglitrans") > 0) {
            if (hasDataVer) {
                updateTransData(context, db, DEFAULT_HOUR_FLAG);
            }
            return;
        }

        String result = FileUtils.readRawResource(context, R.raw.huanglitrans);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            db.beginTransaction();
            // This resource is a JSON array of objects with "key" and "value" fields, not an
            // object keyed by padded numbers like the day and hour resources.
            JSONArray json = new JSONArray(result.trim());

            for (int i = 0, len = json.length(); i < len; i++) {
                JSONObject value = JsonUtils.optJsonObjectAt(json, i);
                if (value != null) {
                    String key = JsonUtils.optString(value, "key");
                    String val = JsonUtils.optString(value, "value");
                    ContentValues values = new ContentValues();
                    values.put("key", key);
                    values.put("value", val);
                    db.insert("huanglitrans", null, values);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            DatabaseManager.endTransactionSafely(db);
        }
    }

    public static int getDataVersion() {
        // Returns the version stored by updateDayData after a successful remote update.
        return DataVersionPrefs.INSTANCE.getTableVersion("key_huangli_data_ver");
    }

    /**
     * 更新每日宜忌数据
     *
     * @param verData remote
     */
    public static boolean updateDayData(VerData<JsonObject> verData) {
        // Writes remote daily yi/ji over existing huangli rows. It returns false for a null
        // payload, no writable database, or any of the 720 keys missing.
        if (verData == null) {
            return false;
        }
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(CalendarApplication.getInstance());
        if (db == null) {
            return false;
        }

        try {
            db.beginTransaction();
            // The Gson payload is re-parsed through its string form into org.json so the same
            // JsonUtils helpers used by the imports apply.
            JSONObject json = new JSONObject(verData.getData().toString());

            for (int jx = 0; jx < 12; jx++) {
                for (int gz = 0; gz < 60; gz++) {
                    String key = String.format("%02d%02d", jx, gz);
                    JSONObject value = JsonUtils.optJsonObject(json, key);
                    if (value == null) {
                        // This return runs the finally block before setTransactionSuccessful, so
                        // updates already applied in this call are rolled back and the version is
                        // not saved.
                        return false;
                    }

                    String yi = JsonUtils.optString(value, "Y");
                    String ji = JsonUtils.optString(value, "J");
                    ContentValues values = new ContentValues();
                    values.put("ji", ji);
                    values.put("yi", yi);
                    // Only rows that already exist are changed; a jx/gz pair with no seeded row
                    // gets no new row.
                    db.update("huangli", values,
                            "jx=? AND gz=?",
                            new String[]{String.valueOf(jx), String.valueOf(gz)});
                }
            }

            db.setTransactionSuccessful();
            // The version is saved only on the path where the whole loop succeeded; an exception
            // earlier in the try skips it.
            DataVersionPrefs.INSTANCE.saveTableVersion("key_huangli_data_ver", verData.getVer());
        } catch (Exception ignored) {
        } finally {
            DatabaseManager.endTransactionSafely(db);
        }

        return true;
    }

    /**
     * Overwrites yi/ji of existing huanglihour rows from the bundled resource and then stores flag
     * as the hour version. Unlike updateDayData, a missing key is skipped rather than aborting.
     */
    private static void updateHourData(Context context, SQLiteDatabase db, int flag) {
        if (context == null || db == null) {
            return;
        }

        String result = FileUtils.readRawResource(context, R.raw.huanglihours);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            db.beginTransaction();
            JSONObject json = new JSONObject(result.trim());

            for (int sc = 0; sc < 12; sc++) {
                for (int gz = 0; gz < 60; gz++) {
                    String key = String.format("%02d%02d", sc, gz);
                    JSONObject value = JsonUtils.optJsonObject(json, key);
                    if (value == null) {
                        continue;
                    }

                    String yi = JsonUtils.optString(value, "Y");
                    String ji = JsonUtils.optString(value, "J");
                    ContentValues values = new ContentValues();
                    values.put("ji", ji);
                    values.put("yi", yi);
                    db.update("huanglihour", values,
                            "sc=? AND gz=?",
                            new String[]{String.valueOf(sc), String.valueOf(gz)});
                }
            }

            db.setTransactionSuccessful();
            DataVersionPrefs.INSTANCE.saveTableVersion("key_huangli_hour_data_ver", flag);
        } catch (Exception ignored) {
        } finally {
            DatabaseManager.endTransactionSafely(db);
        }
    }

    /**
     * Rebuilds the whole key/value table from the bundled resource, then stores flag as its
     * version.
     */
    private static void updateTransData(Context context, SQLiteDatabase db, int flag) {
        if (context == null || db == null) {
            return;
        }

        String result = FileUtils.readRawResource(context, R.raw.huanglitrans);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            db.beginTransaction();

            String sql = "delete from huanglitrans";
            // The delete runs inside the same transaction as the re-inserts. If parsing below
            // throws, the delete is rolled back too and the old rows stay.
            db.execSQL(sql);

            JSONArray json = new JSONArray(result.trim());

            for (int i = 0, len = json.length(); i < len; i++) {
                JSONObject value = JsonUtils.optJsonObjectAt(json, i);
                if (value == null) {
                    continue;
                }

                String key = JsonUtils.optString(value, "key");
                String val = JsonUtils.optString(value, "value");
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", val);
                db.insert("huanglitrans", null, values);
            }

            db.setTransactionSuccessful();
            DataVersionPrefs.INSTANCE.saveTableVersion("key_huangli_trans_data_ver", flag);
        } catch (Exception ignored) {
        } finally {
            DatabaseManager.endTransactionSafely(db);
        }
    }

    /**
     * 查询每日宜忌，返回长度2的数组，0为宜，1为忌
     *
     * @param context the context
     * @param jx      jianxing
     * @param gz      ganzhi
     * @return [ 宜, 忌 ]
     */
    public static String[] queryDayRecord(Context context, int jx, int gz) {
        // Returns {yi, ji} from the first row matching jx and gz. It returns null when the
        // database is unavailable, no row matches, or the read throws.
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null) {
            return null;
        }

        String[] result = null;
        // Both values are ints, so concatenating them into the SQL needs no quoting or binding.
        String sql = "SELECT * FROM huangli WHERE jx=" + jx + " AND gz=" + gz;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                result = new String[]{cursor.getString(cursor.getColumnIndex("yi")),
                        cursor.getString(cursor.getColumnIndex("ji"))};
            }
        } catch (Exception ignored) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }


    /**
     * Hourly counterpart of queryDayRecord: returns {yi, ji} for the sc/gz row, or null.
     */
    public static String[] queryHourRecord(Context context, int sc, int gz) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null) {
            return null;
        }

        String[] result = null;
        String sql = "SELECT * FROM huanglihour WHERE sc=" + sc + " AND gz=" + gz;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                result = new String[]{cursor.getString(cursor.getColumnIndex("yi")),
                        cursor.getString(cursor.getColumnIndex("ji"))};
            }
        } catch (Exception ignored) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }


    /**
     * Returns the "value" column of the first row whose key matches, bound as a query argument. It
     * returns null if there is no match or on error.
     */
    public static String queryTransValue(Context context, String key) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null) {
            return null;
        }

        String result = null;
        String sql = "SELECT * FROM huanglitrans WHERE key=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{key});
            if (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception ignored) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Splits on single spaces and rejoins the first count items with two spaces; a negative count
     * keeps all of them. Example: "a b c" with count 2 yields "a  b". count 0 yields an empty
     * result, and null or empty input yields "无".
     */
    public static String takeWords(String yiji, int count) {
        if (TextUtils.isEmpty(yiji)) {
            return "无";
        }

        StringBuilder builder = new StringBuilder();
        try {
            String[] items = yiji.split(" ");
            int i = 0;
            // i <= count - 1 is the same as i < count; the count < 0 branch removes the limit.
            while (i < items.length && (count < 0 || i <= count - 1)) {
                if (i > 0) {
                    builder.append("  ");
                }
                builder.append(items[i++]);
            }
            return builder.toString();
        } catch (Exception ignored) {
            return "无";
        }
    }
}
