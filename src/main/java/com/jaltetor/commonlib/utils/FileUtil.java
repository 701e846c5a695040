package com.jaltetor.commonlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtil {

    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            // dest is created or truncated first, and both channels close even when the copy
            // throws.
            out.transferFrom(in, 0, in.size());
        }
    }

    public static boolean deleteFile(File file) {
        // False for null, a missing file, or a failed delete.
        return file != null && file.exists() && file.delete();
    }

    /** Makes the file readable by others (the package installer); false when that fails. */
    public static boolean grantFilePermission(String path) {
        File file = new File(path);
        // ownerOnly is false, so the file becomes readable by every process, the installer
        // included.
        return file.exists() && file.setReadable(true, false);
    }
}
