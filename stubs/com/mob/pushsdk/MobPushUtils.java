/*
 * Stand-in for MobPush's MobPushUtils (com.mob.pushsdk, not served by Maven Central): reads the
 * push fields a vendor channel put into the intent that opened the app, as one JSON object.
 */
package com.mob.pushsdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobPushUtils {

    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        return parse(intent);
    }

    public static JSONArray parseSchemePluginPushIntent(Intent intent) {
        return parse(intent);
    }

    private static JSONArray parse(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        JSONObject fields = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    fields.put(key, value);
                }
            }
        } catch (JSONException ignore) {
        }
        return fields.length() == 0 ? null : new JSONArray().put(fields);
    }
}
