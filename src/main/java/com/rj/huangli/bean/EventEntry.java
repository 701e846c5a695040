/*
 * Holds one calendar event and works out its dates, repeat type, notification text and the
 * ContentValues written to the calendar. Repeat state lives in two strings: rrule, which
 * getRepeatType parses with EventRecurrence and setRepeatType writes, and rdate, a comma-separated
 * list of yyyyMMdd dates that repairEvent fills only for lunar yearly events. getNextComingDay and
 * getLatestHappenedDay read that state, walking rdate for lunar events and delegating to
 * RecurrenceHelper otherwise; getLeftDays builds on getNextComingDay. setRepeatType reads dtstart
 * and setDtstart overwrites dtend, so set dtstart first, then dtend and the repeat type.
 */
package com.rj.huangli.bean;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.rj.huangli.event.EventRecurrence;
import com.rj.huangli.event.ReminderHelper;
import com.rj.huangli.event.RepeatHelper;
import com.rj.huangli.event.RecurrenceHelper;
import com.rj.huangli.utils.CalendarUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class EventEntry implements Serializable {

    /**
     * 事项ID
     */
    private long id = -1;
    /**
     * 事项的开始时间
     */
    private long dtstart;
    /**
     * 事项的结束时间
     */
    private long dtend;
    /**
     * 事项的时间区域
     */
    private String eventTimezone;
    /**
     * 事项的持续时间
     */
    private String duration;
    /**
     * 事项的标题
     */
    private String title;
    /**
     * 事项的描述
     */
    private String description;
    /**
     * 是否是农历日期，false表示公历，true表示农历
     */
    private boolean lunar;
    /**
     * 事项的访问级别
     */
    private int accessLevel;
    /**
     * 是否提醒，默认false
     */
    private boolean hasAlarm;

    /**
     * 重复规则
     */
    private String rrule;

    /**
     * 重复规则不完善的日期
     */
    private String rdate;

    /**
     * 提醒的时间（相对事项时间的分钟数）
     */
    @Deprecated
    private int reminderMinutes = ReminderHelper.ReminderType.RT_NOT_REMIND.getMinutes();
    /**
     * 提醒方式
     */
    private int method = 0;

    /**
     * 自定义字段，用于事项类型，默认为0：自己，1：生日
     */
    private int type = 0;

    /**
     * 自定义字段，用于保存额外数据
     */
    private String extra;

    /**
     * 默认事项持续1小时
     */
    private static final long DURATION = 1000 * 60 * 60;

    /**
     * Starts the event at the value CalendarUtil.roundUpToFiveMinutes returns for the current time
     * and ends it DURATION (3,600,000 ms) later. The duration string becomes "P3600S" because
     * 3,600,000 / 1000 = 3600 seconds.
     */
    public EventEntry() {
        long currentTime = CalendarUtil.roundUpToFiveMinutes(Calendar
                .getInstance());
        dtstart = currentTime;
        dtend = currentTime + DURATION;
        duration = "P" + DURATION / 1000 + "S";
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

    /**
     * 获取通知的标题
     */
    public String getNotificationTitle(long notifyTime) {
        // -1 means there is no concrete notify time, so the title gets no day prefix.
        if (notifyTime == -1) {
            return "重要提醒";
        }
        Calendar current = Calendar.getInstance();
        long days = CalendarUtil.daysBetween(current.getTimeInMillis(), notifyTime);
        if (days == 0 && !CalendarUtil.isSameDay(current.getTimeInMillis(), notifyTime)) {
            //相差天数为0但不是同一天时，按明天处理
            days = 1;
        }
        // A notify time before today also gets the plain title without a prefix.
        if (days < 0) {
            return "重要提醒";
        }
        // For example, days = 0 gives "今天-重要提醒", 1 gives "明天-重要提醒" and 3 gives "3天后-重要提醒".
        String strDays = days == 0 ? "今天" : (days == 1 ? "明天"
                : days + "天后");
        return strDays + "-重要提醒";
    }

    /**
     * 提醒的内容
     */
    public String getNotificationContent() {
        // A null or empty title becomes "", so callers always get a non-null string.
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

    /**
     * Also moves dtend to one hour after the new start and discards any earlier end, so call
     * setDtend after this. The duration string is left unchanged.
     */
    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
        this.dtend = dtstart + DURATION;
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
        // Only method 0 means a notification should be shown; any other value suppresses it.
        return this.method == 0;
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

    /**
     * 根据种类获取事项在主页的标签名
     */
    public String getTag() {
        // Types 1 and 1001 share the birthday label and 2 gets the anniversary label. Every other
        // value, including the default 0, shows 记事.
        switch (type) {
            case 1001:
            case 1:
                return "生日";
            case 2:
                return "纪念日";
            default:
                return "记事";
        }
    }

    /**
     * 计算距离当前日期才有多少天，如果小于0，表示当前日期已过
     */
    public long getLeftDays() {
        Calendar current = Calendar.getInstance();
        // Counts days from now to getNextComingDay's result, so a past start on a non-repeating
        // event gives the negative value described in the method comment.
        long happenedTime = getNextComingDay();
        long days = CalendarUtil.daysBetween(current.getTimeInMillis(), happenedTime);
        return days;
    }

    /**
     * 根据重复规则和事件的起始时间获取下一个的时间
     */
    public long getNextComingDay() {
        // A non-repeating event has only its start time, so that time is returned whatever today
        // is.
        RepeatHelper.RepeatType repeatType = getRepeatType();
        if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT) {
            return this.dtstart;
        }
        Calendar initDate = Calendar.getInstance();
        initDate.setTimeInMillis(this.dtstart);
        initDate.set(Calendar.SECOND, 0);
        initDate.set(Calendar.MILLISECOND, 0);
        int hour = initDate.get(Calendar.HOUR_OF_DAY);
        int minute = initDate.get(Calendar.MINUTE);
        // currentDate is today at the event's own hour and minute, with seconds and milliseconds
        // cleared. An occurrence later today, or exactly at that minute, therefore still counts as
        // coming.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.HOUR_OF_DAY, hour);
        currentDate.set(Calendar.MINUTE, minute);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        long currentTime = currentDate.getTimeInMillis();
        if (lunar) {
            // Lunar dates are not computed here, so this branch needs rdate already filled by
            // repairEvent or setRdate. With rdate null it falls back to dtstart.
            if (rdate != null) {
                // 需要计算有效的阳历日期
                String[] times = rdate.split(",");
                // Entries are checked in list order and the first one at or after currentTime
                // wins. An entry that convertStringToDate cannot parse becomes
                // CalendarUtil.MIN_DATE's time and is compared like any other.
                for (String times1 : times) {
                    long temp = convertStringToDate(times1, hour, minute);
                    if (temp >= currentTime) {
                        return temp;
                    }
                }
            }
        } else {
            //非阴历
            Calendar tempCalendar = null;
            // Each frequency calls the matching RecurrenceHelper next method with dtstart and
            // currentDate.
            if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                //每天
                tempCalendar = RecurrenceHelper.nextDailyDate(
                        this.dtstart, currentDate);
            } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                //每周
                tempCalendar = RecurrenceHelper.nextWeeklyDate(
                        this.dtstart, currentDate);
            } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                //每月
                tempCalendar = RecurrenceHelper.nextMonthlyDate(
                        this.dtstart, currentDate);
            } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                //每年
                tempCalendar = RecurrenceHelper.nextYearlyDate(this.dtstart,
                        currentDate);
            }
            // A null result leaves the event at dtstart.
            if (tempCalendar != null) {
                return tempCalendar.getTimeInMillis();
            }
        }
        return this.dtstart;
    }

    /**
     * 获取事项过去最近的一次日期
     */
    public long getLatestHappenedDay() {
        // Mirrors getNextComingDay but looks backwards: a non-repeating event returns dtstart, and
        // currentDate is again today at the event's hour and minute.
        RepeatHelper.RepeatType repeatType = getRepeatType();
        if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT) {
            return this.dtstart;
        }
        Calendar initDate = Calendar.getInstance();
        initDate.setTimeInMillis(this.dtstart);
        initDate.set(Calendar.SECOND, 0);
        initDate.set(Calendar.MILLISECOND, 0);
        int hour = initDate.get(Calendar.HOUR_OF_DAY);
        int minute = initDate.get(Calendar.MINUTE);
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.HOUR_OF_DAY, hour);
        currentDate.set(Calendar.MINUTE, minute);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        long currentTime = currentDate.getTimeInMillis();

        if (lunar) {
            //农历
            if (rdate != null) {
                // 需要计算有效的阳历日期
                long before = this.dtstart;
                // before holds the last entry already passed. Example: with rdate "A,B,C", where A
                // and B are before currentTime and C is not, C stops the loop and B is returned.
                // If A is already upcoming, dtstart is returned. If every entry is past, the loop
                // ends and dtstart is returned rather than C.
                String[] dates = rdate.split(",");
                for (String date : dates) {
                    long temp = convertStringToDate(date, hour, minute);
                    if (temp >= currentTime) {
                        return before;
                    }
                    before = temp;
                }
            }
        } else {
            //非阴历
            Calendar tempCalendar = null;
            // Same frequency dispatch as getNextComingDay, using the RecurrenceHelper last
            // methods.
            if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                //每天
                tempCalendar = RecurrenceHelper.lastDailyDate(
                        this.dtstart, currentDate);
            } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                //每周
                tempCalendar = RecurrenceHelper.lastWeeklyDate(
                        this.dtstart, currentDate);
            } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                //每月
                tempCalendar = RecurrenceHelper.lastMonthlyDate(
                        this.dtstart, currentDate);
            } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                //每年
                tempCalendar = RecurrenceHelper.lastYearlyDate(this.dtstart,
                        currentDate);
            }
            if (tempCalendar != null) {
                return tempCalendar.getTimeInMillis();
            }
        }
        return this.dtstart;
    }


    /**
     * 将日期字符串转换成指定时间点的时间戳
     *
     * @param date      日期字符串：yyyyMMdd
     * @param hourOfDay 小时
     * @param minute    分钟
     */
    private long convertStringToDate(String date, int hourOfDay, int minute) {
        try {
            // Only a string of exactly eight characters is split, into year [0,4), month [4,6) and
            // day [6,8). Any other length, or a null or empty string, gives the MIN_DATE fallback.
            if (!TextUtils.isEmpty(date) && date.length() == 8) {
                String sYear = date.substring(0, 4);
                String sMonth = date.substring(4, 6);
                String sDay = date.substring(6, 8);
                int year = Integer.valueOf(sYear);
                int month = Integer.valueOf(sMonth);
                int day = Integer.valueOf(sDay);
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1. Calendar.getInstance is lenient
                // by default, so an out-of-range day such as 32 rolls into the next month instead
                // of failing.
                calendar.set(year, month - 1, day, hourOfDay, minute, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis();
            } else {
                return CalendarUtil.MIN_DATE.getTimeInMillis();
            }
        } catch (Exception e) {
            // Non-numeric parts make Integer.valueOf throw NumberFormatException, which lands here
            // with the same fallback.
            return CalendarUtil.MIN_DATE.getTimeInMillis();
        }
    }

    /**
     * 获取事项的重复规则
     */
    public RepeatHelper.RepeatType getRepeatType() {
        // The rrule is parsed afresh on every call. A null or empty rule means no repeat.
        if (TextUtils.isEmpty(rrule)) {
            return RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        } else {
            EventRecurrence eventRecurrence = new EventRecurrence();
            eventRecurrence.parse(rrule);
            // 频率：7=每年，6=每月，5=每周，4=每天
            if (eventRecurrence.freq == 7) {
                return RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR;
            }
            if (eventRecurrence.freq == 6) {
                return RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH;
            }
            if (eventRecurrence.freq == 5) {
                return RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK;
            }
            if (eventRecurrence.freq == 4) {
                return RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY;
            }
            // Any frequency other than 4 to 7 also maps to no repeat.
            return RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
    }

    /**
     * 设置重复规则
     */
    public void setRepeatType(RepeatHelper.RepeatType repeatType) {
        EventRecurrence eventRecurrence = new EventRecurrence();
        // Weekly and monthly rules copy the day of the week or the day of the month from the
        // current dtstart, so set dtstart first; changing dtstart later does not update the rule.
        // Any other type, including REPEAT_TYPE_NO_REPEAT, leaves eventRecurrence untouched before
        // its toString result is stored.
        if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
            //每天
            eventRecurrence.setDaily();
        } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
            //每周
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dtstart);
            eventRecurrence.setWeekly(calendar.get(Calendar.DAY_OF_WEEK));
        } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
            //每月
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dtstart);
            eventRecurrence.setMonthly(calendar.get(Calendar.DAY_OF_MONTH));
        } else if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
            //每年
            eventRecurrence.setYearly();
        }
        setRrule(eventRecurrence.toString());
    }

    public boolean isNewEvent() {
        // id starts at -1 and stays negative until setId stores a real id.
        return id < 0;
    }

    public boolean isValid() {
        // Only the title is checked; times and repeat rules are not.
        return !TextUtils.isEmpty(title);
    }

    /**
     * 判断不重复的事项是否已经过了最晚的提醒时间
     */
    public boolean isAlertPassedEvent(int reminder) {
        // reminder is a mask decoded by ReminderHelper.fromMask. Zero or a negative value means
        // there is no reminder, so nothing can have passed.
        if (reminder <= 0) {
            return false;
        }
        RepeatHelper.RepeatType repeatType = getRepeatType();
        // A repeating event falls through to false.
        if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT) {
            long current = System.currentTimeMillis();
            List<ReminderHelper.ReminderType> types = ReminderHelper.fromMask(reminder);
            if (types != null && types.size() > 0) {
                long latestAlertTime = Long.MIN_VALUE;
                for (ReminderHelper.ReminderType type: types) {
                    // Each reminder fires type.getMinutes() minutes before dtstart, and the latest
                    // of these times is kept. Example: dtstart 10:00 with reminders of 0 and 30
                    // minutes gives 10:00 and 09:30, so the event counts as passed from 10:00 on.
                    long time = this.dtstart - type.getMinutes() * DateUtils.MINUTE_IN_MILLIS;
                    if (latestAlertTime < time) {
                        latestAlertTime = time;
                    }
                }
                if (current >= latestAlertTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 每次从日历客户端拉取数据时需要对数据进行一层修复
     *
     * @param hasAlarm 该事项是否在提醒表中存在提醒
     */
    public void repairEvent(boolean hasAlarm) {
        // hasAlarm is replaced by the caller's result.
        this.hasAlarm = hasAlarm;
        if (TextUtils.isEmpty(rrule)) {
            rdate = null;
        } else if (lunar && this.getRepeatType() == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
            // Only a lunar yearly event keeps rdate, rebuilt from dtstart up to
            // CalendarUtil.MAX_DATE; every other case clears it. The lunar branches of
            // getNextComingDay and getLatestHappenedDay therefore find dates only for lunar yearly
            // events.
            rdate = RecurrenceHelper.lunarYearlyDates(this.dtstart, CalendarUtil.MAX_DATE.getTimeInMillis());
        } else {
            rdate = null;
        }
    }

    /**
     * 获取事项的ContentValues对象，用于向日历写入
     */
    public ContentValues getContentValues() {
        // Keys match the field names, except that reminderMinutes is written as "minutes". The
        // booleans lunar and hasAlarm are stored as 1 or 0, and null strings are put as null
        // values.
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
        values.put("minutes", reminderMinutes);
        values.put("method", method);
        values.put("type", type);
        values.put("extra", extra);
        return values;
    }
}
