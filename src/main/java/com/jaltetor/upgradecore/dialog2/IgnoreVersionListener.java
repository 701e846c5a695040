/*
 * Handles a click on the upgrade dialog's ignore-version view. It reports the click with code 3
 * and, for automatic checks, marks the target version as ignored. It then notifies dismissal and
 * upgrade finish and closes the activity. All data comes from the package-private fields of the
 * UpgradeDialog it is given.
 */
package com.jaltetor.upgradecore.dialog2;

import android.text.TextUtils;
import android.view.View;

import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

final class IgnoreVersionListener implements View.OnClickListener {
    private UpgradeDialog dialog;
    private DialogAppInstallForUpdateActivity activity;


    IgnoreVersionListener(UpgradeDialog updateDialog, DialogAppInstallForUpdateActivity parent) {
        dialog = updateDialog;
        activity = parent;
    }


    @Override
    public final void onClick(View v) {
        DialogManager.reportDialogClick(dialog.forceUpdate, dialog.updateResponse, 3);
        // The flag key is the fixed prefix plus the user-facing version, so each version gets its
        // own entry. For example, version "3.1" stores true under the prefix followed by "3.1".
        // Nothing is stored for manual checks or an empty version.
        if (!TextUtils.isEmpty(dialog.updateResponse.getUser_version()) && !dialog.updateResponse.isFromManualCheck()) {
            String user_version = dialog.updateResponse.getUser_version();
            Boolean status = true;
            SPUtil.setValue("IGNORE_TIHS_VERSION" + user_version, status.booleanValue());
            LogUtils.d("refresh " + user_version + " ignore status, status is " + status);
        }
        // False tells listeners the dialog closed without accepting the update.
        DialogManager.notifyUpdateDialogDismiss(false, dialog.updateResponse.isTagApkReady());
        DialogManager.notifyFinishUpgrade();
        activity.finish();
        LogUtils.d("UpdateDialogImpl", "ignore be choosed");
    }
}
