package com.rj.util.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.app.util.LogUtils2;
import com.rj.app.AppContext;

/**
 * The app's event tracker: hands events to the statistics client (com.pelvivia.WlbStatistic), by
 * reflection as app.ads.util.StatisticLogger does, so the app runs without that library too.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void onEvent(String event) {
        // An empty event name is dropped before any lookup.
        call("onEvent", new Class[]{String.class}, event);
    }

    /**
     * track, trackEvent and log are other names for onEvent.
     */
    public static void track(String event) {
        onEvent(event);
    }

    public static void trackEvent(String event) {
        onEvent(event);
    }

    public static void log(String event) {
        onEvent(event);
    }

    /** A keyed report, e.g. an error and its details. */
    public static void track(String key, String value) {
        call("reportError", new Class[]{String.class, String.class}, key, value);
    }

    public static void recordLocation(double latitude, double longitude) {
        call("setLocation", new Class[]{double.class, double.class}, longitude, latitude);
    }

    public static void recordLocationRequest() {
        call("requestLocation", new Class[]{Context.class}, AppContext.getContext());
    }

    private static void call(String method, Class[] types, Object... args) {
        // Blank events (and a missing context) are dropped.
        if (AppContext.getContext() == null || args.length == 0 || (args[0] instanceof String && TextUtils.isEmpty((String) args[0]))) {
            return;
        }
        try {
            // The client is looked up on every call. When the library is absent, the lookup fails
            // and the event is only logged.
            Object client = Class.forName("com.pelvivia.WlbStatistic").getMethod("getAppClient", Context.class).invoke(null, AppContext.getContext());
            Class.forName("com.pelvivia.IWlbClient").getMethod(method, types).invoke(client, args);
        } catch (Throwable t) {
            // Any failure, including one thrown by the client, is logged at debug level and never
            // reaches the caller.
            LogUtils2.debug(TAG, method + " " + t);
        }
    }
}
