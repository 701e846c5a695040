/*
 * Converts strings to numbers without throwing: empty, null or unparsable input yields a default
 * value. The toX family returns boxed wrapper objects and the parseX family returns primitives.
 * Each one-argument variant delegates to its two-argument form with zero as the default. A parse
 * failure prints its stack trace, and then the default is returned.
 */
package com.rj.huangli.utils;

import android.text.TextUtils;

public class NumberParser
{

    public static Integer toInteger(String s) {
        return toInteger(s, 0);
    }
    public static Long toLong(String s) {
        return toLong(s, 0L);
    }
    public static Float toFloat(String s) {
        return toFloat(s, 0F);
    }
    public static Double toDouble(String s) {
        return toDouble(s, 0D);
    }

    public static int parseInt(String data) {
        return parseInt(data, 0);
    }

    /**
     * 解析string类型long数值
     *
     * @return 返回数值类型
     */
    public static long parseLong(String data) {
        return parseLong(data, 0L);
    }

    public static float parseFloat(String data) {
        return parseFloat(data, 0F);
    }

    public static double parseDouble(String data) {
        return parseDouble(data, 0D);
    }

    public static Integer toInteger(String data, int defaultValue) {
        if (TextUtils.isEmpty(data)) {
            // Empty or null input skips parsing and gives the default without printing anything.
            return new Integer(defaultValue);
        }
        try {
            // Integer.valueOf rejects surrounding spaces and out-of-range values; for example,
            // "12a" or "3000000000" land in the catch and return the default.
            return Integer.valueOf(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Integer(defaultValue);
    }

    /**
     * 解析string类型long数值
     *
     * @return 返回数值类型
     */
    public static Long toLong(String data, long defaultValue) {
        if (TextUtils.isEmpty(data)) {
            return new Long(defaultValue);
        }
        try {
            return Long.valueOf(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Long(defaultValue);
    }

    /**
     * 解析string类型float数值
     */
    public static Float toFloat(String data, float defaultValue) {
        if (TextUtils.isEmpty(data)) {
            return new Float(defaultValue);
        }
        try {
            // Float.valueOf also accepts forms such as "1e3" or "NaN", so these are parsed rather
            // than replaced by the default.
            return Float.valueOf(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Float(defaultValue);
    }

    /**
     * 解析string类型double数值
     */
    public static Double toDouble(String data, double defaultValue) {
        if (TextUtils.isEmpty(data)) {
            return new Double(defaultValue);
        }
        try {
            return Double.valueOf(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Double(defaultValue);
    }

    /**
     * 解析string类型integer数值
     *
     * @return 返回数值类型
     */
    public static int parseInt(String data, int defaultInt) {
        if (TextUtils.isEmpty(data)) {
            return defaultInt;
        }
        try {
            // Example: parseInt("42") returns 42, while parseInt("4.2") throws
            // NumberFormatException and returns defaultInt.
            return Integer.parseInt(data);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultInt;
        }
    }

    /**
     * 解析string类型long数值
     *
     * @return 返回数值类型
     */
    public static long parseLong(String data, long defaultValue) {
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        try {
            // Values beyond the long range, such as "9223372036854775808", fail and return
            // defaultValue instead of wrapping around.
            return Long.parseLong(data);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 解析string类型float数值
     *
     * @return 返回数值类型
     */
    public static float parseFloat(String data, float defaultValue) {
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(data);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 解析string类型double数值
     *
     * @return 返回数值类型
     */
    public static double parseDouble(String data, double defaultValue) {
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(data);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

}
