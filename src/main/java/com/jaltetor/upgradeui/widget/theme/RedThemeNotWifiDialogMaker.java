package com.jaltetor.upgradeui.widget.theme;

import android.view.View;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradeui.widget.dialog.DefaultNotWifiDialogMaker;

/**
 * The not-Wi-Fi warning of the red theme (UpgradeConfig.THEME_DIALOG_UPGRADE_RED): a red confirm button.
 */
public class RedThemeNotWifiDialogMaker extends DefaultNotWifiDialogMaker {

    @Override
    public void bindContentView(View contentView) {
        // super must run first, because getConfirmView reads the root that it stores.
        super.bindContentView(contentView);
        getConfirmView().setBackgroundResource(R.color.update2345_button_red);
    }
}
