/*
 * Wraps one shared Gson instance in null-tolerant conversions. toJson and fromJson return null on
 * null or empty input and on any Gson failure, while fromJsonOrThrow lets parse errors reach the
 * caller. convert chains both directions.
 */
package com.app.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object obj) {
        if (obj == null){
            return null;
        }
        try {
            return gson.toJson(obj);
        } catch (Throwable e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (!TextUtils.isEmpty(json) && classOfT != null) {
            try {
                return gson.fromJson(json, classOfT);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the same guards as fromJson, but a malformed document throws to the caller; empty input
     * still returns null.
     */
    public static <T> T fromJsonOrThrow(String json, Class<T> classOfT) throws Throwable {
        if (!TextUtils.isEmpty(json) && classOfT != null) {
            return gson.fromJson(json, classOfT);
        }
        return null;
    }

    /**
     * This overload serves generic targets, such as a ParameterizedTypeImpl for List<User>;
     * passing a Class argument selects the Class overload instead.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        if (!TextUtils.isEmpty(json) && typeOfT != null) {
            try {
                return gson.fromJson(json, typeOfT);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    public static <T> T fromJsonOrThrow(String json, Type typeOfT) throws Throwable {
        if (!TextUtils.isEmpty(json) && typeOfT != null) {
            return gson.fromJson(json, typeOfT);
        }
        return null;
    }

    public static <T> T convert(Object obj, Class<T> classOfT) {
        // Round-trips through JSON to map one shape onto another, such as a Map onto a bean; null
        // input, or a failure at either step, gives null.
        return fromJson(toJson(obj), classOfT);
    }
}
