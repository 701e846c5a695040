package com.pelvivia.util.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class WlbSpUtils {

    public static IPrefAccessor getPrefAccessor(Context context, String name) {
        // A null context throws here. Holding the application context keeps no activity alive.
        return new Accessor(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private static class Accessor implements IPrefAccessor {
        private final SharedPreferences sp;

        Accessor(SharedPreferences sp) {
            this.sp = sp;
        }

        @Override
        public String getString(String key, String defValue) {
            // The getters throw ClassCastException when the key holds a value of another type.
            return sp.getString(key, defValue);
        }

        @Override
        public int getInt(String key, int defValue) {
            return sp.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return sp.getLong(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return sp.getBoolean(key, defValue);
        }

        @Override
        public List<String> getStrList(String key) {
            List<String> list = new ArrayList<>();
            try {
                // A missing key reads as "[]". Items that are not strings come back as their text.
                JSONArray array = new JSONArray(sp.getString(key, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (Exception e) {
                // a damaged entry reads as empty
            }
            return list;
        }

        @Override
        public <T extends IJsonAble> T getJsonAbleObject(String key, Class<T> clazz) {
            String json = sp.getString(key, null);
            // An empty or unparsable entry gives null.
            return TextUtils.isEmpty(json) ? null : WlbJsonUtils.fromJson(json, clazz);
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            SharedPreferences.Editor editor = sp.edit().putString(key, value);
            // apply writes to disk in the background. Reads in this process see the value at once.
            editor.apply();
            return editor;
        }

        @Override
        public void putInt(String key, int value) {
            // Each put is its own apply, so two puts, as in SdkUsages.recordUsage, do not land
            // together.
            sp.edit().putInt(key, value).apply();
        }

        @Override
        public void putLong(String key, long value) {
            sp.edit().putLong(key, value).apply();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            sp.edit().putBoolean(key, value).apply();
        }

        @Override
        public void putStrList(String key, List<String> value) {
            // A null list stores null, which SharedPreferences treats as removing the key.
            putString(key, value == null ? null : new JSONArray(value).toString());
        }

        @Override
        public void putJsonAbleObject(String key, IJsonAble value) {
            // A null object removes the key as well.
            putString(key, value == null ? null : WlbJsonUtils.packToJsonStr(value));
        }
    }
}
