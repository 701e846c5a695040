// Stand-in for the VasDolly channel reader (com.leon.channel), which no registry serves. It reads
// no APK signing block: every APK reads as having no channel and no extra values.
package com.leon.channel.reader;

import java.io.File;

public class ChannelReader {

    public static String getChannel(File apk) {
        return null;
    }

    public static String getValue(File apk, String key) {
        return null;
    }
}
