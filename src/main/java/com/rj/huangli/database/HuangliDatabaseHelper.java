/*
 * SQLiteOpenHelper for rj_huangli.db, held as a process-wide singleton. On creation it builds the
 * huangli, hour, translation, event, instance, reminder, alarmed and notification-analysis tables.
 * Every open rebuilds the insert helpers for events, instances and reminder, so the insert methods
 * work only after a database has been opened through this helper. closeInstance drops the
 * singleton so the next getInstance call creates a new helper. countRows offers COUNT(*) queries
 * that return 0 on any failure.
 */
package com.rj.huangli.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.app.util.LogUtils2;
import com.rj.huangli.utils.AndroidSystemUtils;

public class HuangliDatabaseHelper extends SQLiteOpenHelper {

    private static HuangliDatabaseHelper instance;
    private static final String DATABASE_NAME = "rj_huangli.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Double-checked creation under the class lock: only the first call's context is used, and
     * later contexts are ignored until closeInstance clears the instance.
     */
    public static HuangliDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (HuangliDatabaseHelper.class) {
                if (instance == null) {
                    instance = new HuangliDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * These stay null until onOpen runs. Calling insertEvent or the other insert methods before
     * getWritableDatabase or getReadableDatabase has opened the database throws a
     * NullPointerException.
     */
    private DatabaseUtils.InsertHelper eventsInserter;
    private DatabaseUtils.InsertHelper instancesInserter;
    private DatabaseUtils.InsertHelper reminderInserter;
    /**
     * InsertHelper.insert returns the new row id, or -1 when the insert fails.
     */
    public long insertEvent(ContentValues values) {
        return eventsInserter.insert(values);
    }
    public long insertInstance(ContentValues values) {
        return instancesInserter.insert(values);
    }
    /**
     * Uses InsertHelper.replace, which does an INSERT OR REPLACE, so a row with an existing id is
     * overwritten instead of rejected.
     */
    public long replaceInstance(ContentValues values) {
        return instancesInserter.replace(values);
    }
    public long insertReminder(ContentValues values) {
        return this.reminderInserter.insert(values);
    }

    private HuangliDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils2.info("CalendarDBHelper", "onCreate db version=" + DATABASE_VERSION);
        createHuangliTable(db);
        createHuangliHourTable(db);
        createHuangliTransTable(db);
        createEventTables(db);
        createReminderTable(db);
        createAlarmedTable(db);

        createNotificationAnalyseTable(db);
    }

    /**
     * Runs on every open, including the first one right after onCreate, so the helpers always
     * point at the currently open database and its tables.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        this.eventsInserter = new DatabaseUtils.InsertHelper(db, "events");
        this.instancesInserter = new DatabaseUtils.InsertHelper(db, "instances");
        this.reminderInserter = new DatabaseUtils.InsertHelper(db, "reminder");
    }

    /**
     * At version 1 an upgrade only logs, and the existing schema is kept as is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils2.info("CalendarDBHelper", "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils2.info("CalendarDBHelper", "onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Rerunning onCreate on an existing database makes each CREATE TABLE for a table that
        // already exists fail inside executeSafely. Existing tables and data are kept, and only
        // missing tables are added.
        onCreate(db);
    }

    /**
     * Each create method goes through executeSafely, so a failing statement is skipped and the
     * remaining tables are still created.
     */
    private void createHuangliTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE huangli " +
                "(id INTEGER NOT NULL, " +
                "jx INTEGER NOT NULL, " +
                "gz INTEGER NOT NULL, " +
                "ji TEXT, " +
                "yi TEXT, " +
                "PRIMARY KEY(id));";
        executeSafely(db, sql);
    }

