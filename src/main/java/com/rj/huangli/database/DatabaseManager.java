/*
 * Gives callers null-returning access to the shared rj_huangli.db helper and reloads the in-memory
 * festival, holiday and day data. The reload ends by posting an update event.
 */
package com.rj.huangli.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.festival.FestivalDetailLoader;
import com.rj.huangli.festival.FestivalManager;
import com.rj.huangli.holiday.HolidayManager;
import com.rj.huangli.event.DataUpdatedEvent;

import org.greenrobot.eventbus.EventBus;

public class DatabaseManager {

    /**
     * Reloads festival, festival-detail and holiday data, then clears the day cache so that
     * entries built afterwards read the reloaded data. The DataUpdatedEvent goes to the default
     * EventBus only after every reload step has returned, so subscribers that refresh on it see
     * the new state.
     */
    public static void initData() {
        FestivalManager.initFestivalData();
        FestivalDetailLoader.initFestivalDetails();
        HolidayManager.loadHolidays();
        DayInfoCache.clearCache();
        EventBus.getDefault().post(new DataUpdatedEvent());
    }

    /**
     * Returns null for a null context, a null helper or any exception while opening, so every
     * caller must check the result before use. getReadableDatabase below follows the same rules.
     */
    public static SQLiteDatabase getWritableDatabase(Context context) {
        if (context == null) {
            return null;
        }
        HuangliDatabaseHelper dbHelper = HuangliDatabaseHelper.getInstance(context);
        if (dbHelper == null) {
            return null;
        }
        try {
            return dbHelper.getWritableDatabase();
        } catch (Exception e) {
            // no-op
        }
        return null;
    }

    public static SQLiteDatabase getReadableDatabase(Context context) {
        if (context == null) {
            return null;
        }
        HuangliDatabaseHelper dbHelper = HuangliDatabaseHelper.getInstance(context);
        if (dbHelper == null) {
            return null;
        }
        try {
            return dbHelper.getReadableDatabase();
        } catch (Exception e) {
            // no-op
        }
        return null;
    }

    /**
     * A Throwable from endTransaction also closes the shared helper instance, so the next
     * getInstance call builds a fresh helper instead of reusing one left mid-transaction.
     */
    public static void endTransactionSafely(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            db.endTransaction();
        } catch (Throwable e) {
            HuangliDatabaseHelper.closeInstance();
            e.printStackTrace();
        }
    };

}
