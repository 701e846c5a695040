package com.rj.huangli.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the privacy dialog at first start, its warning dialog, and the remembered agreement. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    static class Answers implements OnPrivacyCallback {
        final StringBuilder log = new StringBuilder();
        public void onPrivacyPolicyClick() { log.append("policy "); }
        public void onUserProtocolClick() { log.append("protocol "); }
        public void onPrivacyAndProtocolAgreed() { log.append("agreed "); }
        public void onAgreeClick() { log.append("agree "); }
        public void onDisagreeClick() { log.append("leave "); }
        public void onError() { log.append("error "); }
    }

    private static DialogFragment shown(FragmentActivity act, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    @Test
    public void refusingShowsWarningThenLeaves_agreeingIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHelper.INSTANCE.init(app);
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Answers refused = new Answers();
        PermissionHelper.INSTANCE.showPrivacyDialog(act, refused);
        DialogFragment privacy = shown(act, "PmsPrivacyDialog");
        assertNotNull(privacy);
        privacy.requireView().findViewById(R.id.pms_negative_btn).performClick();
        DialogFragment warning = shown(act, "PmsPrivacyWarningDialog");
        assertNotNull(warning);
        assertEquals("", refused.log.toString());
        warning.requireView().findViewById(R.id.pms_negative_btn).performClick();
        assertNull(shown(act, "PmsPrivacyWarningDialog"));
        assertEquals("leave ", refused.log.toString());

        Answers agreed = new Answers();
        PermissionHelper.INSTANCE.showPrivacyDialog(act, agreed);
        privacy = shown(act, "PmsPrivacyDialog");
        assertNotNull(privacy);
        privacy.requireView().findViewById(R.id.pms_positive_btn).performClick();
        assertNull(shown(act, "PmsPrivacyDialog"));
        assertEquals("agree agreed ", agreed.log.toString());

        // the next start: no dialog, the agreement comes back at once
        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Answers again = new Answers();
        PermissionHelper.INSTANCE.showPrivacyDialog(next, again);
        assertNull(shown(next, "PmsPrivacyDialog"));
        assertTrue(again.log.toString().equals("agreed "));
    }
}
