package com.jaltetor.upgradecore.dialog;

/**
 * Applies a patch to an old APK, writing the new one.
 */
public interface ApkPatcher {
    /**
     * Writes newApkPath from oldApkPath plus the patch and returns the implementation's status
     * code.
     */
    int applyPatch(String oldApkPath, String newApkPath, String patchFilePath);
}
