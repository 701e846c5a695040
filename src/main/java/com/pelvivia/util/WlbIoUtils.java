package com.pelvivia.util;

import java.io.Closeable;

public class WlbIoUtils {

    /**
     * Null is ignored and close errors are dropped. Use this only where a failed close does not
     * matter.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
