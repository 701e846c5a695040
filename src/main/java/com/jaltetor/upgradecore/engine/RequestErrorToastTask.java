/*
 * Runnable that shows a short toast with the request-error string from the application's
 * resources. The DownloadEngine passed to the constructor is not stored.
 */
package com.jaltetor.upgradecore.engine;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;

final class RequestErrorToastTask implements Runnable {
    RequestErrorToastTask(DownloadEngine downloadEngine) {

    }

    @Override
    public final void run() {
        Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_download_request_error));
    }
}
