/*
 * Produces an installable upgrade APK, either from a full download or by applying a diff patch to
 * the installed APK, and stamps channel and "apk_from" metadata into the result with the channel
 * reader and writer library. merge reports the start and hands a MergeTask to the thread pool.
 * That task runs mergeDiffPackage off the main thread and posts the outcome through the
 * main-looper handler to MergeResultTask, which calls the MergeCallback. writeChannel is the
 * synchronous path for full packages. Each step sends a statistics event, and each failure returns
 * null instead of throwing.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.upgradecore.dialog.ApkPatcher;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;

import java.io.File;
import java.util.HashMap;

public class ApkMerger {
    private static final String TAG = "j";

    /**
     * 向下载的完整APK写入Channel信息
     */
    public static File writeChannel(File mergeApkFile, String channel) {
        if (mergeApkFile == null || !mergeApkFile.exists()) {
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_file_not_exist");
            return null;
        }
        StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_write_channel_start");

        String apkFileChannel = com.leon.channel.reader.ChannelReader.getChannel(mergeApkFile);
        // Short-circuit: if the download already carries a channel and either none was requested
        // or it matches, the file is returned unchanged. For example, a file channel "a" with a
        // requested "" is returned as is, while a requested "b" falls through and is rewritten.
        if (!TextUtils.isEmpty(apkFileChannel)
                && (TextUtils.isEmpty(channel) || (TextUtils.equals(channel, apkFileChannel)))) {
            LogUtils.i(TAG, "full apk has writed channel , channel:" + apkFileChannel);
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_write_update_info_success");
            return mergeApkFile;
        }

        try {
            // 1. 读取安装包的渠道信息
            String installedAapkChannel;

            // An explicit channel wins. Otherwise the channel is read from the installed APK, and
            // if its path is unavailable the value stays empty and fails the check below.
            if (TextUtils.isEmpty(channel)) {
                String installedApkPath = CommonUtil.getInstalledApkPath();
                if (!TextUtils.isEmpty(installedApkPath)) {
                    installedAapkChannel = com.leon.channel.reader.ChannelReader.getChannel(new File(installedApkPath));
                } else {
                    installedAapkChannel = channel;
                }
            } else {
                installedAapkChannel = channel;
            }

            //渠道信息不合法
            if (TextUtils.isEmpty(installedAapkChannel)) {
                LogUtils.e(TAG, "read installed apk channel failed, channel:" + installedAapkChannel);
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_read_installed_apk_channel_failed");
                return null;
            }

            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_start_write_channel");

            // 2. 将渠道信息写入下载下来的更新包
            String outputFileName = installedAapkChannel + "-" + mergeApkFile.getName();
            File outputFile = new File(mergeApkFile.getParent(), outputFileName);
            if (!com.leon.channel.writer.ChannelWriter.addChannel(mergeApkFile, outputFile, installedAapkChannel)) {
                LogUtils.e(TAG, "upgrade apk write channel failed");
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_write_channel_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_write_channel_success");

            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_start_write_update_info");
            // 3.将更新包类型写入File
            if (!com.leon.channel.writer.ChannelWriter.putValue(outputFile, outputFile, "apk_from", "full")) {
                LogUtils.e(TAG, "upgrade apk write channel failed");
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_write_update_info_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_write_update_info_success");

            if (!FileUtil.grantFilePermission(outputFile.getAbsolutePath())) {
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_add_permission_failed");

                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_add_permission_success");

            // The input is deleted only after every step succeeds, so an earlier failure leaves
            // the downloaded file in place.
            FileUtil.deleteFile(mergeApkFile);
            LogUtils.i(TAG, "merge full apk success , FileName:" + outputFile.getName());

            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_full_package_file_unknown");

        }
        return null;
    }

    /**
     * APK合并
     */
    public static void merge(File mergeApkFile, String originalApkFileMd5, String channel, MergeCallback callback) {
        Context context = CommonUtil.getContext();

        //记录合并状态
        StatisticsEngine.onEvent(context, "app_upgrade_merge_start");
        HashMap<String, String> data = new HashMap<>();
        data.put("result", "start");
        StatisticsEngine.onEvent(context, "merge", "", data);
        // merge returns at once. The patch work runs on the pool, and the callback fires later on
        // the main thread through MergeResultTask.
        ThreadPool.getInstance().addTask(new MergeTask(mergeApkFile, originalApkFileMd5, channel, context, callback));
    }

    /**
     * 合并补丁操作
     */
    static File mergeDiffPackage(File mergeSrcApkFile, String originalApkFileMd5, String channel) {
        if (mergeSrcApkFile == null || !mergeSrcApkFile.exists()) {
            LogUtils.e(TAG, mergeSrcApkFile + " not exists");
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_diff_file_not_exist");
            return null;
        }

        // The MD5 is mandatory because the merged file is verified against it in step 4.
        if (TextUtils.isEmpty(originalApkFileMd5)) {
            LogUtils.e(TAG, mergeSrcApkFile + "fullApkMd5 is null");
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_full_file_md5_null");
            return null;
        }

        LogUtils.d(TAG, "diffFile : " + mergeSrcApkFile.getAbsolutePath());
        LogUtils.d(TAG, "fullApkMd5 : " + originalApkFileMd5);

        try {
            long startTime;

            // 1. 读取安装包的渠道信息
            File fileInstallApk = new File(CommonUtil.getInstalledApkPath());
            String installedAapkChannel = com.leon.channel.reader.ChannelReader.getChannel(fileInstallApk);
            // An explicit channel wins; the installed APK's channel is only a fallback.
            if (TextUtils.isEmpty(channel)) {
                channel = installedAapkChannel;
            }
            //渠道信息不合法
            if (TextUtils.isEmpty(channel)) {
                LogUtils.e(TAG, "read installed apk channel failed, channel:" + channel);
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_read_installed_apk_channel_failed");
                return null;
            }

            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_start_remove_channel");
            // 2.1 移除原安装包的渠道信息
            File removeChannelApk = new File(mergeSrcApkFile.getParent(), "remove_channel_base.apk");
            if (!com.leon.channel.writer.ChannelWriter.removeChannel(fileInstallApk, removeChannelApk)) {
                LogUtils.e(TAG, "remove installed apk channel failed");
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_remove_channel_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_remove_channel_success");

            // 3.合并更新包
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_start_update_apk");
            startTime = System.currentTimeMillis();
            LogUtils.i(TAG, "start merge update apk");
            ApkPatcher apkPatcher = new DialogManager();
            File upgradeApkFile = new File(mergeSrcApkFile.getParent(), "upgrade_base.apk");
            // This call's outcome is judged only by the MD5 comparison that follows.
            apkPatcher.applyPatch(removeChannelApk.getAbsolutePath(), mergeSrcApkFile.getAbsolutePath(), upgradeApkFile.getAbsolutePath());
            long merge2CostTime = System.currentTimeMillis() - startTime;
            LogUtils.i(TAG, "end merge update apk, costTime:" + merge2CostTime);

            // 4.校验合并后的更新包是否与Md5指纹相同
            String updateMd5 = MD5.getFileMd5(upgradeApkFile);
            // An empty MD5 and a mismatch both fail. String.equals is case-sensitive, so the
            // expected MD5 must use the same letter case that MD5.getFileMd5 produces.
            if (TextUtils.isEmpty(updateMd5) || !updateMd5.equals(originalApkFileMd5)) {
                LogUtils.e(TAG, "UpgradeApk size:" + upgradeApkFile.length() + " md5:" + updateMd5);
                LogUtils.e(TAG, "fullApkMd5 md5:" + originalApkFileMd5);
                LogUtils.e(TAG, "check update apk md5 failed");
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_check_update_apk_md5_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_update_apk_success");

            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_start_write_channel");
            // 5. 将渠道信息写入更新包
            String outputFileName = channel + "-" + upgradeApkFile.getName();
            File outputFile = new File(mergeSrcApkFile.getParent(), outputFileName);
            boolean b = com.leon.channel.writer.ChannelWriter.addChannel(upgradeApkFile, outputFile, channel);
            if (!b) {
                LogUtils.e(TAG, "upgrade apk write channel failed");
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_write_channel_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_write_channel_success");

            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_start_write_update_info");

            // 6.将更新包类型写入File
            b = com.leon.channel.writer.ChannelWriter.putValue(outputFile, outputFile, "apk_from", "diff");
            if (!b) {
                LogUtils.e(TAG, "upgrade apk write channel failed");
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_write_update_info_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_write_update_info_success");

            if (!FileUtil.grantFilePermission(outputFile.getAbsolutePath())) {
                StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_add_permission_failed");
                return null;
            }
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_add_permission_success");

            // The diff file and both intermediate files are removed only on full success; every
            // failure path leaves them on disk.
            FileUtil.deleteFile(mergeSrcApkFile);
            FileUtil.deleteFile(removeChannelApk);
            FileUtil.deleteFile(upgradeApkFile);

            LogUtils.i(TAG, "merge apk success , FileName:" + outputFile.getName());
            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "merge apk failed for unknow reason, Exception:" + e.toString());
            StatisticsEngine.onEvent(CommonUtil.getContext(), "app_upgrade_merge_failure_for_unknow_reason");

        }
        return null;
    }

    /**
     * Main-looper handler shared with MergeTask, so merge results and callbacks run on the UI
     * thread.
     */
    static android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * For each merge, at most one of onSuccess and onError is called, on the main thread.
     */
    public interface MergeCallback {
        void onSuccess(File file);

        void onError();
    }
}
