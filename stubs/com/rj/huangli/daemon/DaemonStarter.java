/*
 * Stand-in for the keep-alive daemon SDK's starter (not served by any registry): the daemon is
 * off, so the resident notification is posted directly rather than from a foreground service.
 */
package com.rj.huangli.daemon;

import android.content.Context;

public class DaemonStarter {
    public static boolean enabled = false;

    public static void start(Context context) {
    }
}
