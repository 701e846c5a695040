package com.rj.huangli.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.bean.LuckyDayInquiry;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.view.AlertTimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The days whose yi list holds the keyword, over the coming months. */
@RunWith(RobolectricTestRunner.class)
public class LuckyDayFinderTest {

    @Test
    public void findsMatchingDaysIncludingThoseWhoseRawKeyIsNegative() {
        Context context = RuntimeEnvironment.getApplication();
        // This searches the yi lists over 24 months from today, by solar month.
        List<LuckyDayInquiry> days = LuckyDayFinder.findLuckyDaysInMonths(context, Calendar.getInstance(), 24,
                "祭祀", true, AlertTimePicker.CalendarTypeEnum.SOLAR);
        assertFalse(days.isEmpty());
        boolean negativeKeySeen = false;
        for (LuckyDayInquiry day : days) {
            Calendar c = day.getCalendar();
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
            int month = LunarFormatter.getCyclicalMonth(y, m, d), cycle = LunarFormatter.getCyclicalDay(y, m, d);
            // Java's % keeps the sign of the left operand, so raw can fall below 0. For example,
            // cycle 1 and month 10 give (1 − 8) % 12 = −7, and (−7 + 12) % 12 = 5.
            int raw = (cycle - ((month - 2) % 12)) % 12;
            negativeKeySeen |= raw < 0;
            // The key is brought into 0..11 and the cycle day into 0..59 before the record is
            // read.
            String[] record = AlmanacDataLoader.queryDayRecord(context, (raw + 12) % 12, cycle % 60);
            assertTrue(record[0].contains("祭祀"));
        }
        // these days are the ones whose raw key comes out negative before it is brought into 0..11
        assertTrue(negativeKeySeen);
    }

    /** Searched in the lunar calendar from a month's last day, the months follow one another: no day is found
     * twice and no month is left out (祭祀 comes round far more often than once a month). */
    @Test
    public void lunarMonthsFollowOneAnother() {
        // The search starts on the last day of lunar month 3 of 2090, so the next month begins the
        // very next day.
        Calendar start = LunarFormatter.lunarToSolar(2090, 3, LunarFormatter.getLunarMonthDays(2090, 3), false);
        List<LuckyDayInquiry> days = LuckyDayFinder.findLuckyDaysInMonths(RuntimeEnvironment.getApplication(), start, 12,
                "祭祀", true, AlertTimePicker.CalendarTypeEnum.LUNAR);
        for (int i = 1; i < days.size(); i++) {
            long apart = days.get(i).getCalendar().getTimeInMillis() - days.get(i - 1).getCalendar().getTimeInMillis();
            // Each found day must come strictly after the one before it (a duplicate gives 0). It
            // must also come less than 29 days later, or a month was skipped.
            assertTrue(apart > 0 && apart < 29L * 24 * 60 * 60 * 1000);
        }
    }

    @Test
    public void aKeywordNoDayHoldsFindsNothing() {
        // A keyword no day holds yields an empty list.
        assertTrue(LuckyDayFinder.findLuckyDaysInMonths(RuntimeEnvironment.getApplication(), Calendar.getInstance(), 24,
                "无此事项", true, AlertTimePicker.CalendarTypeEnum.SOLAR).isEmpty());
    }

    /** Every keyword of the search grid finds days as a yi and as a ji; 探病 only as a ji (no 建除 day makes it a yi). */
    @Test
    public void everyKeywordOfTheGridFindsDays() {
        Context context = RuntimeEnvironment.getApplication();
        LuckyDayFinder.preloadActions(context);
        String[][] sets = {LuckyDayFinder.ACTIONS_SET_A, LuckyDayFinder.ACTIONS_SET_B, LuckyDayFinder.ACTIONS_SET_C,
                LuckyDayFinder.ACTIONS_SET_D, LuckyDayFinder.ACTIONS_SET_E};
        for (String[] set : sets) {
            for (String keyword : set) {
                for (boolean yi : new boolean[]{true, false}) {
                    // 探病 is checked only as a ji.
                    if (yi && keyword.equals("探病")) continue;
                    // The message names the keyword and yi or ji, so a failure shows which search
                    // came up empty.
                    assertFalse(keyword + (yi ? " yi" : " ji"), LuckyDayFinder.findLuckyDaysInMonths(context, Calendar.getInstance(), 12,
                            keyword, yi, AlertTimePicker.CalendarTypeEnum.SOLAR).isEmpty());
                }
            }
        }
    }
}
