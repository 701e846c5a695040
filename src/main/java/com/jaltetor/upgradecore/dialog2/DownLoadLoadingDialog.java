/*
 * Shows the configured download-loading view inside DialogAppInstallForUpdateActivity and closes
 * that activity when the download ends. onActivityReady takes the maker from UpgradeManager's
 * config and inflates its layout into the activity's rootLayout. It then starts the loading
 * animation and either registers this object as DownloadEngine.completeListener or finishes the
 * screen at once. onComplete stops the animation and finishes the activity. onShow clears the
 * static listener and destroys the maker.
 */
package com.jaltetor.upgradecore.dialog2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.callback.CompleteListener;
import com.jaltetor.upgradecore.callback.InstallDialogListener;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

/**
 * Content for the update-activity screen shown while a download runs. It registers itself as
 * DownloadEngine.completeListener so the engine can call onComplete to close it.
 */
public final class DownLoadLoadingDialog implements CompleteListener, InstallDialogListener {
    private ILoadingDialogMaker loadingDialog;
    private Activity activity;



    @Override
    public final void onShow() {
        // Clearing the static listener first stops the engine from reaching this instance after
        // its maker is destroyed.
        DownloadEngine.completeListener = null;
        if (null != loadingDialog) {
            loadingDialog.destory();
            LogUtils.d("DownLoadLoadingDialogImpl", "unbind parent");
        }
    }



    @Override
    public final void onViewReady(DialogAppInstallForUpdateActivity parent, View root) {

    }

    @Override
    public final void onActivityReady(DialogAppInstallForUpdateActivity parent) {
        activity = parent;
        if (null != UpgradeManager.getUpgradeConfig()) {
            loadingDialog = UpgradeManager.getUpgradeConfig().getDownLoadLoadingDialogMaker();
        }
        // Without a maker there is nothing to show, so the activity closes without reporting an
        // error.
        if (null == loadingDialog) {
            this.activity.finish();
            return;
        }
        // With a non-null root, inflate attaches the layout and returns that root, so contentView
        // is parent.rootLayout itself.
        FrameLayout contentView = (FrameLayout) LayoutInflater.from(parent).inflate(loadingDialog.getContentViewId(), parent.rootLayout);
        loadingDialog.bindContentView(contentView);
        LogUtils.d("DownLoadLoadingDialogImpl", "start loading");
        loadingDialog.startLoading();

        // only stay open while a download is running
        if (DownloadEngine.downloadStatus != 0) {
            // A status other than 0 means no download is running, so no completion will come; the
            // listener is cleared and the screen closes immediately.
            DownloadEngine.completeListener = null;
            parent.finish();
        } else {
            DownloadEngine.completeListener = this;
        }
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onComplete() {
        if (null != loadingDialog) {
            loadingDialog.stopLoading();
        }

        LogUtils.d("DownLoadLoadingDialogImpl", "dismiss");
        // The isFinishing check avoids finishing the activity a second time, for example after
        // onActivityReady has already closed it.
        if (null != activity && !activity.isFinishing()) {
            LogUtils.d("DownLoadLoadingDialogImpl", "finish");
            activity.finish();
        }
    }
}
