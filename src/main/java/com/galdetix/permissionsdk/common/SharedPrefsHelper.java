/*
 * Keeps the SDK's own key-value settings in one private SharedPreferences file, and copies
 * selected flags into it from older per-app files. The public put, get and remove methods all work
 * on that one file through getPrefs and getEditor. They do nothing or return a fallback when the
 * key is empty or PermissionFacade returns no application. migrateLegacyPrefs picks a source file
 * from the running app's package name, then copies from a file named after the package; a stored
 * flag makes it run once. Writes go through commitEditor, which applies them asynchronously on
 * newer Android versions.
 */
package com.galdetix.permissionsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galdetix.epermission.PermissionFacade;
import com.galdetix.epermission.util.Logger;

/**
 * Static-only holder: the private constructor blocks instances, and every method fetches the
 * application from PermissionFacade on each call instead of caching a Context.
 */
public class SharedPrefsHelper {

    /**
     * Package names compared with the running app's package name in migrateLegacyPrefs to choose
     * which older file to copy from.
     */
    private static final String MARKET_PACKAGE = "com.market2345";
    private static final String POPNEWS_PACKAGE = "com.popnews2345";
    private static final String PLANET_LIGHT_PACKAGE = "com.planet.light2345";
    private static final String BROWSER_PACKAGE = "com.browser2345";
    /**
     * 流浪器后缀为_llqhz
     */
    private static final String BROWSER_LLQHZ_PACKAGE = "com.browser_llqhz";
    private static final String DAOHANG_PACKAGE = "com.daohang2345";

    /**
     * Names of older preference files, read only by copyLegacyKeys.
     */
    private static final String POPNEWS_SP = "popnews";
    private static final String PLANET_SDK_SP = "planetSdk";
    private static final String PLANET_LIGHT_SP = "planetLight";
    /**
     * Target file for every public getter and setter and for every migrated key; renaming it would
     * hide all values already stored.
     */
    private static final String PERMISSION_LIBRARY_SP = "com_light2345_permissionlibrary";


    private SharedPrefsHelper() {
    }


    /**
     * 由于原来每个应用的SP名称可能有不同，需要做数据迁移，做个统一的SP名称
     */
    public static void migrateLegacyPrefs() {
        try {
            // The flag lives in the target file and defaults to true, so a fresh install migrates.
            // It is cleared before copying, so a failure later in the block does not cause a retry
            // on the next call.
            if (getBoolean("sp_need_reload_data", true)) {
                putBoolean("sp_need_reload_data", false);
                // step stays -1 for any unlisted package, which matches no case below, so only the
                // package-named file is copied.
                int step = -1;
                String appId = PermissionFacade.getApplication().getPackageName();
                if (!TextUtils.isEmpty(appId)) {
                    // The first switch maps the package name to a step number and the second
                    // chooses the source file; steps 3 to 5 share the source used by step 0.
                    // Example: the planet light package gives step 2, so values come from
                    // "planetLight" first.
                    switch (appId) {
                        case MARKET_PACKAGE:
                            step = 0;
                            break;
                        case POPNEWS_PACKAGE:
                            step = 1;
                            break;
                        case PLANET_LIGHT_PACKAGE:
                            step = 2;
                            break;
                        case BROWSER_PACKAGE:
                            step = 3;
                            break;
                        case BROWSER_LLQHZ_PACKAGE:
                            step = 4;
                            break;
                        case DAOHANG_PACKAGE:
                            step = 5;
                            break;
                        default:
                            break;
                    }
                    switch (step) {
                        case 0:
                            Logger.log("application id = " + appId + " copy data from SP_NAME_XINGQIUSDK" + " and SP_NAME_DEFAULE_NAME");
                            copyLegacyKeys(PLANET_SDK_SP);
                            break;
                        case 1:
                            Logger.log("application id = " + appId + " copy data from SP_NAME_QUKANKAN");
                            copyLegacyKeys(POPNEWS_SP);
                            break;
                        case 2:
                            Logger.log("application id = " + appId + " copy data from SP_NAME_WANZHUANXINGQIU");
                            copyLegacyKeys(PLANET_LIGHT_SP);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // 流浪器，星球通用等其他迁移
                            Logger.log("application id = " + appId + " copy data from SP_NAME_XINGQIUSDK");
                            copyLegacyKeys(PLANET_SDK_SP);
                            break;
                        default:
                            break;
                    }
                }
                // Runs for every app, including unlisted ones, and comes after the app-specific
                // copy. A key present in both sources therefore ends up with this file's value.
                // For package "a.b" the source is "a.b_sp".
                Logger.log("application id = " + appId + " copy data from SP_NAME_DEFAULE_NAME");
                copyLegacyKeys(getDefaultSpName());
            }
        } catch (Throwable throwable) {
            // Errors are printed and swallowed; because the flag was cleared first, a failed copy
            // is not repeated on later calls.
            throwable.printStackTrace();
        }
    }

