package com.galdetix.epermission.callback;

import android.app.Activity;

/**
 * What PermissionActivity runs: the request made from the activity, then the result it got back.
 */
public interface RequestListener {
    void requestPermission(Activity activity);

    /**
     * Both arrays are null when the activity returns from a settings screen.
     */
    void dispatchResult(String[] permissions, int[] grantResults);
}
