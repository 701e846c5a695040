package com.pelvivia.util.sp;

import android.content.SharedPreferences;

import com.pelvivia.util.json.IJsonAble;

import java.util.List;

/**
 * Reads and writes one preferences file of the SDK. Each put is applied at once; putString also
 * hands back the editor.
 */
public interface IPrefAccessor {
    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    boolean getBoolean(String key, boolean defValue);

    /**
     * Never null: a missing or unreadable entry gives an empty list.
     */
    List<String> getStrList(String key);

    <T extends IJsonAble> T getJsonAbleObject(String key, Class<T> clazz);

    /**
     * The returned editor has already been applied. Further changes on it need another apply.
     */
    SharedPreferences.Editor putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putStrList(String key, List<String> value);

    void putJsonAbleObject(String key, IJsonAble value);
}
