package com.app.util;

/**
 * The app's event statistics; events go to {@link com.rj.util.analytics.EventTracker}.
 */
public class Analytics {

    /**
     * All five methods send the same event, unchanged, to
     * com.rj.util.analytics.EventTracker.onEvent.
     */
    public static void onEvent(String event) {
        EventTracker.onEvent(event);
    }

    public static void trackEvent(String event) {
        EventTracker.onEvent(event);
    }

    public static class EventTracker {

        public static void onEvent(String event) {
            // Inside this class the simple name means itself, so the full name is needed to reach
            // the real tracker.
            com.rj.util.analytics.EventTracker.onEvent(event);
        }

        public static void track(String event) {
            com.rj.util.analytics.EventTracker.onEvent(event);
        }

        public static void trackEvent(String event) {
            com.rj.util.analytics.EventTracker.onEvent(event);
        }
    }
}
