package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IAleartToastMaker;
import com.jaltetor.upgradecore.R;

/**
 * The default upgrade toast: one line of text.
 */
public class DefaultAlertToastMaker implements IAleartToastMaker {
    private View root;

    @Override
    public int getContentViewId() {
        return R.layout.update2345_alert_toast;
    }

    @Override
    public void bindContentView(View contentView) {
        root = contentView;
    }

    @Override
    public TextView getTitleView() {
        // Valid only after bindContentView; before it, root is null and this throws.
        return root.findViewById(R.id.update2345_toast_title);
    }
}
