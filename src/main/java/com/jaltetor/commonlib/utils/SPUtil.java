package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The upgrade SDK's preferences (file named in CommonUtil.init); a value is read back as the type
 * of its default.
 */
public final class SPUtil {

    private static SharedPreferences sp() {
        return CommonUtil.getContext().getSharedPreferences(CommonUtil.spName, Context.MODE_PRIVATE);
    }

    /**
     * The default's type picks the getter. Any other default must be a String or null, or the cast
     * throws. A key stored with a different type makes SharedPreferences throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T defValue) {
        SharedPreferences sp = sp();
        Object value;
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    /**
     * Any other type, null included, is stored as String.valueOf: null becomes "null", and a
     * Double reads back only as a string. apply writes asynchronously.
     */
    public static void setValue(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
