package com.galdetix.epermission;

import android.Manifest;

/**
 * Permission groups asked for together.
 */
public final class Permission {

    /**
     * Each array is requested in one go. The arrays are shared, so callers must not modify them.
     */
    public static final class Group {
        public static final String[] LOCATION = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
