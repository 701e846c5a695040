package com.rj.huangli.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe readers over org.json: a missing key, a null object or a wrong type gives null, "",
 * 0 or false.
 */
public class JsonUtils {

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject optJsonObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray optJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String optString(JSONObject json, String key) {
        // isNull also covers a JSON null, which optString alone would turn into the text "null".
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    public static int optInt(JSONObject json, String key) {
        // A missing key or a non-number gives 0.
        return json == null ? 0 : json.optInt(key);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }
}
