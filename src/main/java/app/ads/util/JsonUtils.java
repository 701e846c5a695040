/*
 * Null-tolerant Gson helpers that share one static Gson instance. Empty input or a null class or
 * type returns null. Most of them also turn parse or serialize errors into null, so callers cannot
 * tell bad JSON from empty input.
 */
package app.ads.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {

    public static Gson gson = new Gson();

    public static <T> T fromJsonClass(String json, Class<T> clz) {
        if (TextUtils.isEmpty(json) || clz == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clz);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Use with a ParameterizedTypeImpl to parse generic containers such as a list of entities.
     */
    public static <T> T fromJsonType(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same empty-input and null-type guards as fromJsonType, but Gson errors such as malformed
     * JSON reach the caller instead of becoming null.
     */
    public static <T> T fromJsonOrThrow(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return gson.toJson(obj);
        } catch (Throwable e) {
            return null;
        }
    }
}
