package com.pelvivia.util;

import android.content.Context;

/**
 * Account data of the maker's "planet" sign-in SDK. That SDK is not part of this app, so there is
 * never an account: the defaults come back.
 */
public class WlbPlanetUtils {

    /**
     * Both methods always return defValue, so callers must treat the result as "no account".
     */
    public static String getPlanetPassId(Context context, String defValue) {
        return defValue;
    }

    public static String getPlanetPhone(Context context, String defValue) {
        return defValue;
    }
}
