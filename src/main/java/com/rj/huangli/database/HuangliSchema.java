/*
 * Defines the table names and CREATE TABLE statements for the app's SQLite tables. Each statement
 * is built from its name constant, and each declares an integer id as its primary key. domestic,
 * international and dreams are names only; CityDatabase reads the first two from a prebuilt file
 * instead of creating them.
 */
package com.rj.huangli.database;

/**
 * 数据库表结构
 * 
 * 
 */

public class HuangliSchema {

    public static final String TABLE_HUANGLI = "huangli";
    /**
     * jx and gz are required integers, while ji and yi are nullable text.
     */
    public static final String CREATE_HUANGLI =
            "CREATE TABLE " + TABLE_HUANGLI
                    + " (id INTEGER NOT NULL, "
                    + "jx INTEGER NOT NULL, "
                    + "gz INTEGER NOT NULL, "
                    + "ji TEXT, "
                    + "yi TEXT, "
                    + "PRIMARY KEY(id));";

    public static final String TABLE_HUANGLI_HOUR="huanglihour";
    /**
     * Same layout as huangli, except sc replaces jx.
     */
    public static final String CREATE_HUANGLI_HOUR=
            "CREATE TABLE " + TABLE_HUANGLI_HOUR
            + " (id INTEGER NOT NULL, "
            + "sc INTEGER NOT NULL, "
            + "gz INTEGER NOT NULL, "
            + "ji TEXT, "
            + "yi TEXT, "
            + "PRIMARY KEY(id));";

    public static final String TABLE_HUANGLI_TRANS = "huanglitrans";
    public static final String CREATE_HUANGLI_TRANS =
            "CREATE TABLE " + TABLE_HUANGLI_TRANS
                    + " (id INTEGER NOT NULL, "
                    + "key TEXT, "
                    + "value TEXT, "
                    + "PRIMARY KEY(id));";

    public static final String TABLE_EVENTS = "events";

    /**
     * Only title is required among the text columns. Flag and count columns default to 0, so
     * inserts may omit them, and dtstart and dtend are stored as integers.
     */
    public static final String CREATE_EVENTS =
            "CREATE TABLE " + TABLE_EVENTS
                    + " (id INTEGER NOT NULL, "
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
                    + "extra TEXT, "
                    + "PRIMARY KEY(id));";

    public static final String TABLE_INSTANCES = "instances";
    /**
     * eventId is a plain integer with no foreign key constraint, so SQLite does not remove
     * instance rows when their event is deleted.
     */
    public static final String CREATE_INSTANCES =
            "CREATE TABLE " + TABLE_INSTANCES
                    + " (id INTEGER NOT NULL, "
                    + "eventId INTEGER, "
                    + "begin INTEGER, "
                    + "end INTEGER, "
                    + "startMinute INTEGER, "
                    + "endMinute INTEGER, "
                    + "PRIMARY KEY(id));";

    public static final String TABLE_REMINDER = "reminder";
    /**
     * Like instances, it refers to an event only by an unconstrained eventId.
     */
    public static final String CREATE_REMINDER =
            "CREATE TABLE " + TABLE_REMINDER
                    + " (id INTEGER NOT NULL, "
                    + "eventId INTEGER, "
                    + "minutes INTEGER NOT NULL DEFAULT 0, "
                    + "method INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY(id))";

    public static final String TABLE_ALARMED = "alarmed";
    public static final String CREATE_ALARMED =
            "CREATE TABLE " + TABLE_ALARMED
                    + " (id INTEGER NOT NULL, "
                    + "eventId INTEGER, "
                    + "time INTEGER NOT NULL DEFAULT 0, "
                    + "expiry INTEGER NOT NULL DEFAULT 0, "
                    + "extra TEXT, "
                    + "PRIMARY KEY(id))";

    public static final String TABLE_NOTIFICATION_ANALYSE = "notificationAnalyse";
    /**
     * msgId is required, while showFlag and lastRecordTime default to 0 when an insert omits them.
     */
    public static final String CREATE_NOTIFICATION_ANALYSE =
            "CREATE TABLE " + TABLE_NOTIFICATION_ANALYSE
            + " (id INTEGER NOT NULL, "
                    + "msgId TEXT NOT NULL, "
                    + "showFlag INTEGER DEFAULT 0, "
                    + "lastRecordTime INTEGER DEFAULT 0, "
                    + "arg1 TEXT, "
                    + "arg2 TEXT, "
            + "PRIMARY KEY(id))";
    
    /**
     * These three tables have no CREATE statement here; CityDatabase queries domestic and
     * international directly by name.
     */
    public static final String TABLE_DOMESTIC = "domestic";
    public static final String TABLE_INTERNATIONAL = "international";
    public static final String TABLE_DREAMS = "dreams";
}
