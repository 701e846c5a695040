package com.jaltetor.commonlib.utils;

public final class TypeConversionUtil {

    /**
     * Null, empty, non-numeric or out-of-range input returns defValue.
     */
    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defValue;
        }
    }
}
