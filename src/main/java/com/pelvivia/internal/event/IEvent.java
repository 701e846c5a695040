package com.pelvivia.internal.event;

import com.pelvivia.util.json.IJsonAble;

/**
 * One recorded event: its kind and its JSON body.
 */
public interface IEvent extends IJsonAble {
    /**
     * Extends IJsonAble, so an event can be stored through putJsonAbleObject.
     */
    String getEventType();

    String getEventData();
}
