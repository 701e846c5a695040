package com.galdetix.env.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        try {
            // Malformed JSON or a type mismatch is logged and yields null instead of throwing.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            EnvLogger.error("fromJson:", e.toString());
            return null;
        }
    }

    public static String toJson(Object object) {
        // A null object gives the string "null".
        return GSON.toJson(object);
    }
}
