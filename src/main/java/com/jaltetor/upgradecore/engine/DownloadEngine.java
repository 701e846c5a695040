package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.callback.CompleteListener;
import com.jaltetor.upgradecore.callback.DownloadCallback;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * Downloads the full upgrade package. Type 1 is the silent download on Wi-Fi: when it is done the
 * flow goes back into DialogManager.handleResponse with type 1 to show the dialog. Types 3 (from the
 * upgrade dialog) and 4 (from the not-Wi-Fi warning) show the download loading screen, install the
 * package when it is done, and toast a failure.
 */
public final class DownloadEngine {

    /** 0 while a download shown to the user runs; the download loading screen stays open only then. */
    public static int downloadStatus = -1;
    /** The download loading screen, closed when the download ends. */
    public static CompleteListener completeListener;
    /**
     * Bound to the main looper: download callbacks and toasts reach the UI thread through it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public void startDownload(Context context, final UnityUpdateResponse response, int type) {
        // A missing context, response or download URL ends the flow with error 603, before any
        // report or UI.
        if (context == null || response == null || TextUtils.isEmpty(response.getDownurl())) {
            DialogManager.notifyErrorUpgrade(603, "升级配置错误");
            return;
        }
        final boolean silent = type == 1;
        final Context appContext = context.getApplicationContext();
        // When offline, only a shown download toasts. Both kinds end with error 601, and no
        // download starts.
        if (!NetStateUtils.isNetworkConnected(appContext)) {
            if (!silent) {
                handler.post(new RequestErrorToastTask(this));
            }
            DialogManager.notifyErrorUpgrade(601, "网络错误");
            return;
        }
        DialogManager.reportDownloadStart(response, false);
        if (!silent) {
            // Set before the loading screen opens, so the screen stays open until the download
            // ends.
            downloadStatus = 0;
            Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", 2);
            context.startActivity(intent);
        }
        final DownloadEngine engine = this;
        // Both the file and the folder are named by version: version 3.1 gives "3.1.apk" in the
        // folder "3.1".
        UpdateNetHelper.download(response.getDownurl(), response.getVersion() + ".apk", response.getVersion(), new DownloadCallback() {
            @Override
            public void onError(Progress progress) {
                handler.post(() -> onDownloadFailed(engine, response, silent));
            }

            @Override
            public void onFileDownloaded(final File file) {
                handler.post(() -> onDownloaded(engine, appContext, response, file, silent));
            }
        });
    }

    private static void onDownloaded(DownloadEngine engine, Context context, UnityUpdateResponse response, File file, boolean silent) {
        String md5 = response.getMd5();
        // An empty MD5 from the server skips the check. The comparison ignores case, so upper-case
        // hex from the server still matches.
        boolean checked = TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(MD5.getFileMd5(file));
        DialogManager.reportCheckDownload(response, false, checked);
        if (!checked) {
            // A package that fails the check is deleted and handled as a failed download.
            FileUtil.deleteFile(file);
            onDownloadFailed(engine, response, silent);
            return;
        }
        DialogManager.reportDownloadFinish(response, false, true);
        // UpdateFileHelper finds a downloaded package by its MD5
        if (!TextUtils.isEmpty(md5)) {
            SPUtil.setValue(md5, file.getAbsolutePath());
        }
        if (silent) {
            // Type 1 re-enters handleResponse, so the dialog opens now that the package is on
            // disk.
            DialogManager.handleResponse(context, response, 1);
            return;
        }
        // Any value but 0 lets the loading screen close; it is set before the screen is dismissed.
        downloadStatus = 1;
        new DismissDialogTask(engine).run();
        ApkInstallHelper.installApk(context, file, response);
        DialogManager.notifyFinishUpgrade();
    }

    /**
     * Reports first. Only a shown download closes the screen and toasts, but error 604 is raised
     * either way.
     */
    private static void onDownloadFailed(DownloadEngine engine, UnityUpdateResponse response, boolean silent) {
        DialogManager.reportDownloadFinish(response, false, false);
        if (!silent) {
            downloadStatus = 1;
            new DismissDialogTask(engine).run();
            new DownloadErrorToastTask(engine).run();
        }
        DialogManager.notifyErrorUpgrade(604, "下载失败");
    }
}
