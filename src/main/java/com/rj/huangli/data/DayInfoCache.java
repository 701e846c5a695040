/*
 * Builds and caches the text shown under each date in the calendar grid, keyed in an LRU cache by
 * the date integer from CalendarUtil.encodeDate. A date with a festival, a lunar label or
 * plum-rain text gets a DayLabel, and applyLabelWithId picks its title and subtitle by priority.
 * Other dates get lunar date text. For the first five days of a lunar month, labels for the whole
 * run from lunar day 1 are built and cached together, so the first plain day can show the month
 * text. getDayInfo is the entry point; every other method here is private.
 */
package com.rj.huangli.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.rj.huangli.database.entity.FestivalEntity;
import com.rj.huangli.festival.FestivalManager;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.CalendarUtil;

import java.util.Calendar;

public class DayInfoCache {

    /**
     * 按日期缓存的标签数量上限
     */
    private static final int MAX_CACHE_SIZE = 768 * 4 ;

    /**
     * 农历月初需要逐日检查的天数
     */
    private static final int LOOKAHEAD_DAYS = 5;

    /**
     * LruCache counts entries by default, so this holds up to 3072 dates.
     */
    private static LruCache<Integer, DayLabel> cache = new LruCache<Integer, DayLabel>(MAX_CACHE_SIZE);

    /**
     * 获取某个日期在日历上显示的标签信息
     */
    public static DayLabel getDayInfo(Context context, @NonNull Calendar calendar) {
        int date = CalendarUtil.encodeDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        DayLabel info = cache.get(date);
        // putDayInfo never replaces an existing entry, so a cached label with an empty title is
        // rebuilt here on every call instead of being overwritten.
        if (info == null || TextUtils.isEmpty(info.getTitle())) {
            info = buildDayInfo(context, calendar);
            putDayInfo(date, info);
        }
        return info;
    }

    private static void putDayInfo(int date, DayLabel info) {
        if (cache.get(date) == null) {
            cache.put(date, info);
        }
    }

    public static void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    private static DayLabel buildDayInfo(Context context, Calendar calendar) {
        // 先查节日
        DayLabel info = buildFestivalInfo(context, calendar);

        // 没有节日时使用农历文字
        if (info != null) {
            return info;
        } else {
            return buildDayInfoWithLookahead(context, calendar);
        }
    }

    private static String getFestivalLabel(FestivalEntity info) {
        if (info == null) {
            return null;
        }

        // Names of up to four characters are shown in full; longer or empty names fall back to the
        // festival's short name.
        if (!TextUtils.isEmpty(info.getName()) && info.getName().length() <= 4) {
            return info.getName();
        } else {
            return info.getShortName();
        }
    }

    private static void applyLabel(DayLabel label, String name, int kind, int priority) {
        applyLabelWithId(label, name, kind, priority, 0);
    }

    private static void applyLabelWithId(DayLabel label, String name, int kind, int priority, int festivalId) {
        if (label != null && !TextUtils.isEmpty(name)) {
            // Example: a festival at priority 30 holds the title when a lunar label at 40 arrives;
            // the festival moves to the subtitle and the lunar label takes the title. A plum-rain
            // text at 20 then loses to both, because the subtitle already holds a higher priority,
            // and is dropped. Equal priority never displaces the current title.
            if (!TextUtils.isEmpty(label.getTitle())) {
                if (priority > label.getPriority()) {
                    label.setSubtitle(label.getTitle());
                    label.setLevel(label.getKind());
                    label.setPrevPriority(label.getPriority());
                    label.setPrevFestivalId(label.getFestivalId());

                    label.setTitle(name);
                    label.setKind(kind);
                    label.setPriority(priority);
                    label.setFestivalId(festivalId);
                } else if (TextUtils.isEmpty(label.getSubtitle()) || priority > label.getPrevPriority()) {
                    label.setSubtitle(name);
                    label.setLevel(kind);
                    label.setPrevPriority(priority);
                    label.setPrevFestivalId(festivalId);
                }
            } else {
                label.setTitle(name);
                label.setKind(kind);
                label.setPriority(priority);
                label.setFestivalId(festivalId);
            }
        }
    }

