/*
 * Converts reminder choices between three forms: the ReminderType enum, an int bitmask in which
 * each type owns one bit, and rows of the reminder table that hold an event id and a minute
 * offset. toMask and fromMask convert between type lists and masks. saveMask and saveTypes replace
 * an event's rows by deleting them first and then inserting one row per type. queryByEventId reads
 * the rows back, turning minutes into types through a lookup map built once in the static block.
 * RT_NOT_REMIND is never written as a row; it stands for a zero mask or for an event with no rows.
 */
package com.rj.huangli.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.database.HuangliDatabaseHelper;
import com.rj.huangli.utils.AndroidSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提醒类型转换
 */
public class ReminderHelper {

    private static final ReminderType[] ALL_REMINDER_TYPES;
    private static final ReminderType[] BASIC_REMINDER_TYPES;
    private static final ReminderType[] EXTENDED_REMINDER_TYPES;
    /**
     * Keyed by minute offset and filled from ALL_REMINDER_TYPES, which lists every enum constant.
     * Because each constant has a distinct minute value, no entry overwrites another.
     */
    private static HashMap<Integer, ReminderType> MINUTES_TO_TYPE;
    static {
        ALL_REMINDER_TYPES = new ReminderType[] {
                ReminderType.RT_NOT_REMIND, ReminderType.RT_EVENT_HAPPEN,
                ReminderType.RT_BEFORE_5_MINUTES, ReminderType.RT_BEFORE_15_MINUTES,
                ReminderType.RT_BEFORE_30_MINUTES, ReminderType.RT_BEFORE_1_HOUR,
                ReminderType.RT_BEFORE_1_DAY, ReminderType.RT_BEFORE_3_DAYS,
                ReminderType.RT_BEFORE_7_DAYS
        };
        // The basic choices stop at one hour before the event.
        BASIC_REMINDER_TYPES = new ReminderType[]{
                ReminderType.RT_NOT_REMIND, ReminderType.RT_EVENT_HAPPEN,
                ReminderType.RT_BEFORE_5_MINUTES, ReminderType.RT_BEFORE_15_MINUTES,
                ReminderType.RT_BEFORE_30_MINUTES, ReminderType.RT_BEFORE_1_HOUR
        };
        // The extended choices add one day and three days but leave out seven days.
        EXTENDED_REMINDER_TYPES = new ReminderType[] {
                ReminderType.RT_NOT_REMIND, ReminderType.RT_EVENT_HAPPEN,
                ReminderType.RT_BEFORE_5_MINUTES, ReminderType.RT_BEFORE_15_MINUTES,
                ReminderType.RT_BEFORE_30_MINUTES, ReminderType.RT_BEFORE_1_HOUR,
                ReminderType.RT_BEFORE_1_DAY, ReminderType.RT_BEFORE_3_DAYS
        };
        MINUTES_TO_TYPE = new HashMap<>();
        for (ReminderType rt : ALL_REMINDER_TYPES) {
            MINUTES_TO_TYPE.put(rt.getMinutes(), rt);
        }
    }


    /**
     * 将提醒类型转为整型
     *
     * @param types 提醒类型
     * @return 转换结果
     */
    public static int toMask(List<ReminderType> types) {
        // RT_NOT_REMIND anywhere in the list wins and gives 0. Otherwise the bits are ORed
        // together, so duplicates do no harm. For example, [RT_BEFORE_5_MINUTES, RT_BEFORE_1_HOUR]
        // gives 2 | 16 = 18.
        if (types == null ) return 0;
        // 不提醒
        if (types.contains(ReminderType.RT_NOT_REMIND)) return 0;
        // 综合
        int mask = 0;
        for (ReminderType type : types) {
            mask |= type.getMask();
        }
        return mask;
    }

    /**
     * 反转为提醒类型
     *
     * @param mask 整型
     * @return 提醒类型
     */
    public static List<ReminderType> fromMask(int mask) {
        List<ReminderType> types = new ArrayList<>();
        // A zero or negative mask means no reminder.
        if (mask <= 0) {
            types.add(ReminderType.RT_NOT_REMIND);
            return types;
        }
        // Types are added in enum declaration order. For example, mask 18 gives
        // [RT_BEFORE_5_MINUTES, RT_BEFORE_1_HOUR].
        for (ReminderType type : ReminderType.values()) {
            if (type == ReminderType.RT_NOT_REMIND) continue;
            if ((type.getMask() & mask) > 0) {
                types.add(type);
            }
        }
        // A mask whose only set bits lie above 128, such as 256, matches no type. It falls back to
        // RT_NOT_REMIND, so the result always holds at least one entry.
        if (types.size() <= 0) {
            types.add(ReminderType.RT_NOT_REMIND);
        }
        return types;
    }

    /**
     * 获取所有提醒类型
     */
    public static ReminderType[] getAllReminderTypes() {
        // These getters return the shared static arrays themselves, so writing into a returned
        // array changes it for every caller.
        return ALL_REMINDER_TYPES;
    }

    /**
     * 获取可选的基本提醒类型
     */
    public static ReminderType[] getBasicReminderTypes() {
        return BASIC_REMINDER_TYPES;
    }

    /**
     * 获取可选的拓展提醒类型
     */
    public static ReminderType[] getExtendedReminderTypes() {
        return EXTENDED_REMINDER_TYPES;
    }

