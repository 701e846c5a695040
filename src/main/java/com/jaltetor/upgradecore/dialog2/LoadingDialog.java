/*
 * Shows the configured loading view inside DialogAppInstallForUpdateActivity while UpdateEngine
 * works, and closes it when the engine reports completion. onActivityReady gets the maker from
 * UpgradeManager's config and inflates it into the activity's rootLayout. It starts the animation
 * and then either registers as UpdateEngine.completeListener or finishes at once. onComplete stops
 * the animation and finishes the activity if it is not already finishing. onShow clears the static
 * listener and destroys the maker.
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
import com.jaltetor.upgradecore.engine.UpdateEngine;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

/**
 * Content for the update-activity screen shown while the update request runs. It registers as
 * UpdateEngine.completeListener so onComplete can close it.
 */
public final class LoadingDialog implements CompleteListener, InstallDialogListener {
    private ILoadingDialogMaker loadingDialog;
    private Activity activity;



    @Override
    public final void onShow() {
        // The listener is cleared before the maker is destroyed so that a late completion cannot
        // touch a torn-down view.
        UpdateEngine.completeListener = null;
        if (null != loadingDialog) {
            loadingDialog.destory();
            LogUtils.d("LoadingDialogImpl", "unbind parent");
        }
    }



    @Override
    public final void onViewReady(DialogAppInstallForUpdateActivity parent, View root) {

    }

    @Override
    public final void onActivityReady(DialogAppInstallForUpdateActivity parent) {
        activity = parent;
        if (null != UpgradeManager.getUpgradeConfig()) {
            loadingDialog = UpgradeManager.getUpgradeConfig().getLoadingDialogMaker();
        }
        // A missing maker or config closes the screen silently, with no error notification.
        if (null == loadingDialog) {
            activity.finish();
            return;
        }
        // Inflating with a non-null root returns that root, so contentView is parent.rootLayout
        // itself.
        FrameLayout contentView = (FrameLayout) LayoutInflater.from(parent).inflate(loadingDialog.getContentViewId(), parent.rootLayout);
        loadingDialog.bindContentView(contentView);
        LogUtils.d("LoadingDialogImpl", "start loading");
        loadingDialog.startLoading();

        // only stay open while the update request is running
        if (UpdateEngine.state != 0) {
            // A state other than 0 means the request is no longer running, so waiting for a
            // callback would leave the screen open; it closes immediately instead.
            UpdateEngine.completeListener = null;
            parent.finish();
        } else {
            UpdateEngine.completeListener = this;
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

        LogUtils.d("LoadingDialogImpl", "dismiss");
        // The activity field is null only if onActivityReady never ran. isFinishing prevents a
        // second finish call.
        if (null != activity && !activity.isFinishing()) {
            LogUtils.d("LoadingDialogImpl", "finish");
            activity.finish();
        }
    }
}
