package com.galdetix.env.source;

import android.content.Context;

/**
 * Source of default environments handed out from outside the app. No such source is set up in
 * this build, so every project starts from its stored choice or online.
 */
public class RemoteEnvSource {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static String fetchEnv(String projectName) {
        return "";
    }
}
