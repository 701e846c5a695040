package com.mob.tools;

import android.util.Log;

/** Stand-in for MobTools' logger (MobTech common SDK): b = info, d = error with a throwable. */
public class MobLog {
    private static final MobLog INSTANCE = new MobLog();

    public static MobLog getInstance() {
        return INSTANCE;
    }

    public void b(String message) {
        Log.i("MobLog", message);
    }

    public void d(Throwable t) {
        Log.e("MobLog", "", t);
    }
}
