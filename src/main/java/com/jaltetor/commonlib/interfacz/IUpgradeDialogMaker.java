package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * Supplies the view of the upgrade prompt.
 */
public interface IUpgradeDialogMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    TextView getContentView();

    TextView getVersionTiTleView();

    TextView getConfirmView();

    View getCancelView();

    View getIgnoreVersionView();

    View getDownloadFinishView();

    String getFreeFlowConfirmContent();

    void destory();
}
