package com.rj.huangli.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.huangli.startup.StartupHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What HomeActivity starts in the background: the upgrade check, the configs, the permission check, the notification guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartupJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
    }

    @After
    public void tearDown() {
        // The last startup time is reset so a backdated value does not carry into other tests.
        StartupHelper.INSTANCE.setLastStartupTime(0);
    }

    private HomeActivity launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // 2 s lets the HomeHandler messages that HomeActivity sends with a delay run on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** Lets the answers of the server stand-in come back (pool threads, then the main looper). */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This waits at most 100 × 30 ms = 3 s and never fails by itself; the asserts that follow
        // report a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first activity started since the last call that matches, else null. */
    private Intent started(java.util.function.Predicate<Intent> wanted) {
        // Every intent read here leaves the started-activity queue, including those that do not
        // match.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (wanted.test(next)) {
                return next;
            }
        }
        return null;
    }

    /** The check at start (HomeHandler message 2) asks the server stand-in and shows the newer version. */
    @Test
    public void startChecksForAnUpgradeAndShowsTheNewerVersion() throws Exception {
        launch();
        // A one-slot array lets the lambda below hand back the intent it found.
        Intent[] dialog = new Intent[1];
        // Only the upgrade dialog's intent with type 3 counts; other started activities are
        // skipped.
        settle(() -> (dialog[0] = started(i -> i.getComponent() != null && i.getIntExtra("type", 0) == 3
                && i.getComponent().getClassName().equals(DialogAppInstallForUpdateActivity.class.getName()))) != null);
        assertNotNull(dialog[0]);
        DialogAppInstallForUpdateActivity shown = Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, dialog[0]).setup().get();
        assertEquals("发现新版本 2.6", ((TextView) shown.findViewById(R.id.update2345_version_title)).getText().toString());
    }

    /** StartupHelper: the common config at start (message 1), a stale startup config again on resume (message 3); the permission check (message 4). */
    @Test
    public void startStoresTheConfigsOfTheServerAndReportsPermissions() throws Exception {
        // With the permission granted, the permission check stores true under its key.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fetch time 86,400,000 ms (24 h) ago makes the startup config count as stale, so it is
        // fetched again on resume.
        StartupHelper.INSTANCE.setLastStartupTime(System.currentTimeMillis() - 86_400_000L); // fetched yesterday
        launch();
        settle(() -> !CommonConfigPrefs.INSTANCE.isTrafficDirectDownload() && StartupConfigPrefs.INSTANCE.getHeartbeatInterval() == 30
                && app.getSharedPreferences("preferences_permission", 0).getBoolean("key_has_read_phone_state_permission", false));
        assertFalse(CommonConfigPrefs.INSTANCE.isTrafficDirectDownload());
        assertEquals(30, StartupConfigPrefs.INSTANCE.getHeartbeatInterval());
        assertTrue(app.getSharedPreferences("preferences_permission", 0).getBoolean("key_has_read_phone_state_permission", false));
    }

    /** With notifications off the guide shows once the first days are past, and opens the notification settings. */
    @Test
    public void withNotificationsOffTheGuideShowsAfterTheFirstDaysAndOpensTheSettings() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        launch();
        // The first launch records the first entry at the current time, so no guide is shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // not in the first 3 days

        // Backdating the first entry by 4 × 86,400,000 = 345,600,000 ms puts it past the first 3
        // days.
        app.getSharedPreferences("preferences_newsuer", 0).edit()
                .putLong("key_first_entry_home_activity", System.currentTimeMillis() - 4 * 86_400_000L).commit();
        launch();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(i -> Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(i.getAction())));

        // reset clears the last dialog, so a null below means the third launch showed none.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // not again within the show interval (3 days)
    }
}