    private static DayLabel buildFestivalInfo(Context context, @NonNull Calendar calendar) {
        DayLabel result = new DayLabel();

        FestivalManager.FestivalPair pair = FestivalManager.getFestivalInfo(calendar.getTimeInMillis());
        String lunar = LunarCalendar.getLunarLabel(calendar);
        String plumRain = FestivalManager.getPlumRainTextAt(context, calendar.getTimeInMillis());

        if (pair != null && !pair.isEmpty()) {
            if (pair.primaryFestival != null) {
                // Festival type 2 is shown with the KIND_IMPORTANT color; every other type uses
                // KIND_FESTIVAL.
                int kind = pair.primaryFestival.getType() == 2 ? DayLabel.KIND_IMPORTANT : DayLabel.KIND_FESTIVAL;
                applyLabelWithId(result, getFestivalLabel(pair.primaryFestival), kind,
                        pair.primaryFestival.getPriority(), pair.primaryFestival.getFestivalId());
            }
            if (pair.secondaryFestival != null) {
                int kind = pair.secondaryFestival.getType() == 2 ? DayLabel.KIND_IMPORTANT : DayLabel.KIND_FESTIVAL;
                applyLabelWithId(result, getFestivalLabel(pair.secondaryFestival), kind,
                        pair.secondaryFestival.getPriority(), pair.secondaryFestival.getFestivalId());
            }
        }

        if (!TextUtils.isEmpty(lunar)) {
            // Fixed priorities: 40 for the lunar label and 20 for plum-rain text, set against
            // whatever priorities the festivals carry.
            applyLabel(result, lunar, DayLabel.KIND_GOOD, 40);
        }

        if (!TextUtils.isEmpty(plumRain)) {
            applyLabel(result, plumRain, DayLabel.KIND_SOLAR_TERM, 20);
        }

        // Null rather than an empty label tells buildDayInfo to fall back to lunar date text.
        if (TextUtils.isEmpty(result.getTitle())) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Synchronized because one pass reads and fills cache entries for several dates.
     */
    private static synchronized DayLabel buildDayInfoWithLookahead(Context context, @NonNull Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();

        int year = start.get(Calendar.YEAR);
        int month = start.get(Calendar.MONTH);
        int day = start.get(Calendar.DAY_OF_MONTH);
        int date = CalendarUtil.encodeDate(year, month + 1, day);

        DayLabel dest = cache.get(date);
        if (dest != null) {
            return dest;
        }

        dest = new DayLabel();

        // Passes the zero-based Calendar month as read; info[2] is the lunar day of the month.
        int[] info = LunarCalendar.solarToLunar(year, month, day);
        if (info == null) {
            dest.setTitle("");
            return dest;
        }
        int lunarDay = info[2];
        // After lunar day 5 the date cannot be one of the month's first plain days, so only its
        // display text is returned; getDayInfo then caches it.
        if (lunarDay > LOOKAHEAD_DAYS) {
            dest.setTitle(LunarFormatter.getDisplayText(info));
            return dest;
        }

        // 从农历月初开始逐日生成标签
        start.add(Calendar.DAY_OF_MONTH, -lunarDay);
        DayLabel label = null;
        boolean headerBeforeOnly = false;
        for (int i = 0; i < LOOKAHEAD_DAYS; i++) {
            start.add(Calendar.DAY_OF_MONTH, 1);
            int y = start.get(Calendar.YEAR);
            int m = start.get(Calendar.MONTH);
            int d = start.get(Calendar.DAY_OF_MONTH);
            int dt = CalendarUtil.encodeDate(y, m + 1, d);

            // 已缓存的日期
            DayLabel info1 = cache.get(dt);
            if (info1 != null) {

                // A cached plain label (kind 0) means the month's first plain day is already
                // taken, so later plain days show date text.
                if (info1.getKind() == 0) {
                    headerBeforeOnly = true;
                }

                if (date == dt) {
                    dest = info1;
                }

                continue;
            }

            // 节日
            label = buildFestivalInfo(context, start);
            if (label != null) {
                putDayInfo(dt, label);
                if (date == dt) {
                    dest = label;
                }
                continue;
            }

            // 本月第一个普通日期显示月份文字，其余显示日期文字
            info = LunarCalendar.solarToLunar(y, m, d);
            label = new DayLabel();
            label.setKind(0);
            // Example: if lunar day 1 is a festival and day 2 is plain, day 2 gets the month text
            // and days 3 to 5 get display text; a plain lunar day 1 itself gets display text.
            if (headerBeforeOnly) {
                label.setTitle(LunarFormatter.getDisplayText(info));
            } else if (info != null && info[2] == 1) {
                label.setTitle(LunarFormatter.getDisplayText(info));
            } else {
                label.setTitle(LunarFormatter.getMonthText(info));
            }
            putDayInfo(dt, label);
            headerBeforeOnly = true;

            if (date == dt) {
                dest = label;
            }
        }

        return dest;
    }
}
