/*
 * Builds the upgrade prompt inside DialogAppInstallForUpdateActivity from the configured maker and
 * the update response, then handles its buttons. onActivityReady reads the response and force flag
 * from the intent and fills in the title, changelog, ready-apk marker and button labels. It hides
 * cancel and ignore-version when the update is forced, and reports a show event. onViewReady
 * handles confirm and cancel by comparing view ids. Cancel and onDismiss share handleDismiss.
 * updateResponse and forceUpdate are package-visible so IgnoreVersionListener can read them.
 */
package com.jaltetor.upgradecore.dialog2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.callback.InstallDialogListener;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.engine.DownloadEngine;
import com.jaltetor.upgradecore.install.UpdateFileHelper;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.util.HashMap;

public final class UpgradeDialog implements InstallDialogListener {
    private IUpgradeDialogMaker upgradeDialog;
    private TextView confirmView;
    private View cancelView;
    /**
     * Set in onActivityReady from the intent and read by IgnoreVersionListener when the ignore
     * view is clicked.
     */
    UnityUpdateResponse updateResponse;
    boolean forceUpdate;



    @Override
    public final void onViewReady(DialogAppInstallForUpdateActivity parent, View root) {
        int viewId = root.getId();
        // Cancel is checked before confirm. An id matching neither button does nothing.
        if (cancelView != null && viewId == cancelView.getId()) {
            handleDismiss();
            parent.finish();
            return;
        }

        if (confirmView != null && viewId == confirmView.getId()) {
            if (null != updateResponse) {
                DialogManager.reportDialogClick(forceUpdate, updateResponse, 1);

                // A forced update skips the dismiss notification and, further down, keeps the
                // screen open, so confirming never closes a forced prompt.
                if (!forceUpdate) {
                    DialogManager.notifyUpdateDialogDismiss(true, updateResponse.isTagApkReady());
                }

                DownloadEngine downloadEngine = new DownloadEngine();
                UnityUpdateResponse response = updateResponse;
                if (parent != null && response != null) {
                    // Branch order matters. An already-downloaded apk is installed first. Off
                    // Wi-Fi, the user is sent to the not-Wi-Fi warning. A download with code 3
                    // starts only on Wi-Fi with no ready apk.
                    if (UpdateFileHelper.installReadyApk(response)) {
                        LogUtils.d("DownLoadEngine", "target apk is reday and be installed");
                        DialogManager.notifyFinishUpgrade();
                    } else if (!NetStateUtils.isWifiNetwork(parent.getApplicationContext())) {
                        LogUtils.d("DownLoadEngine", "there is not wifi");
                        DialogManager.showNotWifiDialog(parent, response);
                    } else {
                        downloadEngine.startDownload(parent, response, 3);
                    }
                } else {
                    // Reached only when parent is null, since response copies the already-checked
                    // updateResponse.
                    DialogManager.notifyErrorUpgrade(603, "升级配置错误");
                }

                if (!forceUpdate) {
                    parent.finish();
                }
            } else {
                // Without a response nothing can be installed, so the flow just ends.
                DialogManager.notifyFinishUpgrade();
                parent.finish();
            }
        }
    }

    /**
     * Reports the cancel click with code 2. For automatic checks, it updates the reminder state
     * that matches the notice type before saving the ignore time.
     */
    private void handleDismiss() {
        if (updateResponse != null) {
            DialogManager.reportDialogClick(forceUpdate, updateResponse, 2);

            if (!updateResponse.isFromManualCheck()) {
                updateResponse.getUser_version();
                int noticeType = updateResponse.getNotice_type();

                // Type 1 sets the request count to 1 and type 2 stores the current time in
                // milliseconds. Type 3 increments the stored ignore count, for example from 2 to
                // 3. Any other type only saves the ignore time.
                if (noticeType == 1) {
                    SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES", 1);
                } else if (noticeType == 2) {
                    SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS", System.currentTimeMillis());
                } else if (noticeType == 3) {
                    int times = SPUtil.getValue("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES", 0);
                    SPUtil.setValue("UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES", ++times);
                }
                DialogManager.saveIgnoreTime();
            }

            DialogManager.notifyUpdateDialogDismiss(false, updateResponse.isTagApkReady());
        }
        // The upgrade flow is ended even when no response was read.
        DialogManager.notifyFinishUpgrade();
    }

    @Override
    public final void onDismiss() {
        handleDismiss();
    }

    @Override
    public final void onShow() {
        // Destroys the maker's binding to this screen; nothing else is reset.
        if (null != upgradeDialog) {
            upgradeDialog.destory();
            LogUtils.d("UpdateDialogImpl", "unbind parent");
        }
    }

