package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.upgradecore.R;

/**
 * The default upgrade prompt: version title, notes, "downloaded" mark, ignore, cancel and confirm.
 */
public class DefaultUpgradeDialogMaker implements IUpgradeDialogMaker {
    private View root;

    @Override
    public int getContentViewId() {
        return R.layout.update2345_upgrade_dialog;
    }

    @Override
    public void bindContentView(View contentView) {
        root = contentView;
    }

    /**
     * Like every view getter here, this works only between bindContentView and destory; otherwise
     * root is null and it throws.
     */
    @Override
    public TextView getContentView() {
        return root.findViewById(R.id.update2345_update_log);
    }

    @Override
    public TextView getVersionTiTleView() {
        return root.findViewById(R.id.update2345_version_title);
    }

    @Override
    public TextView getConfirmView() {
        return root.findViewById(R.id.update2345_confirm);
    }

    @Override
    public View getCancelView() {
        return root.findViewById(R.id.update2345_cancel);
    }

    @Override
    public View getIgnoreVersionView() {
        return root.findViewById(R.id.update2345_ignore_version);
    }

    @Override
    public View getDownloadFinishView() {
        return root.findViewById(R.id.update2345_download_finish);
    }

    /**
     * Null: this maker gives no free-flow confirm text.
     */
    @Override
    public String getFreeFlowConfirmContent() {
        return null;
    }

    @Override
    public void destory() {
        root = null;
    }
}
