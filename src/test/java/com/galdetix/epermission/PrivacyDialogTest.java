package com.galdetix.epermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.permissionsdk.model.DialogConfig;
import com.galdetix.permissionsdk.ui.model.PrivacyConfig;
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

    /** As the app's PermissionHelper.showPrivacyDialog sets it: a disagree button, a warning page. */
    private static void show(FragmentActivity act, OnPrivacyCallback callback) {
        DialogConfig config = new DialogConfig();
        config.privacyDialog = new PrivacyConfig();
        config.privacyDialog.negativeVisible = true;
        config.guideDialog = new PrivacyConfig();
        PermissionFacade.showPrivacyDialog(act, config, callback);
    }

    @Test
    public void refusingShowsWarningThenLeaves_agreeingIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionFacade.setApplication(app);
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Answers refused = new Answers();
        show(act, refused);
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
        show(act, agreed);
        privacy = shown(act, "PmsPrivacyDialog");
        assertNotNull(privacy);
        privacy.requireView().findViewById(R.id.pms_positive_btn).performClick();
        assertNull(shown(act, "PmsPrivacyDialog"));
        assertEquals("agree agreed ", agreed.log.toString());

        // the next start: no dialog, the agreement comes back at once
        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Answers again = new Answers();
        show(next, again);
        assertNull(shown(next, "PmsPrivacyDialog"));
        assertTrue(again.log.toString().equals("agreed "));
    }
}
