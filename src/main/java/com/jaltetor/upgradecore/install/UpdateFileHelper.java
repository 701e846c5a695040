/*
 * Finds an already downloaded upgrade package for a server response, either to report that it is
 * present or to start its install. It also starts the background ApkChangeChecker. Downloads are
 * located through SPUtil entries keyed by MD5, each mapping to a stored file path. The diff
 * patch's MD5 is tried first, then the full APK's MD5.
 */
package com.jaltetor.upgradecore.install;

import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.engine.ApkInstallHelper;

import java.io.File;

//检查升级包下载是否完成
public class UpdateFileHelper {

    static final String TAG = "a";

    /**
     * 异步检查安装的Apk是否发生了变化, 如果发生了变化，更新记录的MD5值
     */
    public static void checkInstalledApk() {
        // Each call starts a new thread, so the hashing never blocks the caller.
        new Thread(new ApkChangeChecker()).start();
    }

    // 检查下载文件夹中的的是否存在, 如果文件存在, 发起安装请求
    public static boolean installReadyApk(UnityUpdateResponse updateResponse) {
        File file = findDownloadedFile(updateResponse);
        if (file != null && file.exists()) {
            // True means only that the install was requested for an existing file.
            ApkInstallHelper.installApk(CommonUtil.getContext(), file, updateResponse);
            return true;
        }
        return false;
    }

    public static boolean isDownloaded(UnityUpdateResponse updateResponse) {
        File file = findDownloadedFile(updateResponse);
        return file != null && file.exists();
    }

    private static File findDownloadedFile(UnityUpdateResponse updateResponse) {
        File file = null;
        if (updateResponse == null) {
            return null;
        }
        String patchMD5 = updateResponse.getDiff_file_md5();
        String apkPath;
        // A non-empty stored path for the patch MD5 is returned without checking that the file
        // exists, and the full-APK entry is not consulted. The callers perform the existence
        // check, so a stale patch path yields false.
        if (!TextUtils.isEmpty(patchMD5)) {
            apkPath = SPUtil.getValue(patchMD5, "");
            if (!TextUtils.isEmpty(apkPath)) {
                file = new File(apkPath);
                return file;
            }
        }
        String apkMD5 = updateResponse.getMd5();
        if (!TextUtils.isEmpty(apkMD5)) {
            apkPath = SPUtil.getValue(apkMD5, "");
            if (!TextUtils.isEmpty(apkPath)) {
                file = new File(apkPath);
            }
        }
        // Null when the response is null or neither MD5 has a stored path.
        return file;
    }


}