    public static boolean containsNotRemind(List<ReminderType> types) {
        return types != null && types.contains(ReminderType.RT_NOT_REMIND);
    }

    /**
     * The array string is placed directly after IN, so it must be a parenthesised id list such as
     * "(1,2,3)". The caller must close the returned cursor. Null comes back when the context or
     * database is missing or the query throws.
     */
    public static Cursor queryByEventIds(Context context, String array) {
        if (context == null) return null;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null) return null;
        try {
            String sql = "SELECT * FROM reminder WHERE eventId IN " + array;
            return db.rawQuery(sql, null);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * 筛选和遍历
     */
    public static List<ReminderType> queryByEventId(Context context, long eventId) {
        List<ReminderType> entryList = new ArrayList<>();
        if (context == null) return entryList;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null) return entryList;
        Cursor cursor = null;
        try {
            // Rows come back in ascending order of minutes, so the list is sorted by offset.
            String sql = "SELECT * FROM reminder WHERE eventId=" + eventId + " ORDER BY minutes";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                //遍历游标
                ReminderType rt = cursorToReminderType(cursor);
                // Rows whose minutes match no known type are skipped.
                if (rt != null) {
                    entryList.add(rt);
                }
            }
            // An event with no rows reads as [RT_NOT_REMIND]. If the query throws before this
            // point, the returned list can be empty or only partly filled.
            if (entryList.isEmpty()) {
                entryList.add(ReminderType.RT_NOT_REMIND);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return entryList;
    }

    /**
     * 保存整型
     *
     * @param mask
     * @param eventId
     */
    public static void saveMask(Context context, int mask, long eventId) {
        // Old rows are deleted before the mask is checked, so passing 0 simply clears the event's
        // reminders. For example, mask 3 stores two rows, with minutes 0 and 5. The method column
        // is always written as 1.
        if (context == null) return;
        HuangliDatabaseHelper helper = HuangliDatabaseHelper.getInstance(context);
        if (helper == null) return;
        deleteByEventId(context, eventId);
        if (mask <= 0) return;
        List<ReminderType> types = fromMask(mask);
        // A mask with only unknown bits turns into [RT_NOT_REMIND] and so stores nothing after the
        // delete.
        if (types == null || types.size() <= 0 || containsNotRemind(types)) return;
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (ReminderType type : types) {
            ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("minutes", type.getMinutes());
            values.put("method", 1);
            contentValuesList.add(values);
        }
        for (ContentValues values : contentValuesList) {
            helper.insertReminder(values);
        }
    }

    /**
     * Does the same as saveMask but takes a list. A list that contains RT_NOT_REMIND together with
     * other types stores nothing. A type that appears twice in the list is inserted as two rows.
     */
    public static void saveTypes(Context context, List<ReminderType> types, long eventId) {
        if (context == null) return;
        HuangliDatabaseHelper helper = HuangliDatabaseHelper.getInstance(context);
        if (helper == null) return;
        deleteByEventId(context, eventId);
        if (types == null || types.size() <= 0 || containsNotRemind(types)) return;
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (ReminderType type : types) {
            ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("minutes", type.getMinutes());
            values.put("method", 1);
            contentValuesList.add(values);
        }
        for (ContentValues values : contentValuesList) {
            helper.insertReminder(values);
        }
    }

    public static void deleteByEventId(Context context, long eventId) {
        // Negative ids are ignored, and no delete runs for them.
        if (context == null || eventId < 0) return;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null) return;
        try {
            db.delete("reminder", "eventId=?",
                    new String[]{String.valueOf(eventId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteByEventIds(Context context, String array) {
        if (context == null || TextUtils.isEmpty(array)) return;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null) return;
        try {
            // Takes the same parenthesised id list format as queryByEventIds.
            db.delete("reminder", "eventId IN " + array, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ReminderType cursorToReminderType(Cursor cursor) {
        if (cursor == null) return null;
        int minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
        // A minute value with no matching type gives null, which the caller skips.
        return MINUTES_TO_TYPE.get(minutes);
    }


    /**
     * Each constant carries a label, a minute offset before the event, and a single-bit mask.
     * RT_NOT_REMIND has minutes -1 and mask 0, so it never adds a bit. The other masks are
     * distinct powers of two that fit in the low eight bits.
     */
    public enum  ReminderType {
        RT_NOT_REMIND("不提醒", -1, 0),
        RT_EVENT_HAPPEN("正点提醒", 0, 1),
        RT_BEFORE_5_MINUTES("提前5分钟", 5, 2),
        RT_BEFORE_15_MINUTES("提前15分钟", 15, 4),
        RT_BEFORE_30_MINUTES("提前30分钟", 30, 8),
        RT_BEFORE_1_HOUR("提前1小时", 60, 16),
        /**
         * One, three and seven days come to 1440, 4320 and 10080 minutes.
         */
        RT_BEFORE_1_DAY("提前1天", 60 * 24, 32),
        RT_BEFORE_3_DAYS("提前3天", 3 * 60 * 24, 64),
        RT_BEFORE_7_DAYS("提前7天", 7 * 60 * 24, 128);

        private String name;
        private int minutes;
        private int mask;

        ReminderType(String name, int minutes, int mask) {
            this.name = name == null ? "" : name;
            this.minutes = minutes;
            this.mask = mask;
        }

        public String getName() {
            return name;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getMask() {
            return mask;
        }
    }


}
