package com.pelvivia.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.model.ForegroundRecorder;
import com.pelvivia.internal.model.LaunchData;
import com.pelvivia.util.WlbOAIDUtils;

/**
 * Starts the SDK in the app: OAID, then the device identifiers (uid, uuid); foreground time and
 * launch sessions follow the activities.
 */
public class SdkAppState {
    /**
     * Seconds initOaid waits for an OAID before calling back.
     */
    private static final int OAID_TIMEOUT_SECONDS = 3;

    public static void initialize(final Application app) {
        // Identifiers are set up in the callback whether or not it succeeds, so uid and uuid wait
        // for the OAID or the timeout.
        WlbOAIDUtils.initOaid(app, new WlbOAIDUtils.OAIDInitListener() {
            @Override
            public void onOaidInited(boolean success, String oaid) {
                WlbIdentifier.setup(app);
            }
        }, OAID_TIMEOUT_SECONDS);

        // Registered at once, without waiting for the OAID callback.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Resume and pause each feed both recorders, foreground time first.
                ForegroundRecorder.onResume();
                LaunchData.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ForegroundRecorder.onPause(activity.getApplicationContext());
                LaunchData.onPause(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
