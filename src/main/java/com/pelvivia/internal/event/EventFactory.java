package com.pelvivia.internal.event;

import org.json.JSONObject;

/**
 * Builds the SDK's events: counted property events and the start and end of a launch session.
 */
public class EventFactory {
    /**
     * These names go into the "type" field of every stored event. Renaming one changes what stored
     * and sent events carry.
     */
    public static final String TYPE_COUNT_PROP = "count_prop";
    public static final String TYPE_LAUNCH_START = "launch_start";
    public static final String TYPE_LAUNCH_END = "launch_end";
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_SELF_DEFINED = "self_defined";

    /**
     * A null body gives a null event rather than an event with no data. EventUtils.isEventValid
     * would reject such an event anyway.
     */
    public static EventJsonData createCountPropEvent(JSONObject eventJson) {
        return eventJson == null ? null : new EventJsonData(TYPE_COUNT_PROP, eventJson);
    }

    public static EventJsonData createEventLaunchStart(String sessionId, long timeMillis, String channel, String version) {
        // A null channel or version leaves that key out, since JSONObject.put with a null value
        // removes the key. Callers must check for a null event.
        try {
            return new EventJsonData(TYPE_LAUNCH_START, new JSONObject().put("sessionId", sessionId)
                    .put("timeMills", timeMillis).put("channel", channel).put("version", version));
        } catch (Exception e) {
            return null;
        }
    }

    public static EventJsonData createEventLaunchEnd(String sessionId, long endTimeMillis, long foreTimeMillis,
                                                     String channel, String version) {
        try {
            return new EventJsonData(TYPE_LAUNCH_END, new JSONObject().put("sessionId", sessionId)
                    .put("timeMills", endTimeMillis).put("foreTimeMills", foreTimeMillis)
                    .put("channel", channel).put("version", version));
        } catch (Exception e) {
            return null;
        }
    }
}
