package com.rj.huangli.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rj.huangli.bean.EventEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The repeat rules the reminder list, the calendar and the alarms rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceRulesTest {

    @Test
    public void repeatTypesSurviveTheStoredRule() {
        EventEntry event = new EventEntry();
        event.setDtstart(day(2024, Calendar.MARCH, 13).getTimeInMillis());
        // Each repeat type must read back the same after it is written through the stored rule.
        for (RepeatHelper.RepeatType type : RepeatHelper.RepeatType.values()) {
            event.setRepeatType(type);
            assertEquals(type, event.getRepeatType());
        }
        event.setRepeatType(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK);
        // BYDAY comes from dtstart's weekday: 2024-03-13 is a Wednesday, hence WE.
        assertEquals("FREQ=WEEKLY;BYDAY=WE", event.getRrule());
    }

    @Test
    public void monthlyAndYearlyRepeatsSkipPeriodsWithoutTheDay() {
        long jan31 = day(2024, Calendar.JANUARY, 31).getTimeInMillis();
        // February has no 31st, so a repeat on the 31st goes from Jan 31 straight to Mar 31, and
        // back from Mar 1 to Jan 31.
        assertEquals(day(2024, Calendar.MARCH, 31), RecurrenceHelper.nextMonthlyDate(jan31, day(2024, Calendar.FEBRUARY, 1)));
        assertEquals(day(2024, Calendar.JANUARY, 31), RecurrenceHelper.lastMonthlyDate(jan31, day(2024, Calendar.MARCH, 1)));
        long leapDay = day(2024, Calendar.FEBRUARY, 29).getTimeInMillis();
        // A Feb 29 yearly repeat skips 2025–2027, which have no Feb 29, and lands on 2028-02-29.
        assertEquals(day(2028, Calendar.FEBRUARY, 29), RecurrenceHelper.nextYearlyDate(leapDay, day(2024, Calendar.MARCH, 1)));
        // Counting from Wednesday Mar 13, the first weekly date after Thursday Mar 14 is Wednesday
        // Mar 20.
        assertEquals(day(2024, Calendar.MARCH, 20), RecurrenceHelper.nextWeeklyDate(
                day(2024, Calendar.MARCH, 13).getTimeInMillis(), day(2024, Calendar.MARCH, 14)));
    }

    @Test
    public void aLunarYearlyEventFallsOnEachYearsSolarDate() {
        // 正月初一: 2024-02-10, 2025-01-29, 2026-02-17
        String dates = RecurrenceHelper.lunarYearlyDates(day(2024, Calendar.FEBRUARY, 10).getTimeInMillis(),
                day(2026, Calendar.DECEMBER, 31).getTimeInMillis());
        assertEquals("20240210,20250129,20260217", dates);
        EventEntry springFestival = new EventEntry();
        springFestival.setTitle("春节");
        springFestival.setLunar(true);
        springFestival.setDtstart(day(2024, Calendar.FEBRUARY, 10).getTimeInMillis());
        springFestival.setRepeatType(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR);
        springFestival.repairEvent(false);
        // Only the prefix is checked, because rdate runs on past 2026.
        assertTrue(springFestival.getRdate().startsWith("20240210,20250129,20260217,"));
    }

    private static Calendar day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds. With the time fixed at 08:00, equal days
        // compare equal in assertEquals.
        c.clear();
        c.set(year, month, date, 8, 0);
        return c;
    }
}
