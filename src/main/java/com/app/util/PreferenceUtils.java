/*
 * Wraps SharedPreferences in static helpers. Each helper resolves a file (the default preferences
 * for a null or empty name), obtains an editor, stages a put, remove or clear, and then commits
 * synchronously or applies asynchronously. Every helper that takes a file name gets a fresh
 * editor, so separate calls are not batched. To group changes, get one editor with getEditor,
 * chain the editor-taking putValue and removeKey on it, and commit it once. When getPreferences
 * fails, the helpers return null, false or the default value.
 */
package com.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.rj.app.AppContext;

/**
 * 提供 SharedPreference 的接口
 */
public class PreferenceUtils {

    /**
     * 提供指定文件名的编辑器
     * @param fileName 可为 null 或空字符串，使用 defaultPrefs
     */
    @Nullable
    public static SharedPreferences.Editor getEditor(String fileName) {
        // sp is null only when getPreferences caught a failure.
        SharedPreferences sp = getPreferences(fileName);

        if (sp != null) {
            return sp.edit();
        } else {
            return null;
        }
    }

    /**
     * 添加键值对，值对象必须为以下几种类型之一：String, Integer, Boolean, Float, Long，否则抛出异常
     * @param key 可为 null 或空字符串，不做任何保存操作
     */
    @Nullable
    public static SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Object value) {
        // The editor comes back untouched here, so commitValue still commits an editor with
        // nothing staged when the key is empty.
        if (editor == null || TextUtils.isEmpty(key)) {
            return editor;
        }

        // A null value matches no instanceof test and reaches the exception, as do Double and
        // other unsupported types; for example, putValue(editor, "k", 1.5) throws because 1.5
        // autoboxes to Double.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new RuntimeException("incorrect type!");
        }

        return editor;
    }

    /**
     * 提供指定文件名的编辑器，并添加键值对
     * @param key 可为 null 或空字符串，不做任何保存操作
     */
    @Nullable
    public static SharedPreferences.Editor putValue(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = getEditor(fileName);

        return putValue(editor, key, value);
    }

    /**
     * 同步方式保存键值对到指定文件中
     * @param fileName 可为 null 或空字符串，使用 defaultPrefs
     * @param key 可为 null 或空字符串，不做任何保存操作
     */
    public static boolean commitValue(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = putValue(fileName, key, value);

        if (editor != null) {
            // commit writes synchronously and reports success; false here also covers a failed
            // editor lookup.
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * 异步方式保存键值对到指定文件中
     * @param fileName 可为 null 或空字符串，使用 defaultPrefs
     * @param key 可为 null 或空字符串，不做任何保存操作
     */
    public static void applyValue(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = putValue(fileName, key, value);

        if (editor != null) {
            // apply returns at once and writes in the background, so no outcome is reported.
            editor.apply();
        }
    }

    /**
     * 删除键值对
     */
    @Nullable
    public static SharedPreferences.Editor removeKey(SharedPreferences.Editor editor, String key) {
        if (editor == null) {
            return null;
        }

        // An empty key skips the removal but still returns the editor, which the commit and apply
        // callers then write with nothing staged.
        if (!TextUtils.isEmpty(key)) {
            editor.remove(key);
        }

        return editor;
    }

    /**
     * 删除指定文件下的键值对
     * @param key 可为 null 或空字符串，不做任何删除操作
     */
    @Nullable
    public static SharedPreferences.Editor removeKey(String fileName, String key) {
        SharedPreferences.Editor editor = getEditor(fileName);

        return removeKey(editor, key);
    }

    /**
     * 同步方式删除指定文件下的键值对
     * @param fileName 可为 null 或空字符串，删除 defaultPrefs 下的
     * @param key 可为 null 或空字符串，不做任何删除操作
     */
    public static boolean commitRemove(String fileName, String key) {
        SharedPreferences.Editor editor = removeKey(fileName, key);

        if (editor != null) {
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * 异步方式删除指定文件下的键值对
     * @param fileName 可为 null 或空字符串，删除 defaultPrefs 下的
     * @param key 可为 null 或空字符串，不做任何删除操作
     */
    public static void applyRemove(String fileName, String key) {
        SharedPreferences.Editor editor = removeKey(fileName, key);

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * 清空指定文件下的所有键值对
     * @param fileName 可为 null 或空字符串，清空 defaultPrefs 下的
     */
    @Nullable
    public static SharedPreferences.Editor clearPrefs(String fileName) {
        SharedPreferences.Editor editor = getEditor(fileName);

        if (editor != null) {
            // clear() only stages the wipe; nothing changes until the returned editor is committed
            // or applied.
            return editor.clear();
        } else {
            return null;
        }
    }

    /**
     * 同步方式清空指定文件下的所有键值对
     * @param fileName 可为 null 或空字符串，清空 defaultPrefs 下的
     */
    public static boolean commitClear(String fileName) {
        SharedPreferences.Editor editor = clearPrefs(fileName);

        if (editor != null) {
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * 异步方式清空指定文件下的所有键值对
     * @param fileName 可为 null 或空字符串，清空 defaultPrefs 下的
     */
    public static void applyClear(String fileName) {
        SharedPreferences.Editor editor = clearPrefs(fileName);

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * 提供指定文件下的键值对，将基本类型支持的值类型数据返回
     * @param fileName 可为 null 或空字符串，使用 defaultPrefs
     * @param defaultValue 参考 putValue()
     */
    public static <T> T getValue(String fileName, String key, T defaultValue) {
        T result;

        SharedPreferences sp = getPreferences(fileName);

        if (sp != null) {
            // The type to read is chosen from defaultValue: getValue(null, "count", 0) calls
            // getInt and returns an Integer. A null default throws, and a key stored under another
            // type gets the ClassCastException that SharedPreferences raises.
            if (defaultValue instanceof String) {
                result = (T) sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                result = (T) (Integer) sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                result = (T) (Boolean) sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                result = (T) (Float) sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                result = (T) (Long) sp.getLong(key, (Long) defaultValue);
            } else {
                throw new RuntimeException("incorrect type!");
            }
        } else {
            // When preferences are unavailable, the default is returned without any type check, so
            // even a null default passes.
            result = defaultValue;
        }

        return result;
    }

    @Nullable
    private static SharedPreferences getPreferences(String fileName) {
        SharedPreferences preferences;
        // Any failure here, including a null context, is caught so that callers see null instead
        // of an exception.
        try {
            if (TextUtils.isEmpty(fileName)) {
                // The default preferences file is shared with any other code in the app that uses
                // default preferences.
                preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
            } else {
                // Mode 0 is Context.MODE_PRIVATE.
                preferences = AppContext.getContext().getSharedPreferences(fileName, 0);
            }
        } catch (Throwable t) {
            preferences = null;
        }
        return preferences;
    }
}
