package com.rj.huangli.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.model.PermissionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Job 2: storage and phone asked from the system; granted reported granted, refused gets the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system request the SDK's PermissionActivity makes, as the user would. */
    private static String[] answer(FragmentActivity host, boolean grant) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return request.requestedPermissions;
    }

    @Test
    public void grantedStorageIsReported_refusedPhoneShowsSettingsDialog() {
        PermissionHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PermissionConfig[][] result = new PermissionConfig[2][];
        PermissionHelper.INSTANCE.requestStorageAndPhonePermissions(act, (granted, denied, doNotAsk) -> {
            result[0] = granted;
            result[1] = denied;
        });
        idle();

        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(answer(act, true)));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(answer(act, false)));

        DialogFragment setting = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("PmsSettingDialog");
        assertNotNull(setting);
        assertNull(result[0]);
        setting.requireView().findViewById(R.id.pms_negative_btn).performClick();
        idle();

        assertEquals(1, result[0].length);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, result[0][0].getPermissions()[1]);
        assertEquals(1, result[1].length);
        assertEquals(Manifest.permission.READ_PHONE_STATE, result[1][0].permission);
    }

    /** HomeHandler and LocationFetcher rest on the check splitting held from not-held permissions. */
    @Test
    public void checkSplitsHeldFromNotHeld() {
        PermissionHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final String[][] result = new String[2][];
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
