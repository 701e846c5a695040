/*
 * Callbacks for the install dialog: shown, activity ready, view ready and dismissed. The interface
 * is Serializable, so an implementation can go into an Intent extra or Bundle as long as its own
 * fields serialize too.
 */
package com.jaltetor.upgradecore.callback;

import android.view.View;

import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.io.Serializable;

/**
 * 弹窗安装者的回调方法
 */

public interface InstallDialogListener extends Serializable{
    void onShow();

    void onActivityReady(DialogAppInstallForUpdateActivity activity);

    void onViewReady(DialogAppInstallForUpdateActivity activity,View view);

    void onDismiss();

}
