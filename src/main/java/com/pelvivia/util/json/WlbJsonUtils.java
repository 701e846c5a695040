package com.pelvivia.util.json;

import com.google.gson.Gson;

public class WlbJsonUtils {
    private static final Gson GSON = new Gson();

    public static String packToJson(Object object) {
        return packToJsonStr(object);
    }

    public static String packToJsonStr(Object object) {
        // Null gives "", not the text "null".
        return object == null ? "" : GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Any parse error gives null. Gson also returns null for empty input.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
