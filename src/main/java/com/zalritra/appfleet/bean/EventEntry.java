/*
 * Holds one calendar event as a serializable bean and derives display and scheduling values from
 * its fields. The start time, the recurrence rule string and an optional comma-separated date list
 * feed getRepeatType, getNextComingDay and getLatestHappenedDay, and getLeftDays is built on
 * getNextComingDay. getNotificationTitle turns a target time into a relative-day label. setDtstart
 * resets the end time, and weekly or monthly setRepeatType reads the start time, so set the start
 * before the end and before the repeat type. repairEvent rebuilds or clears the date list from the
 * rule and lunar flag, and getContentValues flattens the fields into column values.
 */
package com.zalritra.appfleet.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalritra.appfleet.d.RRule;
import com.zalritra.appfleet.f.Reminders;
import com.zalritra.appfleet.f.Repeat.RepeatType;
import com.zalritra.appfleet.m.CalendarUtils;
import com.zalritra.appfleet.m.RecurrenceUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class EventEntry implements Serializable {
    /**
     * A negative id marks an entry not yet stored. isNewEvent reads it, and getContentValues
     * leaves it out.
     */
    private long id = -1;
    private String title;
    private String description;
    private long dtstart;
    private long dtend;
    private String eventTimezone;
    private String duration;
    private String rrule;
    /**
     * Comma-separated eight-character yyyyMMdd entries. Only the lunar path of the next and latest
     * occurrence lookups reads it.
     */
    private String rdate;
    private boolean lunar;
    private int accessLevel;
    private boolean hasAlarm;
    /**
     * Defaults to the minutes of the no-reminder type. getContentValues still writes it under the
     * minutes key.
     */
    @Deprecated
    private int reminderMinutes = Reminders.ReminderType.RT_NOT_REMIND.getMinutes();
    private int method;
    /**
     * Category code. getTag maps 1 and 1001 to one tag and 2 to another. Anything else, including
     * this default 0, gets the default tag.
     */
    private int type = 0;
    private String extra;

    /**
     * One hour in milliseconds, the default event length. It equals the 3600 seconds in the
     * default duration string.
     */
    private static final long DURATION = 3600000L;

    public EventEntry() {
        // A new entry starts at the current time and ends one hour later.
        dtstart = CalendarUtils.toMillis(Calendar.getInstance());
        dtend = dtstart + DURATION;
        duration = "P3600S";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getNotificationTitle(long eventTime) {
        // An eventTime of -1 means there is no concrete occurrence, so the plain label is returned
        // without a day prefix.
        if (eventTime == -1) {
            return "重要提醒";
        }
        Calendar c = Calendar.getInstance();
        long days = CalendarUtils.daysBetween(c.getTimeInMillis(), eventTime);
        // If daysBetween reports 0 while the two times fall on different calendar days, the event
        // is counted as tomorrow. An example is now late in the evening and the event early the
        // next morning.
        if ((days == 0) && !CalendarUtils.isSameDay(c.getTimeInMillis(), eventTime)) {
            days = 1;
        }
        // Occurrences already in the past fall back to the plain label.
        if (days < 0) {
            return "重要提醒";
        }

        String hint;
        if (days == 0) {
            hint = "今天";
        } else if (days == 1) {
            hint = "明天";
        } else {
            // From 2 days on, the count itself is the prefix. For example, 3 gives 3天后.
            hint = days + "天后";
        }
        return hint + "-重要提醒";
    }

    public String getNotificationContent() {
        // Never returns null, so callers can use the result directly as text.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long startSolarCalendar) {
        this.dtstart = startSolarCalendar;
        // Resets the end to start plus one hour. A custom end must be set with setDtend after this
        // call, or it is lost.
        dtend = dtstart + DURATION;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isLunar() {
        return lunar;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    @Deprecated
    public int getReminderMinutes() {
        return reminderMinutes;
    }

    @Deprecated
    public void setReminderMinutes(int reminderMinutes) {
        this.reminderMinutes = reminderMinutes;
    }

    public int getMethod() {
        return method;
    }

    public boolean shouldNotify() {
        // Only method 0 means the event should raise a notification.
        return method == 0;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTag() {
        String tag = "记事";
        switch (type) {
            case 1:
            // Codes 1 and 1001 share the same tag.
            case 1001:
                tag = "生日";
                break;
            case 2:
                tag = "纪念日";
                break;
            default:
                break;
        }
        return tag;
    }

    public long getLeftDays() {
        Calendar now = Calendar.getInstance();
        long calendar = getNextComingDay();
        // For a non-repeating event the distance is measured to dtstart itself, even after that
        // time has passed.
        return CalendarUtils.daysBetween(now.getTimeInMillis(), calendar);
    }

    public long getNextComingDay() {
        RepeatType repeatType = getRepeatType();
        // A non-repeating event has one occurrence, dtstart.
        if (repeatType == RepeatType.REPEAT_TYPE_NO_REPEAT) {
            return dtstart;
        }
        Calendar source = Calendar.getInstance();
        source.setTimeInMillis(dtstart);
        // Only the hour and minute of the start are used. Seconds and milliseconds are dropped.
        source.set(Calendar.SECOND, 0);
        source.set(Calendar.MILLISECOND, 0);
        int hour = source.get(Calendar.HOUR_OF_DAY);
        int minute = source.get(Calendar.MINUTE);

        // now becomes today's date at the event's time of day, so an occurrence later today still
        // counts as coming.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        long nowTime = now.getTimeInMillis();

        // Lunar events use the rdate list instead of the rule. The first entry in list order that
        // falls at or after today's event time is returned.
        if (lunar) {
            if (rdate != null) {
                String[] allRdates = rdate.split(",");
                for (String rdate : allRdates) {
                    long time = convertStringToDate(rdate, hour, minute);
                    // Using >= keeps an occurrence that falls today at its own time.
                    if (time >= nowTime) {
                        return time;
                    }
                }
            }
        } else {
            Calendar val = null;
            if (repeatType == RepeatType.REPEAT_TYPE_EVERY_DAY) {
                val = RecurrenceUtils.nextDaily(dtstart, now);
            } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                val = RecurrenceUtils.nextWeekly(dtstart, now);
            } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                val = RecurrenceUtils.nextMonthly(dtstart, now);
            } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                val = RecurrenceUtils.nextYearly(dtstart, now);
            }
            // A null result, from an unmatched repeat type or from the helper, falls through to
            // dtstart.
            if (val != null) {
                return val.getTimeInMillis();
            }
        }
        // Reached when a lunar event has no rdate, when no rdate entry reaches nowTime, or when no
        // solar occurrence was found.
        return dtstart;
    }

    public long getLatestHappenedDay() {
        RepeatType repeatType = getRepeatType();
        if (repeatType == RepeatType.REPEAT_TYPE_NO_REPEAT) {
            return dtstart;
        }
        Calendar source = Calendar.getInstance();
        source.setTimeInMillis(dtstart);
        source.set(Calendar.SECOND, 0);
        source.set(Calendar.MILLISECOND, 0);
        int hour = source.get(Calendar.HOUR_OF_DAY);
        int minute = source.get(Calendar.MINUTE);

        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        long nowTime = now.getTimeInMillis();

        if (lunar) {
            if (rdate != null) {
                String[] allRdates = rdate.split(",");
                // temp trails one entry behind the loop. It starts at dtstart, so an event whose
                // first listed date is still ahead reports its start as the latest occurrence.
                long temp = dtstart;
                for (String rdate : allRdates) {
                    long time = convertStringToDate(rdate, hour, minute);
                    // The entry before the first upcoming one is returned. For entries A < nowTime
                    // <= B, the loop stores A in temp and returns it on reaching B.
                    if (time >= nowTime) {
                        return temp;
                    }
                    temp = time;
                }
            }
        } else {
            Calendar val = null;
            if (repeatType == RepeatType.REPEAT_TYPE_EVERY_DAY) {
                val = RecurrenceUtils.latestDaily(dtstart, now);
            } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                val = RecurrenceUtils.latestWeekly(dtstart, now);
            } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                val = RecurrenceUtils.latestMonthly(dtstart, now);
            } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                val = RecurrenceUtils.latestYearly(dtstart, now);
            }
            if (val != null) {
                return val.getTimeInMillis();
            }
        }
        // Also reached when the loop ends without meeting an upcoming entry. In that case dtstart
        // is returned rather than the last entry.
        return dtstart;
    }

    private long convertStringToDate(String str, int hour, int minute) {
        try {
            // Accepts only eight characters: a four-digit year, a two-digit month and a two-digit
            // day. Any other length goes straight to the default.
            if (!TextUtils.isEmpty(str) && str.length() == 8) {
                String year = str.substring(0, 4);
                String month = str.substring(4, 6);
                String day = str.substring(6, 8);
                int y = Integer.valueOf(year);
                int m = Integer.valueOf(month);
                int d = Integer.valueOf(day);
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so the parsed month is reduced by one. For
                // example, month text 03 becomes index 2.
                calendar.set(y, m-1, d, hour, minute, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis();
            }
        } catch (Exception e) {
        }
        // Non-numeric text or a wrong length yields the default calendar's time instead of
        // throwing.
        return CalendarUtils.DEFAULT_CALENDAR.getTimeInMillis();
    }

    public RepeatType getRepeatType() {
        // A null or empty rule means the event does not repeat.
        if (TextUtils.isEmpty(rrule)) {
            return RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        RRule r = new RRule();
        r.parse(rrule);
        // Parsed frequency values 7, 6, 5 and 4 map to yearly, monthly, weekly and daily. Any
        // other value is treated as no repeat.
        if (r.frequency == 7) {
            return RepeatType.REPEAT_TYPE_EVERY_YEAR;
        } else if (r.frequency == 6) {
            return RepeatType.REPEAT_TYPE_EVERY_MONTH;
        } else if (r.frequency == 5) {
            return RepeatType.REPEAT_TYPE_EVERY_WEEK;
        } else if (r.frequency == 4) {
            return RepeatType.REPEAT_TYPE_EVERY_DAY;
        }
        return RepeatType.REPEAT_TYPE_NO_REPEAT;
    }

    /**
     * Builds a fresh rule from the repeat type. Weekly and monthly rules take the weekday or the
     * day of month from dtstart, so the start must already be set. For no repeat, the text of the
     * blank rule is still stored.
     */
    public void setRepeatType(RepeatType repeatType) {
        RRule r = new RRule();
        if (repeatType == RepeatType.REPEAT_TYPE_EVERY_DAY) {
            r.setDaily();
        } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_WEEK) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dtstart);
            r.setWeekly(calendar.get(Calendar.DAY_OF_WEEK));
        } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dtstart);
            r.setMonthly(calendar.get(Calendar.DAY_OF_MONTH));
        } else if (repeatType == RepeatType.REPEAT_TYPE_EVERY_YEAR) {
            r.setYearly();
        }
        setRrule(r.toString());
    }

    public boolean isNewEvent() {
        return id < 0;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * 事件已过提示时间
     */
    public boolean isAlertPassedEvent(int reminderType) {
        boolean passed = false;
        // Only positive reminder types on non-repeating events are checked. Every other case
        // reports not passed.
        if (reminderType > 0 && getRepeatType() == RepeatType.REPEAT_TYPE_NO_REPEAT) {
            long currentTime = System.currentTimeMillis();
            List<Reminders.ReminderType> reminders = Reminders.getReminders(reminderType);
            if (reminders != null && reminders.size() > 0) {
                long maxReminderTime = Long.MIN_VALUE;
                for (Reminders.ReminderType r : reminders) {
                    // Multiplying by 60000L widens to long before the subtraction, so large minute
                    // counts cannot overflow int.
                    long time = dtstart - r.getMinutes() * 60000L;
                    // Keeps the latest alert time, which belongs to the reminder with the fewest
                    // minutes. For example, reminders of 10 and 60 minutes give dtstart − 600000
                    // and dtstart − 3600000, so the 10-minute alert decides.
                    if (maxReminderTime < time) {
                        maxReminderTime = time;
                    }
                }
                // The event counts as passed only once the last alert time is reached. Earlier
                // alerts alone do not count.
                return currentTime >= maxReminderTime;
            } else {
                return false;
            }
        }
        return passed;
    }

    /**
     * Stores the alarm flag and keeps rdate consistent with the rule. Only a lunar yearly event
     * gets a rebuilt date list, running from dtstart up to the reference calendar's time. Every
     * other case clears it.
     */
    public void repairEvent(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
        if (TextUtils.isEmpty(rrule)) {
            rdate = null;
        } else {
            if (lunar) {
                if (getRepeatType() == RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                    rdate = RecurrenceUtils.buildLunarRdate(dtstart, CalendarUtils.REFERENCE_CALENDAR.getTimeInMillis());
                } else {
                    rdate = null;
                }
            } else {
                rdate = null;
            }
        }
    }

    public ContentValues getContentValues() {
        // The id is not included. Booleans are stored as 1 or 0.
        ContentValues values = new ContentValues();

        values.put("title", title);
        values.put("description", description);
        values.put("dtstart", dtstart);
        values.put("dtend", dtend);
        values.put("eventTimezone", eventTimezone);
        values.put("duration", duration);
        values.put("lunar", lunar ? 1 : 0);
        values.put("accessLevel", accessLevel);
        values.put("hasAlarm", hasAlarm ? 1 : 0);
        values.put("rrule", rrule);
        values.put("rdate", rdate);
        // The deprecated minutes field is still persisted under the minutes key.
        values.put("minutes", reminderMinutes);
        values.put("method", method);
        values.put("type", type);
        values.put("extra", extra);
        return values;
    }
}
