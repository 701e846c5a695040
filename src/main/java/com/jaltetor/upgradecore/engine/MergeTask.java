/*
 * Worker-thread body of ApkMerger.merge. It holds the diff file, expected MD5, channel, context
 * and callback, runs mergeDiffPackage, and posts the result (null on failure) to the main-looper
 * handler as a MergeResultTask.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;

import java.io.File;

final class MergeTask implements Runnable {
    /**
     * These two fields are package-visible so MergeResultTask can read them.
     */
    final android.content.Context context;
    final ApkMerger.MergeCallback callback;
    private File diffFile;
    private String fullApkMd5;
    private String channel;

    MergeTask(File mergeApkFile, String originalApkMd5, String channel, Context context, ApkMerger.MergeCallback callback) {
        this.diffFile = mergeApkFile;
        this.fullApkMd5 = originalApkMd5;
        this.channel = channel;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        File mergedApkFile = ApkMerger.mergeDiffPackage(diffFile, fullApkMd5, channel);
        ApkMerger.handler.post(new MergeResultTask(this, mergedApkFile));
    }
}
