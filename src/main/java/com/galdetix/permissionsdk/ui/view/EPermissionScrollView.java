package com.galdetix.permissionsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolls the permission list of the privacy dialog.
 */
public class EPermissionScrollView extends ScrollView {
    public EPermissionScrollView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public EPermissionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
