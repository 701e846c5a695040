package com.rj.huangli.c;

/**
 * EventBus event without data: the calendar data (festivals, holidays) changed and the month
 * views redraw.
 */
public class Stub {
}
