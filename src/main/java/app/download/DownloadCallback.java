/*
 * Receives a download's outcome: a path, a path plus a file list, or a failure message, each
 * possibly null.
 */
package app.download;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface DownloadCallback {

    void onSuccess(@Nullable String apkPath);

    void onSuccessWithPaths(@Nullable String apkPath, @Nullable List<String> downloadedFiles);

    void onFailed(@Nullable String message);
}
