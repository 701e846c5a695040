/*
 * Launches the system package installer for a downloaded APK after reporting install statistics.
 * installApk checks its inputs, records an "install" event with the target version code and name,
 * then builds an ACTION_VIEW intent. On Android N and later the file is exposed through a
 * FileProvider content URI with a read grant; on older releases a raw file URI is used.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;

import java.io.File;
import java.util.HashMap;

public class ApkInstallHelper {
    private static final String TAG = "i";
    /**
     * Built from the application's package name when the class is first loaded, so CommonUtil must
     * already hold the application by then. getUriForFile throws if no FileProvider with exactly
     * this authority covers the file.
     */
    private static final String AUTHORITY = CommonUtil.getApplication().getPackageName() + ".upgrade" +
            ".fileprovider";

    /**
     * 安装下载好的APK
     */
    public static void installApk(Context context, File apkFile, UnityUpdateResponse
        currentRequest) {
        // Any missing input or an absent file returns silently, and no statistics are sent.
        if (context == null || apkFile == null || !apkFile.exists() || currentRequest == null) {
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("tarVersionCode", currentRequest.getVersion());
        data.put("tarVersionName", currentRequest.getUser_version());
        // The success result is recorded before the installer is started, so it is reported even
        // if startActivity fails below.
        data.put("result", "success");
        StatisticsEngine.onEvent(context, "install", "", data);
        StatisticsEngine.onEvent(context, "app_upgrade_install_dlg_success");
        try {
            Uri fileUri;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work from a non-Activity context, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, AUTHORITY, apkFile);
                LogUtils.d(TAG, "FileProvider uri:" + fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
