package com.rj.huangli.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.model.PermissionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Storage and phone asked from the system; granted reported granted, refused gets the settings dialog; location switched on from that dialog's settings screen reported granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request's callback that keeps what it reports: the granted in result[0], the denied in result[1]. */
    private static IPermissionCallback recordInto(PermissionConfig[][] result) {
        // doNotAsk is dropped. Both slots stay null until the SDK reports, which the tests use to
        // tell a request still open from one finished.
        return (granted, denied, doNotAsk) -> {
            result[0] = granted;
            result[1] = denied;
        };
    }

    /** Answers the system request the SDK's PermissionActivity makes, as the user would. */
    private static String[] answer(FragmentActivity host, boolean grant) {
        // Each system request goes through a PermissionActivity started from the host. This takes
        // the next started intent, so calls must follow the order the SDK asks in.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grant is recorded on the application before the result arrives, so a later
        // permission check sees the permissions as held.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Robolectric shows no system dialog, so the result is delivered to the activity directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return request.requestedPermissions;
    }

    @Test
    public void grantedStorageIsReported_refusedPhoneShowsSettingsDialog() {
        PermissionHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PermissionConfig[][] result = new PermissionConfig[2][];
        PermissionHelper.INSTANCE.requestStorageAndPhonePermissions(act, recordInto(result));
        idle();

        // Storage is asked first, its two permissions in one request; phone follows as a request
        // of its own.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(answer(act, true)));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(answer(act, false)));

        DialogFragment setting = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("PmsSettingDialog");
        assertNotNull(setting);
        // Nothing is reported while the settings dialog is open.
        assertNull(result[0]);
        // Dismissing the dialog ends the request and reports it.
        setting.requireView().findViewById(R.id.pms_negative_btn).performClick();
        idle();

        assertEquals(1, result[0].length);
        // Granted storage comes as one config holding both permissions, in the order they were
        // asked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, result[0][0].getPermissions()[1]);
        assertEquals(1, result[1].length);
        assertEquals(Manifest.permission.READ_PHONE_STATE, result[1][0].permission);
    }

    /** Location refused for good: the settings dialog's 去设置, switched on in the app's settings screen, and back: reported granted. */
    @Test
    public void locationSwitchedOnInSettingsIsReportedGranted() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHelper.INSTANCE.init(app);
        // the SDK confirms a location grant by a cached fix of the passive provider
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, new Location(LocationManager.PASSIVE_PROVIDER));
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PermissionConfig[][] result = new PermissionConfig[2][];
        PermissionHelper.INSTANCE.requestLocationPermissions(act, recordInto(result));
        idle();
        // Refusing location opens the settings dialog; its positive button is 去设置.
        answer(act, false);
        ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("PmsSettingDialog")).requireView()
                .findViewById(R.id.pms_positive_btn).performClick();
        idle();

        // 去设置 starts a new PermissionActivity, which opens the app's details screen for a result.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertNull(result[0]);
        // The grant is made while the settings screen is open. The screen returns RESULT_CANCELED,
        // yet location is reported granted, so the outcome comes from checking the permissions
        // again, not from the result code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(1, result[0].length);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(result[0][0].getPermissions()));
        // With nothing denied, the denied array is empty, not null.
        assertEquals(0, result[1].length);
    }

    /** HomeHandler and LocationFetcher rest on the check splitting held from not-held permissions. */
    @Test
    public void checkSplitsHeldFromNotHeld() {
        PermissionHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final String[][] result = new String[2][];
        // READ_PHONE_STATE was not granted, so it lands in the denied half.
        PermissionHelper.INSTANCE.checkStorageAndPhonePermissions(RuntimeEnvironment.getApplication(), (granted, denied) -> {
            result[0] = granted;
            result[1] = denied;
        });
        idle();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(result[0]));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(result[1]));
    }
}
