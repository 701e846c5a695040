package com.rj.huangli.data;

import android.content.Context;

import java.util.Calendar;

import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.utils.PrefsHelper;
import com.rj.huangli.view.CelebrateBirthdayDialog;

/**
 * The user's profile for the fortune pages (name, gender, birthday), kept as JSON in the default
 * preferences.
 */
public class UserInformationPrefs {

    private static final String KEY_USER_INFORMATION = "sp_user_information";
    private static final String KEY_BIRTHDAY_REMINDED_DAY = "sp_birthday_reminded_day";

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

    /** On the user's birthday, shows the birthday greeting, once that day. */
    public static void showBirthdayReminder(Context context, Calendar date) {
        UserInformation information = getUserInformation(context);
        // A missing or invalid profile gets no greeting.
        if (information == null || !information.isValid() || date == null || !information.isBirthday(date)) {
            return;
        }
        // The day as one YYYYMMDD number. Calendar.MONTH counts from 0, hence the +1, so March 5
        // of year Y gives Y*10000 + 305.
        int day = date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DAY_OF_MONTH);
        // The default 0 never equals a real day, so the first birthday always shows.
        if (PrefsHelper.getInt(context, KEY_BIRTHDAY_REMINDED_DAY, 0) == day) {
            return;
        }
        // The day is marked before the dialog shows, so it never shows twice that day, even if
        // showing fails.
        PrefsHelper.putInt(context, KEY_BIRTHDAY_REMINDED_DAY, day);
        CelebrateBirthdayDialog dialog = new CelebrateBirthdayDialog(context);
        dialog.setUserInformation(information);
        dialog.show();
    }
}
