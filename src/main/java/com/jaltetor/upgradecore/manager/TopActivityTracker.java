/*
 * Activity lifecycle callbacks that keep UpgradeManager's shared foreground state current.
 * topActivity weakly points at the most recently resumed activity and is cleared when that same
 * activity pauses or is destroyed. appInFront follows a count of activities that have started but
 * not yet stopped. UpgradeManager creates one instance and registers it in init;
 * UpgradeManager.isAppInfront reads both fields.
 */
package com.jaltetor.upgradecore.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaltetor.commonlib.utils.LogUtils;

import java.lang.ref.WeakReference;

final class TopActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between onStart and onStop; for example, two started and one stopped leaves 1, so
     * the app still counts as in front.
     */
    private int startedCount = 0;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // The identity check means destroying any other activity leaves the tracked reference
        // alone.
        if (activity != null && UpgradeManager.topActivity != null && UpgradeManager.topActivity.get() == activity) {
            UpgradeManager.topActivity = null;
            LogUtils.d("UpgradeManager", "topActivity Destroyed, topActivity=null");
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Clearing on pause makes isAppInfront fall back to appInFront until the next activity
        // resumes.
        if (activity != null && UpgradeManager.topActivity != null && UpgradeManager.topActivity.get() == activity) {
            UpgradeManager.topActivity = null;
            LogUtils.d("UpgradeManager", "topActivity stop, topActivity=null");
        }

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity != null) {
            // A new weak reference each time, so the tracker never keeps a finished activity from
            // being collected.
            UpgradeManager.topActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {


    }

    @Override
    public final void onActivityStarted(Activity activity) {
        UpgradeManager.appInFront = true;
        startedCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        startedCount--;
        // Only a count back to 0 marks the app as in background.
        UpgradeManager.appInFront = (startedCount != 0);
    }
}
