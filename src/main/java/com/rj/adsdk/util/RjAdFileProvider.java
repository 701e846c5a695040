/*
 * FileProvider subclass whose toUri returns a content URI on Android N and later, and a file URI
 * before that. It returns null for a null context or file.
 */
package com.rj.adsdk.util;

import app.util.SdkVersion;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class RjAdFileProvider extends FileProvider {
    public static Uri toUri(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }
        if (SdkVersion.isAtLeastN) {
            // The authority is the package name plus .RjAdFileProvider. It must match the
            // provider's manifest declaration, or getUriForFile throws IllegalArgumentException.
            return RjAdFileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".RjAdFileProvider",
                    file);
        }

        return Uri.fromFile(file);
    }
}
