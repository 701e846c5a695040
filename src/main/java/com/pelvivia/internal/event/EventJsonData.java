package com.pelvivia.internal.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as stored and sent: its kind and its body as JSON text.
 */
public class EventJsonData implements IEvent {
    private String eventType;
    private String eventData;

    public EventJsonData(String eventType, JSONObject data) {
        this.eventType = eventType;
        // The body is kept as text, so the event is a pair of strings. A null body makes it fail
        // EventUtils.isEventValid.
        this.eventData = data == null ? null : data.toString();
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public String getEventData() {
        return eventData;
    }

    /** {"type": kind, "data": body} */
    public JSONObject toJson() throws JSONException {
        // The text is parsed back so "data" nests as an object, not a quoted string. This throws
        // when the body is not JSON.
        return new JSONObject().put("type", eventType).put("data", new JSONObject(eventData));
    }

    public static EventJsonData fromJson(JSONObject json) throws JSONException {
        return new EventJsonData(json.getString("type"), json.getJSONObject("data"));
    }
}
