package com.app.util;

import java.io.Closeable;

public class IoUtils {

    /** Closes each non-null stream, ignoring what close throws. */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // A null array returns at once; null entries are skipped and the rest still closed.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                // Catching Throwable, not only IOException, lets every later stream still be
                // closed when one close fails.
                try {
                    closeable.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
