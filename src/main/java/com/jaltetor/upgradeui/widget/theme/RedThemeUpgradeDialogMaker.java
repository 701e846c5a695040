package com.jaltetor.upgradeui.widget.theme;

import android.view.View;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogMaker;

/**
 * The upgrade prompt of the red theme (UpgradeConfig.THEME_DIALOG_UPGRADE_RED): a red confirm button.
 */
public class RedThemeUpgradeDialogMaker extends DefaultUpgradeDialogMaker {

    @Override
    public void bindContentView(View contentView) {
        // The call to super comes first, since getConfirmView needs the root it binds.
        super.bindContentView(contentView);
        getConfirmView().setBackgroundResource(R.color.update2345_button_red);
    }
}
