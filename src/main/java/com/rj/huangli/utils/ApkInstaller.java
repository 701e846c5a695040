package com.rj.huangli.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.rj.app.AppContext;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer, through the app's FileProvider.
 */
public class ApkInstaller {

    public static void installApk(File apk) {
        // A missing path or a directory returns silently.
        if (apk == null || !apk.isFile()) {
            return;
        }
        Context context = AppContext.context;
        try {
            // The authority must match the FileProvider declared in the manifest. A file outside
            // its configured paths throws, and that is caught below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
