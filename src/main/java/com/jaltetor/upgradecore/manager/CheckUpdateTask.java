/*
 * Timer task that, when fired, calls UpgradeManager.checkUpdate with showAlertDialog true, so a
 * delayed check takes the manual path and skips the request-interval throttle.
 */
package com.jaltetor.upgradecore.manager;

import android.content.Context;

import com.jaltetor.commonlib.interfacz.IUpgradeCallback;

import java.util.TimerTask;

final class CheckUpdateTask extends TimerTask {

    private Context context;
    private IUpgradeCallback callback;

    CheckUpdateTask(Context context,IUpgradeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UpgradeManager.checkUpdate(context, true, callback);
    }
}
