package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.upgradecore.R;

/**
 * The default loading view while the update request runs: a spinner and a line of text.
 */
public class DefaultLoadingDialogMaker implements ILoadingDialogMaker {
    private View root;

    /**
     * Subclasses override this to change the text; it is read once, in bindContentView.
     */
    protected int getTextId() {
        return R.string.update2345_loading;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_loading_dialog;
    }

    @Override
    public void bindContentView(View contentView) {
        root = contentView;
        ((TextView) root.findViewById(R.id.update2345_loading_text)).setText(getTextId());
    }

    @Override
    public void startLoading() {
        // The null checks let start and stop run before bind or after destory without throwing.
        if (root != null) {
            root.findViewById(R.id.update2345_loading_progress).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopLoading() {
        if (root != null) {
            root.findViewById(R.id.update2345_loading_progress).setVisibility(View.GONE);
        }
    }

    @Override
    public void destory() {
        root = null;
    }
}
