package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.upgradecore.R;

/**
 * The default warning before downloading off Wi-Fi: a message, cancel and continue.
 */
public class DefaultNotWifiDialogMaker implements INotWifiDialogMaker {
    private View root;

    @Override
    public int getContentViewId() {
        return R.layout.update2345_not_wifi_dialog;
    }

    @Override
    public void bindContentView(View contentView) {
        root = contentView;
    }

    /**
     * Both getters need bindContentView first and throw after destory has cleared root.
     */
    @Override
    public TextView getConfirmView() {
        return root.findViewById(R.id.update2345_confirm);
    }

    @Override
    public View getCancelView() {
        return root.findViewById(R.id.update2345_cancel);
    }

    /**
     * Drops the reference to the dialog's views.
     */
    @Override
    public void destory() {
        root = null;
    }
}
