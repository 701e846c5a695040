package com.rj.huangli.event;

/**
 * EventBus message: the festival and holiday data were (re)loaded.
 */
public class DataUpdatedEvent {
}
