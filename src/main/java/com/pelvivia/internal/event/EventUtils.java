package com.pelvivia.internal.event;

import android.text.TextUtils;

public class EventUtils {

    /**
     * Valid means a non-empty type and a non-empty body. A null event fails.
     */
    public static boolean isEventValid(IEvent event) {
        return event != null && !TextUtils.isEmpty(event.getEventType()) && !TextUtils.isEmpty(event.getEventData());
    }
}
