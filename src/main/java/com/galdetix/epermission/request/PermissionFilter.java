package com.galdetix.epermission.request;

import android.text.TextUtils;

/**
 * Decides which permissions are checked (against the system and by probing) and whether granted
 * ones are confirmed by asking the system again instead of probing.
 */
public class PermissionFilter {

    /**
     * True when there is at least one named permission to check.
     */
    public static boolean shouldCheck(String... permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Null and empty names are skipped, so an array of only such names counts as nothing
            // to check.
            if (!TextUtils.isEmpty(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Granted permissions are confirmed by probing (PermissionCompat.checkStrict), not by another
     * system request.
     */
    public static boolean needsChainCheck(String[] permissions) {
        // Always false, whatever is passed, null included.
        return false;
    }
}
