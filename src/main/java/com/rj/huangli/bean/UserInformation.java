/*
 * Profile of a person: name, gender string, birth year, month and day, and a flag that switches
 * birth-date handling to LunarCalendar conversions. Setters clamp or reset out-of-range dates, and
 * parse routes JSON values through those setters, so toJsonString and parse carry six fields while
 * repairing bad input. equals ignores the lunar flag, equalsAll includes it, and getFortuneKey
 * derives a key from the other five fields.
 */
package com.rj.huangli.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.JsonUtils;
import com.rj.huangli.utils.Md5Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformation implements Serializable {
    public static final String MALE = "male";
    public static final String FEMALE = "female";

    private String name = "";
    private int bornYear;
    private int bornMonth;
    private int bornDay;
    private String gender;
    private boolean lunarType;

    /**
     * Calendar.set takes a 0-based month, so (1985, 5, 15) is 15 June 1985 and the fields become
     * year 1985, month 6, day 15.
     */
    public UserInformation() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1985, 5, 15);

        this.bornYear = calendar.get(Calendar.YEAR);
        this.bornMonth = calendar.get(Calendar.MONTH) + 1;
        this.bornDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.gender = MALE;
    }

    public int getBornDay() {
        return bornDay;
    }

    /**
     * Only the lower bound is enforced: a day below 1 becomes 1, and no check is made against the
     * month's length.
     */
    public void setBornDay(int bornDay) {
        if (bornDay < 1) {
            bornDay = 1;
        }

        this.bornDay = bornDay;
    }

    public int getBornMonth() {
        return bornMonth;
    }

    /**
     * Clamps into 1..12, so 0 becomes 1 and 13 becomes 12, keeping the 1-based month the rest of
     * the class subtracts 1 from.
     */
    public void setBornMonth(int bornMonth) {
        if (bornMonth < 1) {
            bornMonth = 1;
        }
        if (bornMonth > 12) {
            bornMonth = 12;
        }
        this.bornMonth = bornMonth;
    }

    public int getBornYear() {
        return bornYear;
    }

    /**
     * Out-of-range years are replaced by 1985, the constructor's default, not clamped: 1899 and
     * 2100 both become 1985, while 1900 and 2099 are kept.
     */
    public void setBornYear(int bornYear) {
        if (bornYear < 1900) {
            bornYear = 1985;
        }
        if (bornYear > 2099) {
            bornYear = 1985;
        }
        this.bornYear = bornYear;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLunarType() {
        return lunarType;
    }

    public void setLunarType(boolean lunarType) {
        this.lunarType = lunarType;
    }

    /**
     * Hashes name, gender and the three date numbers joined with no separator, then appends the
     * gender in clear; lunarType plays no part. Example: name "A", gender "male", 1985, 6, 15
     * hashes the string "Amale1985615".
     */
    public String getFortuneKey() {
        return "fortune_" + Md5Utils.md5String(name + gender + bornYear + bornMonth + bornDay) + "_" + gender;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name);
    }

    /**
     * In lunar mode the given day and the stored birth date both go through LunarCalendar and only
     * elements 1 to 3 of the two arrays are compared; bornMonth - 1 is the 0-based month also used
     * with Calendar.set. In solar mode only month and day are compared, so any year matches.
     */
    public boolean isBirthday(@NonNull Calendar calendar) {
        if (lunarType) {
            int[] lunarDate = LunarCalendar.fromCalendar(calendar);
            int[] bornDate = LunarCalendar.fromSolarDate(bornYear, bornMonth - 1, bornDay);
            return lunarDate[1] == bornDate[1]
                    && lunarDate[2] == bornDate[2]
                    && lunarDate[3] == bornDate[3];
        }
        return calendar.get(Calendar.MONTH) + 1 == bornMonth
                && calendar.get(Calendar.DAY_OF_MONTH) == bornDay;
    }

    public String getBirthDateString() {
        if (lunarType) {
            int[] lunarDate = LunarCalendar.fromSolarDate(bornYear, bornMonth - 1, bornDay);
            return LunarFormatter.format(lunarDate);
        } else {
            return String.format(Locale.getDefault(), "", bornMonth, bornDay);
        }
    }

    /**
     * Calendar.getInstance carries the current seconds and milliseconds, and the five-argument set
     * leaves them alone, so both are zeroed to reach local midnight of the birth date.
     */
    public long getBirthdayTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(bornYear, bornMonth - 1, bornDay, 0, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public String getFormatBirthday() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
        return simpleDateFormat.format(new Date(getBirthdayTimeMillis()));
    }

    /**
     * Writes the six fields under the keys parse reads back; returns null only when JSONObject
     * raises a JSONException.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("gender", gender);
            jsonObject.put("bornYear", bornYear);
            jsonObject.put("bornMonth", bornMonth);
            jsonObject.put("bornDay", bornDay);
            jsonObject.put("lunarType", lunarType);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares name, gender and the three date numbers but not lunarType; equalsAll adds that
     * flag.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInformation)) {
            return false;
        }

        UserInformation another = (UserInformation) obj;
        boolean equalName = TextUtils.equals(name, another.getName());
        boolean equalGender = TextUtils.equals(gender, another.getGender());
        boolean equalBornYear = bornYear == another.getBornYear();
        boolean equalBornMonth = bornMonth == another.getBornMonth();
        boolean equalBornDay = bornDay == another.getBornDay();

        return equalName && equalGender && equalBornYear && equalBornMonth && equalBornDay;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean equalsAll(Object obj) {
        if (!(obj instanceof UserInformation)) {
            return false;
        }

        UserInformation another = (UserInformation) obj;
        boolean equalName = TextUtils.equals(name, another.getName());
        boolean equalGender = TextUtils.equals(gender, another.getGender());
        boolean equalBornYear = bornYear == another.getBornYear();
        boolean equalBornMonth = bornMonth == another.getBornMonth();
        boolean equalBornDay = bornDay == another.getBornDay();
        boolean equalLunarType = lunarType == another.isLunarType();

        return equalName && equalGender && equalBornYear && equalBornMonth && equalBornDay && equalLunarType;
    }

    /**
     * Returns null for empty or malformed JSON; otherwise each value passes through the setters,
     * so a month of 14 comes back as 12 and a year of 0 as 1985.
     */
    public static UserInformation parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            UserInformation info = new UserInformation();

            info.setName(JsonUtils.optString(jsonObject, "name"));
            info.setGender(JsonUtils.optString(jsonObject, "gender"));
            info.setBornYear(JsonUtils.optInt(jsonObject, "bornYear"));
            info.setBornMonth(JsonUtils.optInt(jsonObject, "bornMonth"));
            info.setBornDay(JsonUtils.optInt(jsonObject, "bornDay"));
            info.setLunarType(JsonUtils.optBoolean(jsonObject, "lunarType"));

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
