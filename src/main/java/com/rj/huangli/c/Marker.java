package com.rj.huangli.c;

/**
 * EventBus event without data: a fortune card asks for the reward video that unlocks it.
 */
public class Marker {
}
