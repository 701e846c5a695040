package com.rj.huangli.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.R;
import com.rj.huangli.alive.heartbeat.HeartbeatManager;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.prefs.StartupConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the app's start: the privacy dialog, its warning dialog, and the remembered agreement. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @After
    public void tearDown() {
        HeartbeatManager.Companion.stopHeartbeat(); // agreeing started it
    }

    /**
     * Idles first so pending fragment transactions commit. Returns null both when no fragment has
     * the tag and when its dialog is not showing, so assertNull also covers a dismissed dialog.
     */
    private static DialogFragment shown(FragmentActivity act, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static HomeActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent, so HomeActivity starts as it would from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsks_refusingWarnsThenLeaves_agreeingGoesOnAndIsRemembered() {
        HomeActivity home = launch();
        DialogFragment privacy = shown(home, "PmsPrivacyDialog");
        assertNotNull(privacy);
        // The first refusal only warns; the activity stays.
        privacy.requireView().findViewById(R.id.pms_negative_btn).performClick();
        DialogFragment warning = shown(home, "PmsPrivacyWarningDialog");
        assertNotNull(warning);
        assertFalse(home.isFinishing());
        warning.requireView().findViewById(R.id.pms_negative_btn).performClick();
        assertNull(shown(home, "PmsPrivacyWarningDialog"));
        // The second refusal leaves and stores no agreement, so the next launch asks again.
        assertTrue(home.isFinishing());
        assertFalse(StartupConfigPrefs.INSTANCE.isPrivacyAgreed());

        home = launch();
        shown(home, "PmsPrivacyDialog").requireView().findViewById(R.id.pms_positive_btn).performClick();
        assertNull(shown(home, "PmsPrivacyDialog"));
        assertFalse(home.isFinishing());
        assertTrue(StartupConfigPrefs.INSTANCE.isPrivacyAgreed());

        // the next start goes straight on
        home = launch();
        // The agreement is kept in StartupConfigPrefs, so a new HomeActivity skips the dialog.
        assertNull(shown(home, "PmsPrivacyDialog"));
        assertFalse(home.isFinishing());
    }
}
