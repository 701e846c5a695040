package com.rj.huangli.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file or a zipped asset into a folder.
 */
public class ZipUtil {

    public static void unzipFile(File zipFile, String outDir) throws IOException {
        try (InputStream in = new FileInputStream(zipFile)) {
            // Existing files are always overwritten here.
            unzip(in, outDir, true);
        }
    }

    public static void unzipFromAssets(Context context, String assetName, String outDir, boolean overwrite)
            throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            // With overwrite false, files already in outDir are kept and their entries skipped.
            unzip(in, outDir, overwrite);
        }
    }

    private static void unzip(InputStream source, String outDir, boolean overwrite) throws IOException {
        File dir = new File(outDir);
        dir.mkdirs();
        // The trailing separator stops a sibling folder such as "outDir2" from passing the prefix
        // check.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(source)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // An entry that resolves outside outDir, e.g. "../x", stops the whole unzip; files
                // written before it stay.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                // Entries can arrive without their folder entries, so parent folders are made
                // here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
