package com.galdetix.env.framework;

import android.os.Bundle;

/**
 * Builds the argument bundle of a fragment.
 */
public class ArgsBuilder {
    private final Bundle bundle = new Bundle();

    public static ArgsBuilder create() {
        return new ArgsBuilder();
    }

    public ArgsBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /**
     * Returns the same bundle each time, so a later put still changes it.
     */
    public Bundle build() {
        return bundle;
    }
}
