package com.rj.huangli.data;

import android.content.Context;

import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.utils.PrefsHelper;

/**
 * The user's profile for the fortune pages (name, gender, birthday), kept as JSON in the default
 * preferences.
 */
public class UserInformationPrefs {

    private static final String KEY_USER_INFORMATION = "sp_user_information";

    /** The saved profile, or null when none was saved. */
    public static UserInformation getUserInformation(Context context) {
        if (context == null) {
            return null;
        }
        return UserInformation.parse(PrefsHelper.getString(context, KEY_USER_INFORMATION, null));
    }

    public static void save(Context context, UserInformation information) {
        if (context == null || information == null) {
            return;
        }
        PrefsHelper.putString(context, KEY_USER_INFORMATION, information.toJsonString());
    }
}