    private void createHuangliHourTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE huanglihour " +
                "(id INTEGER NOT NULL, " +
                "sc INTEGER NOT NULL, " +
                "gz INTEGER NOT NULL, " +
                "ji TEXT, " +
                "yi TEXT, " +
                "PRIMARY KEY(id));";
        executeSafely(db, sql);
    }

    private void createHuangliTransTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE huanglitrans " +
                "(id INTEGER NOT NULL, " +
                "key TEXT, " +
                "value TEXT, " +
                "PRIMARY KEY(id));";
        executeSafely(db, sql);
    }

    /**
     * Creates two tables in sequence. Instances refer to their event through eventId, but no
     * foreign key is declared, so the link is kept only by callers.
     */
    private void createEventTables(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE events ("
                + "id INTEGER NOT NULL, "
                + "title TEXT NOT NULL, "
                + "description TEXT, "
                + "dtstart INTEGER, "
                + "dtend INTEGER, "
                + "eventTimezone TEXT, "
                + "duration TEXT, "
                + "lunar INTEGER NOT NULL DEFAULT 0, "
                + "accessLevel INTEGER NOT NULL DEFAULT 0, "
                + "hasAlarm INTEGER NOT NULL DEFAULT 0, "
                + "rrule TEXT, "
                + "rdate TEXT, "
                + "minutes INTEGER NOT NULL DEFAULT 0, "
                + "method INTEGER NOT NULL DEFAULT 0, "
                + "type INTEGER NOT NULL DEFAULT 0, "
                + "extra TEXT"
                + ", PRIMARY KEY(id)"
                + ");";
        executeSafely(db, sql);
        sql = "CREATE TABLE instances ("
                + "id INTEGER NOT NULL, "
                + "eventId INTEGER, "
                + "begin INTEGER, "
                + "end INTEGER, "
                + "startMinute INTEGER, "
                + "endMinute INTEGER"
                + ", PRIMARY KEY(id)"
                + ");";
        executeSafely(db, sql);
    }

    private void createReminderTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE reminder ("
                + "id INTEGER NOT NULL, "
                + "eventId INTEGER, "
                + "minutes INTEGER NOT NULL DEFAULT 0, "
                + "method INTEGER NOT NULL DEFAULT 0"
                + ", PRIMARY KEY(id)" + ")";
        executeSafely(db, sql);
    }

    private void createAlarmedTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE alarmed ("
                + "id INTEGER NOT NULL, "
                + "eventId INTEGER, "
                + "time INTEGER NOT NULL DEFAULT 0, "
                + "expiry INTEGER NOT NULL DEFAULT 0, "
                + "extra TEXT"
                + ", PRIMARY KEY(id)" + ")";
        executeSafely(db, sql);
    }

    private void createNotificationAnalyseTable(SQLiteDatabase db){
        String sql = "CREATE TABLE notificationAnalyse (" +
                "id INTEGER NOT NULL, " +
                "msgId TEXT NOT NULL, " +
                "showFlag INTEGER DEFAULT 0, " +
                "lastRecordTime INTEGER DEFAULT 0, " +
                "arg1 TEXT, " +
                "arg2 TEXT" +
                ", PRIMARY KEY(id)" +
                ")";
        executeSafely(db, sql);
    }

    /**
     * A null database or empty SQL does nothing, and any exception from execSQL is swallowed, so
     * callers never learn whether the statement ran.
     */
    private void executeSafely(SQLiteDatabase db, String sql) {
        if (db == null || TextUtils.isEmpty(sql)) {
            return;
        }
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Closes under the same lock getInstance uses and clears the field even if close throws, so
     * the next getInstance always builds a new helper.
     */
    public static void closeInstance() {
        synchronized (HuangliDatabaseHelper.class) {
            if (instance != null) {
                try {
                    instance.close();
                } catch (Exception e) {
                    // no-op
                }
                instance = null;
            }
        }
    }


    /**
     * The clause is appended after a single space, so the caller passes the full clause with its
     * keyword. For example, countRows(db, "events", "WHERE lunar = 1") runs "SELECT COUNT(*) FROM
     * events WHERE lunar = 1". An empty cursor or any exception leaves the result at 0.
     */
    public static int countRows(SQLiteDatabase db, String table, String where) {
        int result = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM " + table;
            if (!TextUtils.isEmpty(where)) {
                sql += " " + where;
            }
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            // no-op
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Counts every row of the table by passing no clause.
     */
    public static int countRows(SQLiteDatabase db, String table) {
        return countRows(db, table, null);
    }
}
