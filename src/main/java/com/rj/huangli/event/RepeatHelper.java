/*
 * Converts repeat choices between display names and RepeatType, and supplies the lists of names a
 * picker offers in each context. The lists hold names rather than enum values, so a chosen name
 * comes back through fromName. fromName matches the name exactly against each constant's name and
 * falls back to no repeat.
 */
package com.rj.huangli.event;

import android.text.TextUtils;

/**
 * 重复类型转换
 */
public class RepeatHelper {

    private static final String[] ALL_REPEAT_NAMES;
    private static final String[] YEARLY_REPEAT_NAMES;
    private static final String[] WEEKLY_REPEAT_NAMES;
    private static final String[] MONTHLY_REPEAT_NAMES;

    static {
        ALL_REPEAT_NAMES = new String[]{
                RepeatType.REPEAT_TYPE_NO_REPEAT.getName(),
                RepeatType.REPEAT_TYPE_EVERY_YEAR.getName(),
                RepeatType.REPEAT_TYPE_EVERY_MONTH.getName(),
                RepeatType.REPEAT_TYPE_EVERY_WEEK.getName(),
                RepeatType.REPEAT_TYPE_EVERY_DAY.getName()
        };
        // Each list is a prefix of ALL_REPEAT_NAMES and starts with no repeat: the yearly list has
        // 2 entries, the monthly list 3, the weekly list 4, and the full list 5.
        YEARLY_REPEAT_NAMES = new String[]{
                RepeatType.REPEAT_TYPE_NO_REPEAT.getName(),
                RepeatType.REPEAT_TYPE_EVERY_YEAR.getName()
        };
        WEEKLY_REPEAT_NAMES = new String[]{
                RepeatType.REPEAT_TYPE_NO_REPEAT.getName(),
                RepeatType.REPEAT_TYPE_EVERY_YEAR.getName(),
                RepeatType.REPEAT_TYPE_EVERY_MONTH.getName(),
                RepeatType.REPEAT_TYPE_EVERY_WEEK.getName()
        };
        MONTHLY_REPEAT_NAMES = new String[]{
                RepeatType.REPEAT_TYPE_NO_REPEAT.getName(),
                RepeatType.REPEAT_TYPE_EVERY_YEAR.getName(),
                RepeatType.REPEAT_TYPE_EVERY_MONTH.getName()
        };
    }

    /**
     * 获取所有可选的重复的名称
     */
    public static String[] getAllRepeatNames() {
        return ALL_REPEAT_NAMES;
    }

    /**
     * 获取以年为单位重复的名称
     */
    public static String[] getYearlyRepeatNames() {
        return YEARLY_REPEAT_NAMES;
    }

    /**
     * 获取以周为单位重复的名称
     */
    public static String[] getWeeklyRepeatNames() {
        return WEEKLY_REPEAT_NAMES;
    }

    /**
     * 获取以月为单位重复的名称
     */
    public static String[] getMonthlyRepeatNames() {
        return MONTHLY_REPEAT_NAMES;
    }

    public static RepeatType fromName(String name) {
        // A null, empty or unknown name gives REPEAT_TYPE_NO_REPEAT, so callers never get null.
        // For example, "每周" gives REPEAT_TYPE_EVERY_WEEK.
        if (TextUtils.isEmpty(name)) return RepeatType.REPEAT_TYPE_NO_REPEAT;
        for (RepeatType type : RepeatType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return RepeatType.REPEAT_TYPE_NO_REPEAT;
    }

    /**
     * The int codes 0 to 4 follow declaration order, and the names must stay unique for fromName
     * to find the right constant.
     */
    public enum RepeatType {
        REPEAT_TYPE_NO_REPEAT("不重复", 0),
        REPEAT_TYPE_EVERY_YEAR("每年", 1),
        REPEAT_TYPE_EVERY_MONTH("每月", 2),
        REPEAT_TYPE_EVERY_WEEK("每周", 3),
        REPEAT_TYPE_EVERY_DAY("每日", 4);

        private String name;
        private int type;

        RepeatType(String name, int type) {
            this.name = name == null ? "" : name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }
}
