package com.rj.huangli.data;

import android.content.Context;
import android.text.TextUtils;

import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.utils.PrefsHelper;

import org.json.JSONObject;

/**
 * The city the user chose for the weather, kept as JSON in the default preferences.
 */
public class UserCityPrefs {

    private static final String KEY_USER_CITY = "sp_user_city";

    public static void saveUserCity(Context context, CommonCity city) {
        if (context == null || city == null) {
            return;
        }
        // Stored in CommonCity's JSON form, and null fields are left out.
        PrefsHelper.putString(context, KEY_USER_CITY, city.toJSONObject().toString());
    }

    /** The chosen city, or null when none was chosen. */
    public static CommonCity getUserCity(Context context) {
        if (context == null) {
            return null;
        }
        String json = PrefsHelper.getString(context, KEY_USER_CITY, null);
        // No saved city, or an empty value, means no city.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Unreadable JSON is read as no city rather than an error.
            return CommonCity.parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }
}
