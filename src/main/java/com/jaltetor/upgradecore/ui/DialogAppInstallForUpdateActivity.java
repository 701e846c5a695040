/*
 * Hosts the upgrade dialogs as an activity. onCreate chooses an InstallDialogListener from the
 * intent's "type" extra and hands the activity to it. Clicks, back presses and destruction are
 * then forwarded to that listener. isDownloadDialog lets UpgradeManager.isAppInfront treat this
 * activity as not in front while the UpgradeDialog behavior is active.
 */
package com.jaltetor.upgradecore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.callback.InstallDialogListener;
import com.jaltetor.upgradecore.dialog2.DownLoadLoadingDialog;
import com.jaltetor.upgradecore.dialog2.LoadingDialog;
import com.jaltetor.upgradecore.dialog2.NotWifiDialog;
import com.jaltetor.upgradecore.dialog2.UpgradeDialog;

public class DialogAppInstallForUpdateActivity extends Activity implements View.OnClickListener {


    /**
     * Stays null when the type extra is unknown, in which case the activity finishes during
     * onCreate.
     */
    private InstallDialogListener dialogBehavior;
    /**
     * When true, back presses are ignored entirely: no dismiss callback and no finish.
     */
    private boolean disableBackKey;
    public FrameLayout rootLayout;

    public final boolean isDownloadDialog() {
        return dialogBehavior instanceof UpgradeDialog;
    }

    @Override
    public void finish() {
        // From API 21, finishAndRemoveTask also removes the task from recents; the exit animation
        // is applied in both cases.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
        overridePendingTransition(0, R.anim.dialog_out_dialog);
    }

    @Override
    public void onBackPressed() {
        if (!this.disableBackKey) {
            super.onBackPressed();
            // The listener is told of the dismissal after the default back handling, and finish is
            // called explicitly as well.
            if (this.dialogBehavior != null) {
                this.dialogBehavior.onDismiss();
            }
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        if (this.dialogBehavior != null) {
            // Every click is handed to the listener together with this activity and the clicked
            // view, so the listener decides what each view does.
            this.dialogBehavior.onViewReady(this, v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            this.disableBackKey = getIntent().getBooleanExtra("disableBackKey", false);
        }

        //点击Dialog外面 Dialog不会消失
        setFinishOnTouchOutside(false);

        setContentView(R.layout.update2345_dialog_root_layout);
        this.rootLayout = (FrameLayout) findViewById(R.id.update2345_dialog_root);

        Intent data = getIntent();
        if (data != null) {
            // Type 1 is LoadingDialog, 2 DownLoadLoadingDialog, 3 UpgradeDialog and 4
            // NotWifiDialog; a missing extra (0) or any other value leaves behavior null.
            int type = data.getIntExtra("type", 0);
            InstallDialogListener behavior = null;
            switch (type) {
                case 1:
                    behavior = new LoadingDialog();
                    break;
                case 2:
                    behavior = new DownLoadLoadingDialog();
                    break;
                case 3:
                    behavior = new UpgradeDialog();
                    break;
                case 4:
                    behavior = new NotWifiDialog();
                    break;
            }
            this.dialogBehavior = behavior;
            if (this.dialogBehavior != null) {
                this.dialogBehavior.onActivityReady(this);
                // Returning here skips the finish below once a listener has taken over the
                // activity.
                return;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.dialogBehavior != null) {
            this.dialogBehavior.onShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
