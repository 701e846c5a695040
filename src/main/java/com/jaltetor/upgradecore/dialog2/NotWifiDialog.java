/*
 * Shows the configured not-on-Wi-Fi warning inside DialogAppInstallForUpdateActivity and acts on
 * its two buttons. onActivityReady inflates the maker's layout into rootLayout, makes the activity
 * the click listener of the confirm and cancel views, and reads the update response from the
 * intent extra "unityUpdateResponse". onViewReady compares the given view's id with those two
 * views. Confirm starts a download with code 4. Cancel and onDismiss both run handleCancel.
 */
package com.jaltetor.upgradecore.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.callback.InstallDialogListener;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.util.HashMap;

public final class NotWifiDialog implements InstallDialogListener {
    private TextView confirmView;
    private View cancelView;
    private Activity activity;
    private INotWifiDialogMaker notWifiDialog;
    private UnityUpdateResponse updateResponse;



    @Override
    public final void onShow() {
        if (null != notWifiDialog) {
            notWifiDialog.destory();
            LogUtils.d("NotWifiDialogImpl", "unbind parent");
        }
    }

    @Override
    public final void onActivityReady(DialogAppInstallForUpdateActivity parent) {
        this.activity = parent;
        if (null != UpgradeManager.getUpgradeConfig()) {
            notWifiDialog = UpgradeManager.getUpgradeConfig().getNotWifiDialogMaker();
        }

        // Without a maker the warning cannot be built, so an upgrade error is reported and the
        // screen closes.
        if (null == notWifiDialog) {
            DialogManager.notifyErrorUpgrade(603, "升级配置错误");
            parent.finish();
            return;
        }

        FrameLayout contentView = (FrameLayout) LayoutInflater.from(parent).inflate(notWifiDialog.getContentViewId(), parent.rootLayout);
        notWifiDialog.bindContentView(contentView);

        confirmView = notWifiDialog.getConfirmView();
        // Either button may be absent from the maker's layout, so each is wired only when
        // non-null; onViewReady repeats the same null checks.
        if (confirmView != null) {
            confirmView.setOnClickListener(parent);
        }
        cancelView = notWifiDialog.getCancelView();
        if (cancelView != null) {
            cancelView.setOnClickListener(parent);
        }

        Intent intent = parent.getIntent();
        updateResponse = (UnityUpdateResponse) intent.getSerializableExtra("unityUpdateResponse");
    }

    @Override
    public final void onViewReady(DialogAppInstallForUpdateActivity parent, View root) {
        // The tracking map is built before the click is identified. Version fields are added only
        // when a response was read from the intent.
        HashMap<String, String> tracMap = new HashMap<>();
        tracMap.put("netType", "G");

        if (updateResponse != null) {
            tracMap.put("tarVersionCode", updateResponse.getVersion());
            tracMap.put("tarVersionName", updateResponse.getUser_version());
        }

        int viewId = root.getId();
        Context context = CommonUtil.getContext();

        // Cancel is checked first. A view id matching neither button leaves the screen open and
        // sends no event.
        if (cancelView != null && viewId == cancelView.getId()) {
            StatisticsEngine.onEvent(context, "warningcancel", "downloadfail", tracMap);
            handleCancel();
            parent.finish();
            return;
        }
        if (confirmView != null && viewId == confirmView.getId()) {
            StatisticsEngine.onEvent(context, "warningclick", "downloadfail", tracMap);
            StatisticsEngine.onEvent(context, "app_upgrade_show_g_download_failure_warning_click");
            // True tells listeners the user accepted downloading off Wi-Fi. The download then
            // starts with the activity saved in onActivityReady, which is this same parent.
            DialogManager.notifyWifiDialogDismiss(true);
            new DownloadEngine().startDownload(activity, updateResponse, 4);
            parent.finish();
        }
    }

    /**
     * Records the ignore time only for automatic checks, then reports the warning dismissed
     * without acceptance and ends the upgrade flow.
     */
    private void handleCancel() {
        StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure_warning_cancel");
        if (!updateResponse.isFromManualCheck()) {
            DialogManager.saveIgnoreTime();
        }
        DialogManager.notifyWifiDialogDismiss(false);
        DialogManager.notifyFinishUpgrade();
    }

    @Override
    public final void onDismiss() {
        // Dismissing the screen takes the same path as pressing cancel, but without the cancel
        // tracking event.
        handleCancel();
    }
}
