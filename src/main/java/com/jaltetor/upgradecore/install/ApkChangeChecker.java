/*
 * Runs on its own thread to notice when the installed APK has changed since the last run. It
 * hashes the installed APK and stops if the MD5 matches the one stored in SPUtil. On a change it
 * stores the new MD5 and drops the old stripped-APK hash. It then writes a copy with channel
 * values removed into the app files directory, stores that copy's MD5 and deletes the copy.
 * Finally it reports whether the channel value apk_from marks the install as from a diff, a full
 * package or unknown. Any Throwable is only printed.
 */
package com.jaltetor.upgradecore.install;

import android.content.Context;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.statistics.StatisticsEngine;

import java.io.File;

final class ApkChangeChecker implements Runnable {
    ApkChangeChecker() {
    }

    public void run() {
        try {
            long startTime = System.currentTimeMillis();
            LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() start");
            File apkFile = new File(CommonUtil.getInstalledApkPath());
            String md5 = MD5.getFileMd5(apkFile);
            // An empty hash ends the check without touching any stored value.
            if (TextUtils.isEmpty(md5)) {
                return;
            }

            String recordMd5 = SPUtil.getValue("key_installed_apk_md5", "");
            // Matching hashes mean the same install as last time, so the steps below run once per
            // changed APK.
            if (md5.equals(recordMd5)) {
                return;
            }

            LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() It's first time init from installed");
            // apk发生变化，更新md5
            LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() key_installed_apk_md5 : " + md5);
            // The new hash is saved before the slower steps. If a later step throws, this APK
            // already counts as seen, and those steps are not retried on the next run.
            SPUtil.setValue("key_installed_apk_md5", md5);

            // 记录剔除移除额外字符串的apk的md5
            String extraMD5 = SPUtil.getValue("key_remove_extra_string_installed_apk_md5", "");
            // Cleared so that a stripped hash from the previous APK cannot remain if stripping
            // fails below.
            if (!TextUtils.isEmpty(extraMD5)) {
                SPUtil.remove("key_remove_extra_string_installed_apk_md5");
            }

            Context context = CommonUtil.getContext();
            // Without a context only the plain hash has been updated; stripping and statistics are
            // skipped.
            if (context == null) {
                return;
            }
            // 移除apk内的额外字符串后计算后的md5
            String tmpApkName = "remove_extra_string_" + apkFile.getName();
            File removeExtraStringApkFile = new File(context.getFilesDir(), tmpApkName);
            // Only when removeValues reports success is the stripped copy hashed and its MD5
            // stored.
            if (com.leon.channel.writer.ChannelWriter.removeValues(apkFile, removeExtraStringApkFile)) {
                String removeExtraStringMd5 = MD5.getFileMd5(removeExtraStringApkFile);
                SPUtil.setValue("key_remove_extra_string_installed_apk_md5", removeExtraStringMd5);
                LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() key_remove_extra_string_installed_apk_md5 : " + removeExtraStringMd5);
            }

            //清除apk剔除字符串的临时文件
            if (removeExtraStringApkFile.exists()) {
                FileUtil.deleteFile(removeExtraStringApkFile);
            }

            // 读取渠道信息
            String channelName = com.leon.channel.reader.ChannelReader.getValue(apkFile, "apk_from");
            String type;
            // For example, apk_from equal to diff sends app_upgrade_init_apk_from_diff and an
            // initapk event of type fromdiff. A missing value falls to the unknow branch.
            if ("diff".equals(channelName)) {
                LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() apk from diff");
                StatisticsEngine.onEvent(context, "app_upgrade_init_apk_from_diff");
                type = "fromdiff";
            } else if ("full".equals(channelName)) {
                LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() apk from full");
                StatisticsEngine.onEvent(context, "app_upgrade_init_apk_from_full");
                type = "fromfull";
            } else {
                LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() apk from unknow");
                StatisticsEngine.onEvent(context, "app_upgrade_init_apk_from_unknow");
                type = "fromunknow";
            }
            StatisticsEngine.onEvent(context,"initapk",type,null);
            long costTime = System.currentTimeMillis() - startTime;
            LogUtils.d(UpdateFileHelper.TAG, "AsyncCheckInstalledApkChange() end  costTime: " + costTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
