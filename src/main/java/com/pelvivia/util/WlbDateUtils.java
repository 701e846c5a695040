package com.pelvivia.util;

public class WlbDateUtils {

    /**
     * True when more than intervalMillis have passed since lastTimeMillis (or the clock went back).
     */
    public static boolean moreThan(long lastTimeMillis, long intervalMillis) {
        // Exactly intervalMillis apart is not more: 60000 ms later with an interval of 60000 gives
        // false.
        return Math.abs(System.currentTimeMillis() - lastTimeMillis) > intervalMillis;
    }
}
