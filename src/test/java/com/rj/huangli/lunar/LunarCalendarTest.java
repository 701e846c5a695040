package com.rj.huangli.lunar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rj.huangli.bean.FestivalSolarTermItem;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Solar to lunar, stems and branches, solar terms, and back. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    @Test
    public void solarDateGivesLunarDateGanzhiAndSolarTermAndBack() {
        // 2026-12-13 is 冬月初五 of 2026, a 辛酉 day in the 庚子 month
        int[] lunar = LunarCalendar.solarToLunar(2026, Calendar.DECEMBER, 13);
        // The lunar date is {year, month, day, leap flag}. The lunar month counts from 1, while
        // the Calendar month passed in counts from 0. The flag is 0 here, for a common month.
        assertArrayEquals(new int[]{2026, 11, 5, 0}, lunar);
        assertEquals("冬月初五", LunarFormatter.format(lunar));
        assertEquals("辛酉", LunarFormatter.formatGanzhi(LunarFormatter.getDayIndex(2026, Calendar.DECEMBER, 13)));
        assertEquals("庚子", LunarFormatter.formatGanzhi(LunarFormatter.getMonthIndex(2026, Calendar.DECEMBER, 13)));
        assertEquals("丙午", LunarFormatter.formatGanzhi(LunarFormatter.getYearIndex(2026, Calendar.DECEMBER, 13)));

        assertEquals(1005, LunarCalendar.getSolarTermId(LunarCalendar.getDateInfo(date(2026, Calendar.APRIL, 5))));
        assertEquals("冬至", LunarCalendar.getLunarLabel(date(2026, Calendar.DECEMBER, 22)));
        // A day that is not a solar term gives id 0.
        assertEquals(0, LunarCalendar.getSolarTermId(LunarCalendar.getDateInfo(date(2026, Calendar.DECEMBER, 13))));
        // the solar-term list: 冬至 is the only one left in 2026 after 12-13; 2027 starts with 小寒
        List<FestivalSolarTermItem> left = LunarFormatter.getSolarTermsForYear(2026, date(2026, Calendar.DECEMBER, 13));
        assertEquals(1, left.size());
        assertEquals(1022, left.get(0).getId());
        // The second argument asks for 24 terms, a whole year, running from 小寒 to 冬至.
        List<FestivalSolarTermItem> next = LunarFormatter.getSolarTermsNextYear(2027, 24);
        assertEquals(24, next.size());
        assertEquals("小寒", next.get(0).getName());
        assertEquals("冬至", next.get(23).getName());

        assertSameDay(date(2026, Calendar.DECEMBER, 13), LunarFormatter.lunarToSolar(2026, 11, 5, false));
        // 2025 has a leap sixth month: 闰六月初一 is 2025-07-25, the common 六月初一 2025-06-25
        assertSameDay(date(2025, Calendar.JULY, 25), LunarFormatter.lunarToSolar(2025, 6, 1, true));
        assertSameDay(date(2025, Calendar.JUNE, 25), LunarFormatter.lunarToSolar(2025, 6, 1, false));
        assertArrayEquals(new int[]{2025, 6, 1, 1}, LunarCalendar.solarToLunar(2025, Calendar.JULY, 25));
    }

    /**
     * clear() zeroes the time and other fields first, so two dates built here differ only in the
     * day.
     */
    private static Calendar date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }

    /**
     * Only the year, month and day are compared, so the time fields of a converted date do not
     * matter.
     */
    private static void assertSameDay(Calendar expected, Calendar actual) {
        assertEquals(expected.get(Calendar.YEAR), actual.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.MONTH), actual.get(Calendar.MONTH));
        assertEquals(expected.get(Calendar.DAY_OF_MONTH), actual.get(Calendar.DAY_OF_MONTH));
    }
}
