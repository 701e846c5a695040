package com.rj.huangli.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rj.huangli.database.entity.FestivalEntity;
import com.rj.huangli.festival.FestivalManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The holiday status and the festivals of a day, after the start's import. */
@RunWith(RobolectricTestRunner.class)
public class HolidayAndFestivalTest {

    @Test
    public void holidayStatusOfADay() {
        // The three statuses in turn: a day off, a day marked as a working day, and a day with
        // neither mark.
        assertEquals(HolidayManager.STATUS_OFF, HolidayManager.getHolidayStatus(date(2026, Calendar.OCTOBER, 1)));
        assertEquals(HolidayManager.STATUS_WORK, HolidayManager.getHolidayStatus(date(2026, Calendar.OCTOBER, 10)));
        assertEquals(HolidayManager.STATUS_NONE, HolidayManager.getHolidayStatus(date(2026, Calendar.OCTOBER, 12)));
        assertEquals(HolidayManager.STATUS_OFF, HolidayManager.getHolidayStatus(date(2027, Calendar.JANUARY, 1)));
    }

    @Test
    public void festivalsOfADaySolarLunarAndComputed() {
        assertTrue(names(date(2026, Calendar.OCTOBER, 1)).contains("国庆节"));
        // lunar 8/15
        assertTrue(names(date(2026, Calendar.SEPTEMBER, 25)).contains("中秋节"));
        // the last day of lunar month 12, and the day before 清明
        assertTrue(names(date(2026, Calendar.FEBRUARY, 16)).contains("除夕"));
        assertTrue(names(date(2026, Calendar.APRIL, 4)).contains("寒食节"));
        // An empty list, not null, for a day with no festival.
        assertEquals(new ArrayList<String>(), names(date(2026, Calendar.DECEMBER, 14)));

        // getFestivalInfo takes epoch millis, so date() zeroing the time matters here.
        FestivalManager.FestivalPair pair = FestivalManager.getFestivalInfo(date(2026, Calendar.FEBRUARY, 17).getTimeInMillis());
        assertEquals("春节", pair.primaryFestival.getName());
    }

    private static List<String> names(Calendar day) {
        List<String> names = new ArrayList<>();
        for (FestivalEntity f : FestivalManager.getFestivalsOfDay(day)) {
            names.add(f.getName());
        }
        return names;
    }

    private static Calendar date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so each date is midnight and the same date always gives
        // the same millis.
        c.clear();
        c.set(y, m, d);
        return c;
    }
}
