package com.jaltetor.upgradecore.install;

import androidx.core.content.FileProvider;

/**
 * The upgrade module's own FileProvider (authority {@code <package>.upgrade.fileprovider}, paths
 * res/xml/upg_file_paths.xml), declared apart from the app's so each keeps its own paths; it shares
 * downloaded packages with the installer (ApkInstallHelper).
 */
public class UpgradeFileProvider extends FileProvider {
}
