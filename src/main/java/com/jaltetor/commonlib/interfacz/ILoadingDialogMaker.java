package com.jaltetor.commonlib.interfacz;

import android.view.View;

/**
 * Supplies the view shown while the update request or the download runs.
 */
public interface ILoadingDialogMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    void startLoading();

    void stopLoading();

    void destory();
}
