package com.rj.huangli.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: raw resources as text, the app's cache and download folders.
 */
public class FileUtils {

    /** The whole raw resource as UTF-8 text, or null when it cannot be read. */
    public static String readRawResource(Context context, int resId) {
        if (context == null) {
            return null;
        }
        // try-with-resources closes the stream on every path; a missing resource id also lands in
        // the catch and gives null.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An empty resource gives "", not null.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A folder under the external cache when mounted, else under the internal cache. */
    public static File getDiskCacheDir(Context context, String name) {
        File base = null;
        // The external cache dir can still be null while storage is mounted, hence the second
        // check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        // The folder itself is not created here.
        return new File(base, name);
    }

    /** Where downloaded files are kept. */
    public static File getDownloadDir() {
        File dir = new File(com.rj.app.AppContext.context.getFilesDir(), "download");
        // The mkdirs result is not checked, and an existing folder is fine. AppContext.context
        // must be set before the first call.
        dir.mkdirs();
        return dir;
    }

    /** Where downloaded data updates are kept. */
    public static String getUpdateDir() {
        File dir = new File(com.rj.app.AppContext.context.getFilesDir(), "update");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing file gives false; a folder that is not empty is not deleted.
        return file.exists() && file.delete();
    }
}
