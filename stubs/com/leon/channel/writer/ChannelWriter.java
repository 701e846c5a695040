// Stand-in for the VasDolly channel writer (com.leon.channel), which no registry serves. It writes
// no APK signing block: every write reports failure (false), so channel and patch steps that need
// it stop there.
package com.leon.channel.writer;

import java.io.File;

public class ChannelWriter {

    public static boolean addChannel(File apk, File output, String channel) {
        return false;
    }

    public static boolean removeChannel(File apk, File output) {
        return false;
    }

    public static boolean putValue(File apk, File output, String key, String value) {
        return false;
    }

    public static boolean removeValues(File apk, File output) {
        return false;
    }
}
