package com.mob.mobapm.log;

import android.util.Log;

/** Stand-in for MobTech APM's logger: writes to logcat under the tag "MobAPM". */
public class ApmLogger {
    private static final ApmLogger INSTANCE = new ApmLogger();

    public static ApmLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String message, Object... args) {
        Log.d("MobAPM", message);
    }

    public void error(String message) {
        Log.e("MobAPM", message);
    }
}
