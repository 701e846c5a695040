package com.rj.huangli.c;

/**
 * EventBus event: the app came back to the foreground after {@link #getBackgroundTime()}
 * milliseconds in the background.
 */
public class BackgroundTime {

    /**
     * Final, so every subscriber of the posted event reads the same value.
     */
    private final long backgroundTime;

    public BackgroundTime(long backgroundTime) {
        this.backgroundTime = backgroundTime;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }
}