    /**
     * Returns the package name plus "_sp", or null without an application, which copyLegacyKeys
     * treats as nothing to copy.
     */
    private static String getDefaultSpName() {
        if (PermissionFacade.getApplication() != null) {
            return PermissionFacade.getApplication().getPackageName() + "_" + "sp";
        }
        return null;
    }


    /**
     * Copies seven fixed keys from spName into the target file, each only if the source contains
     * it, so absent keys never overwrite target values.
     */
    private static void copyLegacyKeys(String spName) {
        if (TextUtils.isEmpty(spName)) {
            return;
        }
        //有些项目重要的条件判断需要从老的shareprefrence文件中转换到新的中
        try {
            if (hasKey(spName, "is_first_show")) {
                // The default's type picks the getter: false reads a boolean, 0 an int. If the
                // stored value has another type, SharedPreferences throws ClassCastException and
                // the catch below ends the copy, so later keys in this list are not copied.
                Object value = getObjectValue(spName, "is_first_show", false);
                putObjectValue(PERMISSION_LIBRARY_SP, "is_first_show", value);
                Logger.log(spName + " contains spkey IS_FIRST_SHOW " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
            if (hasKey(spName, "show_privacy_agreement_key")) {
                Object value = getObjectValue(spName, "show_privacy_agreement_key", false);
                putObjectValue(PERMISSION_LIBRARY_SP, "show_privacy_agreement_key", value);
                Logger.log(spName + " contains spkey SHOW_PRIVACY_AGREEMENT_KEY " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
            if (hasKey(spName, "show_permission_guide_key")) {
                Object value = getObjectValue(spName, "show_permission_guide_key", false);
                putObjectValue(PERMISSION_LIBRARY_SP, "show_permission_guide_key", value);
                Logger.log(spName + " contains spkey SHOW_PERMISSION_GUIDE_KEY " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
            if (hasKey(spName, "show_result_after_request_key")) {
                // This key and the request count are read as ints; the other five as booleans.
                Object value = getObjectValue(spName, "show_result_after_request_key", 0);
                putObjectValue(PERMISSION_LIBRARY_SP, "show_result_after_request_key", value);
                Logger.log(spName + " contains spkey SHOW_RESULT_AFTER_REQUEST_KEY " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
            if (hasKey(spName, "request_permission_count_key")) {
                Object value = getObjectValue(spName, "request_permission_count_key", 0);
                putObjectValue(PERMISSION_LIBRARY_SP, "request_permission_count_key", value);
                Logger.log(spName + " contains spkey REQUEST_PERMISSION_COUNT_KEY " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
            if (hasKey(spName, "permission_dialog_first_show_key")) {
                Object value = getObjectValue(spName, "permission_dialog_first_show_key", false);
                putObjectValue(PERMISSION_LIBRARY_SP, "permission_dialog_first_show_key", value);
                Logger.log(spName + " contains spkey PERMISSION_DIALOG_FIRST_SHOW_KEY " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
            if (hasKey(spName, "permission_dialog_from_setting_first_show_key")) {
                Object value = getObjectValue(spName, "permission_dialog_from_setting_first_show_key", false);
                putObjectValue(PERMISSION_LIBRARY_SP, "permission_dialog_from_setting_first_show_key", value);
                Logger.log(spName + " contains spkey PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW_KEY " + "value=" + value + " put to new file com_light2345_permissionsdk");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each setter writes only to the target file and skips empty keys; each call opens its own
     * editor and applies it at once, so several puts are separate writes.
     */
    public static void putBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(PERMISSION_LIBRARY_SP);
            if (editor != null) {
                editor.putBoolean(key, value);
                commitEditor(editor);
            }
        }
    }

    /**
     * Falls back to false, not defaultValue, when the key is empty or there is no application;
     * defaultValue is used only when the file lacks the key. getInt, getLong and getFloat follow
     * the same pattern with zero.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean ret = false;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(PERMISSION_LIBRARY_SP);
            if (prefs != null) {
                ret = prefs.getBoolean(key, defaultValue);
            }
        }
        return ret;
    }

    public static void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(PERMISSION_LIBRARY_SP);
            if (editor != null) {
                editor.putInt(key, value);
                commitEditor(editor);
            }
        }
    }

    public static int getInt(String key, int defaultValue) {
        int ret = 0;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(PERMISSION_LIBRARY_SP);
            if (prefs != null) {
                ret = prefs.getInt(key, defaultValue);
            }
        }
        return ret;
    }

    public static void putString(String key, String value) {
        // Unlike the other setters, a null value is skipped rather than stored.
        if (!TextUtils.isEmpty(key) && value != null) {
            SharedPreferences.Editor editor = getEditor(PERMISSION_LIBRARY_SP);
            if (editor != null) {
                editor.putString(key, value);
                commitEditor(editor);
            }
        }
    }

    public static String getString(String key, String defaultValue) {
        // Returns an empty string when the key is empty or there is no application, and returns
        // defaultValue, which may be null, only when the key is absent.
        String ret = "";
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(PERMISSION_LIBRARY_SP);
            if (prefs == null) {
                return ret;
            }
            ret = prefs.getString(key, defaultValue);
        }
        return ret;
    }

    public static void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(PERMISSION_LIBRARY_SP);
            if (editor != null) {
                editor.putLong(key, value);
                commitEditor(editor);
            }
        }
    }

    public static long getLong(String key, long defaultValue) {
        long ret = 0L;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(PERMISSION_LIBRARY_SP);
            if (prefs != null) {
                ret = prefs.getLong(key, defaultValue);
            }
        }
        return ret;
    }

    public static void putFloat(String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(PERMISSION_LIBRARY_SP);
            if (editor != null) {
                editor.putFloat(key, value);
                commitEditor(editor);
            }
        }
    }

    public static float getFloat(String key, float defaultValue) {
        float ret = 0.0f;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(PERMISSION_LIBRARY_SP);
            if (prefs != null) {
                ret = prefs.getFloat(key, defaultValue);
            }
        }
        return ret;
    }


    /**
     * Removes from the target file only; keys left in older source files are untouched.
     */
    public static void removeValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(PERMISSION_LIBRARY_SP);
            if (editor != null) {
                editor.remove(key);
                commitEditor(editor);
            }
        }
    }

    private static void commitEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            // apply updates the in-memory values at once and writes to disk in the background;
            // below this API level commit writes synchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Opened with MODE_PRIVATE on each call; returns null when the application is missing or
     * spName is empty, and every caller treats null as a no-op.
     */
    private static SharedPreferences getPrefs(String spName) {
        if (PermissionFacade.getApplication() != null && !TextUtils.isEmpty(spName)) {
            return PermissionFacade.getApplication().getSharedPreferences(spName, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    private static SharedPreferences.Editor getEditor(String spName) {
        SharedPreferences prefs = getPrefs(spName);
        return prefs == null ? null : prefs.edit();
    }

    /**
     * False for an empty name or key or without an application, so copyLegacyKeys then skips that
     * key.
     */
    private static boolean hasKey(String spName, String key) {
        if (!TextUtils.isEmpty(spName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(spName);
            return prefs != null && prefs.contains(key);
        } else {
            return false;
        }
    }

    /**
     * Chooses the typed put from the value's runtime class; null values are dropped.
     */
    private static void putObjectValue(String spName, String key, Object value) {
        if (!TextUtils.isEmpty(spName) && !TextUtils.isEmpty(key) && value != null) {
            SharedPreferences.Editor editor = getEditor(spName);
            if (editor != null) {
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (int) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (float) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (long) value);
                } else {
                    // Any other type is stored as its toString text, so it reads back as a String.
                    editor.putString(key, value.toString());
                }
                commitEditor(editor);
            }
        }
    }

    /**
     * Returns null when the default is null or of an unlisted type, or when spName, key or
     * application is missing; putObjectValue then drops the value.
     */
    private static Object getObjectValue(String spName, String key, Object defaultObject) {
        if (!TextUtils.isEmpty(spName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(spName);
            if (prefs != null) {
                if (defaultObject instanceof String) {
                    return prefs.getString(key, (String) defaultObject);
                } else if (defaultObject instanceof Integer) {
                    return prefs.getInt(key, (Integer) defaultObject);
                } else if (defaultObject instanceof Boolean) {
                    return prefs.getBoolean(key, (Boolean) defaultObject);
                } else if (defaultObject instanceof Float) {
                    return prefs.getFloat(key, (Float) defaultObject);
                } else if (defaultObject instanceof Long) {
                    return prefs.getLong(key, (Long) defaultObject);
                }
            }
        }
        return null;
    }
}
