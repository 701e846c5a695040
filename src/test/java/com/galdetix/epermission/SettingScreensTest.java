package com.galdetix.epermission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.callback.CheckCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overlay and notification requests open their settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final StringBuilder log = new StringBuilder();
    /**
     * The log keeps the order of results across both requests in the test.
     */
    private final CheckCallback callback = new CheckCallback() {
        @Override
        public void onGranted() { log.append("granted "); }

        @Override
        public void onDenied() { log.append("denied "); }
    };

    /** The settings screen PermissionActivity opens; coming back from it is reported. */
    private String openedScreen(FragmentActivity host) {
        // The request is posted, so the main looper must run before the start of
        // PermissionActivity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // PermissionActivity opens the settings screen for a result. Its action tells which screen
        // it is.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returning result code 0 stands for coming back without granting anything.
        shadowOf(activity).receiveResult(settings, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getAction();
    }

    @Test
    public void overlayAndNotificationRequestsOpenTheirSettings() {
        PermissionFacade.setApplication(RuntimeEnvironment.getApplication());
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        PermissionFacade.createSettingHelper(act).request(callback);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, openedScreen(act));
        // Coming back from the overlay screen reports denied.
        assertEquals("denied ", log.toString());

        // With notifications on, the request may not need the settings screen; turning them off
        // makes it open.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .setNotificationsEnabled(false);
        PermissionFacade.createRequestBuilder(act).request(callback);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, openedScreen(act));
        // The log accumulates, so the second result is appended after the first.
        assertEquals("denied denied ", log.toString());
    }
}
