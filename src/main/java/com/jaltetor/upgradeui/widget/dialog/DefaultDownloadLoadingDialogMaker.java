package com.jaltetor.upgradeui.widget.dialog;

import com.jaltetor.upgradecore.R;

/**
 * The default loading view while the upgrade package downloads.
 */
public class DefaultDownloadLoadingDialogMaker extends DefaultLoadingDialogMaker {

    /**
     * Only the text differs from the request loading view.
     */
    @Override
    protected int getTextId() {
        return R.string.update2345_downloading;
    }
}