    @Override
    public final void onActivityReady(DialogAppInstallForUpdateActivity parent) {
        Intent intent = parent.getIntent();
        // If the intent is null, updateResponse stays unset and the check below closes the screen.
        if (intent != null) {
            updateResponse = (UnityUpdateResponse) intent.getSerializableExtra("unityUpdateResponse");
            // The force flag comes from the "disableBackKey" extra and defaults to false when that
            // extra is absent.
            forceUpdate = intent.getBooleanExtra("disableBackKey", false);
        }

        if (null != UpgradeManager.getUpgradeConfig()) {
            upgradeDialog = UpgradeManager.getUpgradeConfig().getUpgradeDialogMaker();
        }
        // Both a maker and a response are required; without either, an upgrade error is reported
        // and the screen closes before any view is built.
        if (null == upgradeDialog || updateResponse == null) {
            DialogManager.notifyErrorUpgrade(603, "升级配置错误");
            parent.finish();
            return;
        }

        // With a non-null root, inflate returns that root, so contentView is parent.rootLayout.
        FrameLayout contentView = (FrameLayout) LayoutInflater.from(parent).inflate(upgradeDialog.getContentViewId(), parent.rootLayout);
        upgradeDialog.bindContentView(contentView);

        TextView versionTiTleView = upgradeDialog.getVersionTiTleView();
        if (versionTiTleView != null) {
            versionTiTleView.setText(parent.getString(R.string.update2345_update_title_text, updateResponse.getUser_version()));
        }

        View downloadFinishView = upgradeDialog.getDownloadFinishView();
        if (downloadFinishView != null) {
            // The finished-download marker is shown only when the target apk is already on the
            // device.
            if (updateResponse.isTagApkReady()) {
                downloadFinishView.setVisibility(View.VISIBLE);
            } else {
                downloadFinishView.setVisibility(View.GONE);
            }
        }

        TextView contentView1 = upgradeDialog.getContentView();
        if (contentView1 != null) {
            contentView1.setText(updateResponse.getUpdatelog());
            contentView1.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        confirmView = upgradeDialog.getConfirmView();
        if (confirmView != null) {
            confirmView.setOnClickListener(parent);
            // When the apk is ready, the confirm label becomes the maker's free-traffic text, or
            // the library's own string if the maker returns none.
            if (updateResponse.isTagApkReady()) {
                String content = upgradeDialog.getFreeFlowConfirmContent();
                if (!TextUtils.isEmpty(content)) {
                    confirmView.setText(content);
                } else {
                    confirmView.setText(R.string.update2345_zero_traffic_upgrade);
                }
            }
        }
        cancelView = upgradeDialog.getCancelView();
        if (cancelView != null) {
            cancelView.setOnClickListener(parent);
            // A forced update hides cancel, so confirm is the only way forward.
            if (forceUpdate) {
                cancelView.setVisibility(View.GONE);
            }
        }
        View ignoreVersionView = upgradeDialog.getIgnoreVersionView();
        // The ignore option is wired only when the maker's layout already shows it; a view that
        // starts hidden stays hidden. Forced updates hide it.
        if (ignoreVersionView != null && ignoreVersionView.getVisibility() == View.VISIBLE) {
            if (forceUpdate) {
                ignoreVersionView.setVisibility(View.GONE);
            } else {
                ignoreVersionView.setVisibility(View.VISIBLE);
                ignoreVersionView.setOnClickListener(new IgnoreVersionListener(this, parent));
            }
        }

        // report that the dialog was shown
        Context context = CommonUtil.getContext();
        boolean tagApkReady = updateResponse.isTagApkReady();
        boolean wifiNetwork = NetStateUtils.isWifiNetwork(context);
        LogUtils.d("StaticsEngine", "dialog show, isforce=" + forceUpdate + ", isWifi=" + wifiNetwork + ", downloadSuccess=" + tagApkReady);
        HashMap<String, String> tracMap = new HashMap<>();
        // Any network that is not Wi-Fi is tagged "G".
        tracMap.put("netType", wifiNetwork ? "WiFi" : "G");
        tracMap.put("tarVersionCode", updateResponse.getVersion());
        tracMap.put("tarVersionName", updateResponse.getUser_version());
        String showType;
        if (forceUpdate) {
            // Forced prompts are split only by network type.
            StatisticsEngine.onEvent(context, wifiNetwork ? "app_upgrade_show_wifi_force" : "app_upgrade_show_g_force");
            showType = "force";
        } else {
            // Optional prompts are split by network and apk readiness. For example, Wi-Fi with no
            // ready apk sends "app_upgrade_show_wifi_download_failure".
            StatisticsEngine.onEvent(context, wifiNetwork
                    ? tagApkReady ? "app_upgrade_show_wifi_download_success" : "app_upgrade_show_wifi_download_failure"
                    : tagApkReady ? "app_upgrade_show_g_download_success" : "app_upgrade_show_g_download_failure");
            // showType is "force", "download" or "downloadfail". It is sent once with the tracking
            // map in the generic "show" event.
            showType = tagApkReady ? "download" : "downloadfail";
        }
        StatisticsEngine.onEvent(context, "show", showType, tracMap);
    }



}
