package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * Supplies the view of the warning shown before a download off Wi-Fi.
 */
public interface INotWifiDialogMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    TextView getConfirmView();

    View getCancelView();

    void destory();
}
