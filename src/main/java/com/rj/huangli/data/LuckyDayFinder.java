/*
 * Finds the days in one solar or lunar month whose almanac record contains a given activity
 * keyword. Each day is turned into a pair of indexes, a month branch and a sixty-day cycle
 * position. The record for that pair comes from a cache filled by preloadActions, or straight from
 * AlmanacDataLoader when the cache lacks it. findLuckyDays scans one month and marks its first
 * match, and findLuckyDaysInMonths calls it for consecutive months and joins the results. Only
 * years 1901 to 2099, and months no earlier than the current one, are searched.
 */
package com.rj.huangli.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.bean.LuckyDayInquiry;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.view.AlertTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LuckyDayFinder {
    public static final String[] ACTIONS_SET_A = {"嫁娶", "会亲友", "理发", "求医", "交易", "动土", "祭祀", "安葬"};
    public static final String[] ACTIONS_SET_B = {"嫁娶", "纳采", "纳婿", "安床", "会亲友", "出行", "扫舍", "入学", "理发", "习艺", "伐木", "栽种", "求医", "探病", "针灸", "移徙"};
    public static final String[] ACTIONS_SET_C = {"开市", "出货财", "赴任", "订盟", "纳财", "立券", "交易", "置产"};
    public static final String[] ACTIONS_SET_D = {"搬家", "盖屋", "开渠", "动土", "作灶", "造仓", "作梁", "上梁", "补垣", "掘井"};
    public static final String[] ACTIONS_SET_E = {"祭祀", "求嗣", "开光", "祈福", "入殓", "安葬", "安香", "除服", "修坟", "行丧"};

    /**
     * Keyed by branch * 100 + cycle, so keys run from 0 to 1159 and never collide, because cycle
     * stays below 100.
     */
    private static SparseArray<String[]> actionCache = new SparseArray<>();

    public static void preloadActions(Context context) {
        // Runs only while the cache is empty, and then issues 12 × 60 = 720 record queries.
        if (actionCache.size() != 0) {
            return;
        }
        for (int i = 0 ; i < 12 ; i++) {
            for (int j = 0 ; j < 60 ; j++) {
                String[] desc = AlmanacDataLoader.queryDayRecord(context, i, j);
                actionCache.put(i * 100 + j, desc);
            }
        }
    }

    public static String[] getActions(int branch, int cycle) {
        // Negative indexes are not rejected here; a key with no entry returns null, as does an
        // empty cache.
        if (branch > 11 || cycle > 59) {
            return null;
        }
        if (actionCache == null || actionCache.size() == 0) {
            return null;
        } else {
            try {
                return actionCache.get(branch * 100 + cycle);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static List<LuckyDayInquiry> findLuckyDays(Context context, Calendar calendar,
                                                      String keyword, boolean best, AlertTimePicker.CalendarTypeEnum currentCalendarType) {
        if (context == null || calendar == null || TextUtils.isEmpty(keyword)) {
            return null;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();

        // 仅支持 1901 - 2099 年
        if (year < 1901 || year > 2099) {
            return null;
        }
        // Months before the current solar month are rejected; the current month is still scanned
        // in full from its first day.
        if (year < today.get(Calendar.YEAR)
                || year == today.get(Calendar.YEAR) && month < today.get(Calendar.MONTH)) {
            return null;
        }

        List<LuckyDayInquiry> datesFound = new ArrayList<>() ;
        // In solar mode start and end are the caller's calendar itself, so it is left moved past
        // the scanned month; findLuckyDaysInMonths passes a clone.
        Calendar start = calendar ;
        Calendar end ;
        int numberOfDays ;
        if (currentCalendarType == AlertTimePicker.CalendarTypeEnum.SOLAR) {
            numberOfDays = LunarFormatter.getSolarMonthDays(year, month);
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            int[] lunarDate = LunarFormatter.toLunarDate(year, month, day);
            // Index 3 of the lunar date flags a leap month, so the scan starts on day 1 of that
            // leap month and runs for that month's length.
            start = LunarFormatter.lunarToSolar(lunarDate[0], lunarDate[1], 1, lunarDate[3] == 1);
            numberOfDays = lunarMonthDays(lunarDate);
        }
        end = start ;

        for (int i = 0 ; i < numberOfDays ; i++) {
             int y = end.get(Calendar.YEAR);
             int m = end.get(Calendar.MONTH);
             int d = end.get(Calendar.DAY_OF_MONTH);
            int monthBranch = LunarFormatter.getCyclicalMonth(y, m, d);
            int cycle = LunarFormatter.getCyclicalDay(y, m, d);
            // Example: cycle 14 with monthBranch 3 gives (3 - 2) % 12 = 1, then (14 - 1) % 12 = 1,
            // so branch is 1; adding 12 and taking the modulo again keeps the result in 0 to 11
            // when the difference is negative.
            int branch = ((cycle - ((monthBranch - 2) % 12)) % 12 + 12) % 12;
            cycle = cycle % 60 ; // 60 为一个干支循环

            // 优先使用预加载的缓存，没有时再查询
            String[] actions = getActions(branch, cycle);
            if (actions == null) {
                actions = AlmanacDataLoader.queryDayRecord(context, branch, cycle);
            }
            // When best is set the record's first entry is used, otherwise its second; a day with
            // no record or an empty entry never matches.
            String action = actions == null ? null : best ? actions[0] : actions[1];
            if (!TextUtils.isEmpty(action) && action.contains(keyword)) {
                LuckyDayInquiry item = new LuckyDayInquiry() ;
                Calendar date = (Calendar) end.clone();
                item.setCalendar(date);
                int fromDays = (int) CalendarUtil.daysBetween(today.getTimeInMillis(), date.getTimeInMillis());
                // Dates before today give a negative count and keep the default daysAway.
                if (fromDays >= 0) {
                    item.setDaysAway(fromDays);
                }
                datesFound.add(item);
            }

            end.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Each match carries this month's total count, and only the first is flagged as start, so
        // joined months keep one start flag per month.
        for (int i = 0 ; i < datesFound.size() ; i++) {
            LuckyDayInquiry item = datesFound.get(i);
            if (i == 0) {
                item.setStart(true);
            }
            item.setMatchCount(datesFound.size());
            datesFound.set(i, item);
        }

        return datesFound ;
    }

    /** Days of the lunar month of a solarToLunar result (its leap month when index 3 is 1). */
    private static int lunarMonthDays(int[] lunarDate) {
        return lunarDate[3] == 1 ? LunarFormatter.getLeapMonthDays(lunarDate[0])
                : LunarFormatter.getLunarMonthDays(lunarDate[0], lunarDate[1]);
    }

    /**
     * A numberOfMonths of zero or less returns an empty list; the passed calendar itself is
     * advanced one month per pass.
     */
    public static List<LuckyDayInquiry> findLuckyDaysInMonths(Context context, Calendar calendar, int numberOfMonths, String keyword, boolean best, AlertTimePicker.CalendarTypeEnum currentCalendarType) {
        List<LuckyDayInquiry> results = new ArrayList<>();
        if (calendar == null) {
            return results;
        }
        for (int i = 0 ; i < numberOfMonths ; i++) {
            Calendar cal2 = (Calendar) calendar.clone();
            List<LuckyDayInquiry> sub = findLuckyDays(context, cal2, keyword, best, currentCalendarType);
            if (sub != null && sub.size() != 0) {
                results.addAll(sub);
            }
            int calYear = calendar.get(Calendar.YEAR);
            // Solar mode, or a year outside the lunar range, steps a whole solar month;
            // findLuckyDays returns null for such years anyway.
            if (currentCalendarType == AlertTimePicker.CalendarTypeEnum.SOLAR || calYear < 1901 || calYear > 2099) {
                calendar.add(Calendar.MONTH, 1);
            } else {
                // to the first day of the next lunar month
                int[] lunarDate = LunarFormatter.toLunarDate(calYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Example: on lunar day 10 of a 30-day month this adds 30 - 10 + 1 = 21 days and
                // lands on day 1 of the next lunar month, so from the second pass on each call
                // starts on a lunar first day.
                calendar.add(Calendar.DAY_OF_MONTH, lunarMonthDays(lunarDate) - lunarDate[2] + 1);
            }
        }
        return results;
    }
}
