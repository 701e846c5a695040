/*
 * Stand-in for the server switcher's remote source of default environments, which a build of the
 * app is handed from outside: none is set up here, so it names no environment and every project
 * starts from its stored choice or online.
 */
package com.galdetix.env.source;

import android.content.Context;

public class RemoteEnvSource {

    public static void init(Context context) {
    }

    public static String fetchEnv(String projectName) {
        return "";
    }
}
