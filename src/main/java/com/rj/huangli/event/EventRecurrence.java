package com.rj.huangli.event;

import android.text.TextUtils;

/**
 * An RFC 5545 repeat rule (RRULE) in the subset the events use: a frequency, with the weekday of a
 * weekly rule and the day of month of a monthly one, e.g. "FREQ=WEEKLY;BYDAY=MO". The frequency
 * codes are those of the platform calendar: 4 daily, 5 weekly, 6 monthly, 7 yearly, 0 unset.
 */
public class EventRecurrence {

    /**
     * The codes are consecutive, so FREQ_NAMES[freq - DAILY] names each one. Keep both in step.
     */
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    private static final String[] FREQ_NAMES = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    /**
     * Index + 1 is Calendar.DAY_OF_WEEK: SU gives 1 and SA gives 7.
     */
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public int freq;
    /** Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday) of a weekly rule, 0 when not set. */
    public int byDay;
    /** Day of month of a monthly rule, 0 when not set. */
    public int byMonthDay;

    public void setDaily() {
        freq = DAILY;
    }

    public void setWeekly(int dayOfWeek) {
        freq = WEEKLY;
        byDay = dayOfWeek;
    }

    public void setMonthly(int dayOfMonth) {
        freq = MONTHLY;
        byMonthDay = dayOfMonth;
    }

    public void setYearly() {
        freq = YEARLY;
    }

    /** Reads a rule written by toString; unknown parts are skipped. */
    public void parse(String rule) {
        // Everything is reset first, so a rule without BYDAY or BYMONTHDAY leaves those fields 0
        // rather than keeping an earlier parse's values.
        freq = 0;
        byDay = 0;
        byMonthDay = 0;
        if (TextUtils.isEmpty(rule)) return;
        for (String part : rule.split(";")) {
            int eq = part.indexOf('=');
            // Parts without a key (no '=', or '=' first) are skipped.
            if (eq <= 0) continue;
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if ("FREQ".equals(key)) {
                for (int i = 0; i < FREQ_NAMES.length; i++) {
                    // An unknown frequency name leaves freq at 0, so toString gives "".
                    if (FREQ_NAMES[i].equals(value)) freq = DAILY + i;
                }
            } else if ("BYDAY".equals(key)) {
                for (int i = 0; i < DAY_NAMES.length; i++) {
                    if (DAY_NAMES[i].equals(value)) byDay = i + 1;
                }
            } else if ("BYMONTHDAY".equals(key)) {
                try {
                    // A value that is not a number leaves byMonthDay at 0.
                    byMonthDay = Integer.parseInt(value);
                } catch (NumberFormatException ignore) {
                }
            }
        }
    }

    /** The rule text, empty when no frequency is set. */
    @Override
    public String toString() {
        // A byDay outside 1..7 or a byMonthDay of 0 or less is left out of the text.
        if (freq < DAILY || freq > YEARLY) return "";
        StringBuilder sb = new StringBuilder("FREQ=").append(FREQ_NAMES[freq - DAILY]);
        if (freq == WEEKLY && byDay >= 1 && byDay <= 7) sb.append(";BYDAY=").append(DAY_NAMES[byDay - 1]);
        if (freq == MONTHLY && byMonthDay > 0) sb.append(";BYMONTHDAY=").append(byMonthDay);
        return sb.toString();
    }
}
