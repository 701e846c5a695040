/*
 * Runnable that shows a short toast with the download-error string from the application's
 * resources. The DownloadEngine passed to the constructor is not stored.
 */
package com.jaltetor.upgradecore.engine;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;

final class DownloadErrorToastTask implements Runnable {
    DownloadErrorToastTask(DownloadEngine downloadEngine) {

    }

    @Override
    public final void run() {
        Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_download_error));
    }
}
