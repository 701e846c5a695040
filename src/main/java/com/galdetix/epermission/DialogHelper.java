/*
 * Shows the library's permission and privacy dialogs as tagged fragments on a FragmentActivity,
 * and builds the text and images that the permission dialogs display. Each show method does the
 * same steps in order: check its inputs, dismiss any earlier dialog under the same fragment tag,
 * pick a dialog that the caller supplied or create a default one, attach a click listener, add the
 * dialog with a state-loss-tolerant commit, then log a display event through PermissionStats. The
 * permission dialogs get their content from buildWarningInfo or buildSettingInfo. Those two
 * methods map the first requested permission to a numeric group and then to string and drawable
 * resources. When the privacy dialog is declined, it can open a second privacy warning dialog, and
 * either dialog can close both through dismissDialog.
 */
package com.galdetix.epermission;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.epermission.util.Logger;
import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;
import com.galdetix.permissionsdk.common.ActivityUtils;
import com.galdetix.permissionsdk.common.PermissionStats;
import com.galdetix.permissionsdk.common.PrivacyTextBuilder;
import com.galdetix.permissionsdk.common.SharedPrefsHelper;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.galdetix.permissionsdk.model.DialogConfig;
import com.galdetix.permissionsdk.model.PermissionConfig;
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyWarningDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsSettingDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsWarningDialog;
import com.galdetix.permissionsdk.ui.model.WarningConfig;

/**
 * 封装dialog相关方法
 *
 */
class DialogHelper {

    /*
     * 主动请求系统权限前弹说明dialog
     */
    static void showWarningDialog(final FragmentActivity activity,
                                  final int warningType,
                                  final PermissionConfig config,
                                  final OnConfirmClickListener listener) {
        // The listener is checked first and is the only missing input that gets logged; an
        // unavailable activity or a null config returns silently.
        if (listener == null) {
            Logger.error("method:showWarningDialog, listener == null");
            return;
        }
        // Exits here so the fragment manager is never read from an activity that ActivityUtils
        // reports as unusable, and so config is non-null in every step below.
        if (ActivityUtils.isUnavailable(activity) || config == null) {
            return;
        }

        final FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        // Everything from the tag lookup to the stats logging runs inside one catch-all, so a
        // failure in a cast, a resource lookup or the commit is only printed to the log and no
        // dialog is shown.
        try {
            String tag = "PmsWarningDialog";
            // This cast assumes that any fragment stored under this tag is an AbstractPmsDialog; a
            // fragment of another type throws ClassCastException, which the outer catch absorbs.
            final AbstractPmsDialog oldDialog = (AbstractPmsDialog) fm.findFragmentByTag(tag);
            // Only an earlier dialog whose view has already been created is dismissed; one that
            // was added but has no view yet stays attached when the new one is added.
            if (oldDialog != null && oldDialog.isViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }

            // Built on every call, even when the caller supplied its own rationale config, because
            // it always becomes the dialog's defaultConfig further down.
            WarningConfig warningConfig = buildWarningInfo(activity, config, warningType);

            // Writes into the caller's PermissionConfig, so a later call with the same config
            // object keeps this first built WarningConfig as its rationaleDialog, even if
            // warningType differs.
            if (config.rationaleDialog == null) {
                config.rationaleDialog = warningConfig;
            }
            // A dialog instance placed on rationaleDialog by the caller takes priority; the
            // default PmsWarningDialog is used only when none is set.
            AbstractPmsDialog pmsDialog = null;
            if (config.rationaleDialog != null) {
                pmsDialog = config.rationaleDialog.dialog;
            }
            // A newly created default dialog is given the rationaleDialog config, which may be the
            // caller's. A caller-supplied dialog gets no warning type or config from this method
            // and relies only on the two fields set below.
            if (pmsDialog == null) {
                pmsDialog = new PmsWarningDialog();
                ((PmsWarningDialog) pmsDialog).setWarningType(warningType);
                ((PmsWarningDialog) pmsDialog).setWarningConfig(config.rationaleDialog);
            }

            // Set on both supplied and default dialogs, so the caller's listener always receives
            // the confirm events.
            pmsDialog.legacyConfirmListener = listener;
            pmsDialog.defaultConfig = warningConfig;

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(pmsDialog, tag);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of losing that addition if the state is later restored.
            ft.commitAllowingStateLoss();

            // One show event is logged for each requested permission. For example, permissions
            // {CAMERA, RECORD_AUDIO} produce two "warning_dialog" events with the same warningType
            // and title; an empty or null array logs nothing.
            if (config.getPermissions() != null && config.getPermissions().length > 0) {
                for (String permission : config.getPermissions()) {
                    PermissionStats.logShow(activity, permission, "warning_dialog",
                            warningType, config.permissionTitle);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*
    * 弹出权限设置说明dialog
    */
    static void showSettingDialog(final FragmentActivity activity,
                                  final int warningType,
                                  final PermissionConfig config,
                                  final OnConfirmClickListener listener) {
        // Has the same guard order as showWarningDialog: a missing listener is logged, and an
        // unusable activity or null config returns without a message.
        if (listener == null) {
            Logger.error("method:showSettingDialog, listener == null");
            return;
        }
        if (ActivityUtils.isUnavailable(activity) || config == null) {
            return;
        }

        final FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        try {
            // This tag is separate from the warning dialog's tag, so a setting dialog can be shown
            // while a warning dialog is still attached.
            String tag = "PmsSettingDialog";
            final AbstractPmsDialog oldDialog = (AbstractPmsDialog) fm.findFragmentByTag(tag);
            // As with the warning dialog, only an earlier setting dialog whose view exists is
            // dismissed before the new one is added.
            if (oldDialog != null && oldDialog.isViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }

            // The setting text is built from the first permission and from warningType, as for the
            // warning dialog, but it never includes images.
            WarningConfig warningConfig = buildSettingInfo(activity, config, warningType);

            // Stores the built config on the caller's PermissionConfig the first time, so later
            // calls with the same object reuse it as settingDialog.
            if (config.settingDialog == null) {
                config.settingDialog = warningConfig;
            }
            AbstractPmsDialog pmsDialog = null;
            if (config.settingDialog != null) {
                pmsDialog = config.settingDialog.dialog;
            }
            // The default PmsSettingDialog receives only the config; unlike the warning dialog, it
            // is not given the warning type.
            if (pmsDialog == null) {
                pmsDialog = new PmsSettingDialog();
                ((PmsSettingDialog) pmsDialog).setWarningConfig(config.settingDialog);
            }

            // The listener and the freshly built default config are set regardless of where the
            // dialog instance came from.
            pmsDialog.legacyConfirmListener = listener;
            pmsDialog.defaultConfig = warningConfig;

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(pmsDialog, tag);
            ft.commitAllowingStateLoss();

            // Logs one "setting_dialog" show event for each permission in the array.
            if (config.getPermissions() != null && config.getPermissions().length > 0) {
                for (String permission : config.getPermissions()) {
                    PermissionStats.logShow(activity, permission, "setting_dialog",
                            warningType, config.permissionTitle);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐私政策弹窗
     */
    static void showPrivacyDialog(final FragmentActivity activity,  DialogConfig dialogConfig, final OnPrivacyCallback privacyCallback) {
        // Unlike the permission dialogs, this method needs no listener. A null privacyCallback is
        // allowed, and every handler below checks it before forwarding.
        if (ActivityUtils.isUnavailable(activity)) {
            Logger.error("method: showPrivacyDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            Logger.error("method: showPrivacyDialog, FragmentManager == null");
            return;
        }

        // Wraps the caller's callback so that each click is logged under "privacy_dialog" before
        // it is forwarded, and so that acceptance is persisted before the caller is notified.
        InnerPrivacyCallback privacyListener = new InnerPrivacyCallback() {
            @Override
            public void onPrivacyPolicyClick() {
                PermissionStats.logDialogClick(activity, "privacy_dialog", "#privacy");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onUserProtocolClick() {
                // Logs the user-agreement link click and forwards it without closing the dialog.
                PermissionStats.logDialogClick(activity, "privacy_dialog", "#protocol");
                if (privacyCallback != null) {
                    privacyCallback.onUserProtocolClick();
                }
            }

            // Forwards the agreed event as it is and logs no click.
            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onPositiveClick(View v) {
                // The two stats calls record the button click and the acceptance separately.
                PermissionStats.logDialogClick(activity, "privacy_dialog", "#known");
                PermissionStats.logPrivacyAgree(activity);
                // The acceptance flag is saved to SharedPrefsHelper and set on
                // PermissionDispatcher before any caller callback runs, so code in onAgreeClick
                // already sees privacy as accepted.
                SharedPrefsHelper.putBoolean("show_privacy_agreement_key", false);
                PermissionDispatcher.setPrivacyAccepted(true);

                // Only the privacy dialog is closed here; on this path no warning dialog has been
                // opened.
                dismissDialog(activity, "PmsPrivacyDialog");
                if (privacyCallback != null) {
                    // onAgreeClick is called first and onPrivacyAndProtocolAgreed second, each
                    // guarded separately against a null callback.
                    privacyCallback.onAgreeClick();
                }
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onNegativeClick(View v) {
                // 开关打开时，点击不同意全部权限申请
                // 开关不打开时，弹出隐私提示弹窗
                if (privacyCallback != null && dialogConfig != null && dialogConfig.privacyDialog != null && dialogConfig.privacyDialog.showGuide) {
                    PermissionStats.logDialogClick(activity, "privacy_dialog", "#disagree");
                    privacyCallback.onDisagreeClick();
                } else {
                    PermissionStats.logDialogClick(activity, "privacy_dialog", "#close");
                    // dialogConfig and privacyCallback are passed on unchanged, so the warning
                    // dialog reports to the same callback.
                    showPrivacyWarningDialog(activity, dialogConfig, privacyCallback);
                }
            }
        };

        try {
            String tag = "PmsPrivacyDialog";
            final AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag(tag);
            // Dismisses an earlier privacy dialog whose view exists, so that a repeat call does
            // not stack a second visible copy.
            if (oldDialog != null && oldDialog.isViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }

            AbstractPmsDialog privacyDialog = null;
            // A dialog instance supplied in dialogConfig.privacyDialog is used as it is; otherwise
            // a default PmsPrivacyDialog is configured with the whole dialogConfig, which may be
            // null.
            if (dialogConfig != null && dialogConfig.privacyDialog != null ) {
                privacyDialog = dialogConfig.privacyDialog.dialog;
            }
            if (privacyDialog == null) {
                privacyDialog = new PmsPrivacyDialog();
                ((PmsPrivacyDialog) privacyDialog).setPrivacyArgs(dialogConfig);
            }

            // The wrapping listener built above replaces any listener on the chosen dialog, so the
            // persistence and logging steps always run.
            privacyDialog.legacyConfirmListener = privacyListener;

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(privacyDialog, tag);
            ft.commitAllowingStateLoss();

            // The show event is logged only after the commit call returns without throwing.
            PermissionStats.logDialogShow(activity, "privacy_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
            // Unlike the permission dialogs, a failure here is also reported to the caller through
            // onError.
            if (privacyCallback != null) {
                privacyCallback.onError();
            }
        }
    }

    /**
     * 隐私提示弹窗
     */
    private static void showPrivacyWarningDialog(final FragmentActivity activity,
                                                 final DialogConfig dialogConfig,
                                                 final OnPrivacyCallback privacyCallback) {
        // Is reached only from the privacy dialog's negative handler. It checks the activity again
        // because the user may click after the activity has become unusable.
        if (ActivityUtils.isUnavailable(activity)) {
            Logger.error("method: showPrivacyWarningDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            Logger.error("method: showPrivacyWarningDialog, FragmentManager == null");
            return;
        }

        // Has the same structure as the privacy dialog's wrapper, but clicks are logged under
        // "privacy_warning_dialog", and both buttons close both dialogs.
        InnerPrivacyCallback privacyListener = new InnerPrivacyCallback() {
            @Override
            public void onPrivacyPolicyClick() {
                PermissionStats.logDialogClick(activity, "privacy_warning_dialog", "#privacy");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onUserProtocolClick() {
                PermissionStats.logDialogClick(activity, "privacy_warning_dialog", "#protocol");
                if (privacyCallback != null) {
                    privacyCallback.onUserProtocolClick();
                }
            }

            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onPositiveClick(View v) {
                // An agree from this dialog is logged as "#agree" and then persisted in the same
                // way as an agree from the first dialog.
                PermissionStats.logDialogClick(activity, "privacy_warning_dialog", "#agree");
                PermissionStats.logPrivacyAgree(activity);
                SharedPrefsHelper.putBoolean("show_privacy_agreement_key", false);
                PermissionDispatcher.setPrivacyAccepted(true);

                // Both dialogs are dismissed because the privacy dialog is still attached beneath
                // this one.
                dismissDialog(activity, "PmsPrivacyDialog");
                dismissDialog(activity, "PmsPrivacyWarningDialog");
                if (privacyCallback != null) {
                    privacyCallback.onAgreeClick();
                }
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onNegativeClick(View v) {
                // A disagree here ends the flow: both dialogs are closed, and the caller receives
                // onDisagreeClick with no further prompt.
                PermissionStats.logDialogClick(activity, "privacy_warning_dialog", "#disagree");
                dismissDialog(activity, "PmsPrivacyDialog");
                dismissDialog(activity, "PmsPrivacyWarningDialog");
                if (privacyCallback != null) {
                    privacyCallback.onDisagreeClick();
                }
            }
        };

        try {
            String tag = "PmsPrivacyWarningDialog";
            final AbstractPmsDialog oldDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag(tag);
            // Dismisses an earlier warning dialog whose view exists before a new one is added
            // under the same tag.
            if (oldDialog != null && oldDialog.isViewCreated()) {
                oldDialog.dismissAllowingStateLoss();
            }

            AbstractPmsDialog privacyWarningDialog = null;
            // This dialog is customised through dialogConfig.guideDialog, not privacyDialog.
            if (dialogConfig != null && dialogConfig.guideDialog != null) {
                privacyWarningDialog = dialogConfig.guideDialog.dialog;
            }
            if (privacyWarningDialog == null) {
                privacyWarningDialog = new PmsPrivacyWarningDialog();
                // setPrivacyConfig is called only when dialogConfig is non-null, but guideDialog
                // itself can still be null when it is passed in.
                if (dialogConfig != null) {
                    ((PmsPrivacyWarningDialog) privacyWarningDialog).setPrivacyConfig(dialogConfig.guideDialog);
                }
            }

            privacyWarningDialog.legacyConfirmListener = privacyListener;

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(privacyWarningDialog, tag);
            ft.commitAllowingStateLoss();

            // Logs the show event only after a commit that did not throw; on failure the catch
            // block calls onError.
            PermissionStats.logDialogShow(activity, "privacy_warning_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
            if (privacyCallback != null) {
                privacyCallback.onError();
            }
        }
    }

    /**
     * Closes the dialog under the given tag if its view has been created. It does nothing on an
     * unusable activity, an empty or null tag, no fragment under the tag, or a dialog without a
     * view yet.
     */
    static void dismissDialog(FragmentActivity activity, String tag) {
        if (ActivityUtils.isUnavailable(activity) || TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        try {
            // A fragment under this tag that is not an AbstractPmsDialog causes a
            // ClassCastException, which is caught and printed.
            AbstractPmsDialog pmsDialog = (AbstractPmsDialog) fm.findFragmentByTag(tag);
            if (pmsDialog != null && pmsDialog.isViewCreated()) {
                pmsDialog.dismissAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both builders replace this token in the resource strings with the app name from
     * PrivacyTextBuilder. Because replaceAll treats it as a pattern, it matches literally only
     * while it contains no regex metacharacters.
     */
    private static final String appNamePlaceholder = "#APPNAME#";

    @SuppressWarnings("deprecation")//resources.getDrawable已弃用
    private static WarningConfig buildWarningInfo(Context context, PermissionConfig config, int warningType) {
        if (config == null || context == null) {
            return null;
        }
        boolean showNotUpdate = warningType == 1;

        String permission = "";
        // The array takes priority over the single permission field; only its first entry decides
        // which text is shown.
        if (config.permissions != null && config.permissions.length > 0) {
            permission = config.permissions[0];
        } else if (config.permission != null) {
            permission = config.permission;
        }

        // An array whose first entry is null would leave permission null, and a switch on a null
        // String throws NullPointerException, so permission is reset to an empty string.
        if (permission == null) {
            permission = "";
        }

        Resources resources = context.getResources();

        String titleText;
        String warningTitle;
        String warningContent = "";
        Drawable icon = null;
        Drawable backgroundImage = null;

        final String appName = PrivacyTextBuilder.getAppName(context);

        int type = -1;

        // The first switch reduces the permission string to a group number, and the second chooses
        // resources by group. An unlisted permission leaves type at -1, which falls to default.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                type = 1;
                break;
            case Manifest.permission.CAMERA:
                type = 2;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                type = 3;
                break;
            case Manifest.permission.CALL_PHONE:
                type = 4;
                break;
            case Manifest.permission.READ_CALL_LOG:
                type = 5;
                break;
            case Manifest.permission.WRITE_CALL_LOG:
                type = 6;
                break;
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                type = 7;
                break;
            case Manifest.permission.USE_SIP:
                type = 8;
                break;
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                type = 9;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                type = 10;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                type = 11;
                break;
            case Manifest.permission.RECORD_AUDIO:
                type = 12;
                break;
        }

        // Example: permissions {CAMERA} with warningType 1 gives type 2, the title
        // ep_camera_pms_name, content desc1 and the camera icon and background. With warningType 0
        // the title becomes ep_pms_desc_title and the content desc2.
        switch (type) {
            case 1: {
                titleText = resources.getString(R.string.ep_storage_pms_name);
                warningTitle = resources.getString(R.string.ep_storage_pms_desc_name);
                // Only warningTitle has the app-name placeholder replaced; titleText and
                // warningContent are used as they are.
                warningTitle = warningTitle.replaceAll(appNamePlaceholder, appName);
                warningContent = showNotUpdate
                        ? resources.getString(R.string.ep_storage_pms_warning_desc1)
                        : resources.getString(R.string.ep_storage_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_storage);
                backgroundImage = resources.getDrawable(R.drawable.pms_bg_stroage);
                break;
            }
            case 2: {
                titleText = resources.getString(R.string.ep_camera_pms_name);
                warningTitle = resources.getString(R.string.ep_camera_pms_desc_name);
                warningTitle = warningTitle.replaceAll(appNamePlaceholder, appName);
                warningContent = showNotUpdate
                        ? resources.getString(R.string.ep_camera_pms_warning_desc1)
                        : resources.getString(R.string.ep_camera_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_camera);
                backgroundImage = resources.getDrawable(R.drawable.pms_bg_camera);
                break;
            }
            // Seven phone-related permissions, from READ_PHONE_STATE to PROCESS_OUTGOING_CALLS,
            // share the device text and the phone images.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                titleText = resources.getString(R.string.ep_device_pms_name);
                warningTitle = resources.getString(R.string.ep_device_pms_desc_name);
                warningTitle = warningTitle.replaceAll(appNamePlaceholder, appName);
                warningContent = showNotUpdate
                        ? resources.getString(R.string.ep_device_pms_warning_desc1)
                        : resources.getString(R.string.ep_device_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_phone);
                backgroundImage = resources.getDrawable(R.drawable.pms_bg_phone);
                break;

            }
            // Coarse and fine location produce the same text and images.
            case 10:
            case 11: {
                titleText = resources.getString(R.string.ep_location_pm_name);
                warningTitle = resources.getString(R.string.ep_location_pm_desc_name);
                warningTitle = warningTitle.replaceAll(appNamePlaceholder, appName);
                warningContent = showNotUpdate
                        ? resources.getString(R.string.ep_location_pm_warning_desc1)
                        : resources.getString(R.string.ep_location_pm_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_location);
                backgroundImage = resources.getDrawable(R.drawable.pms_bg_location);
                break;
            }
            case 12: {
                titleText = resources.getString(R.string.ep_audio_pms_name);
                warningTitle = resources.getString(R.string.ep_audio_pms_desc_name);
                warningTitle = warningTitle.replaceAll(appNamePlaceholder, appName);
                warningContent = showNotUpdate
                        ? resources.getString(R.string.ep_audio_pms_warning_desc1)
                        : resources.getString(R.string.ep_audio_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_audio);
                backgroundImage = resources.getDrawable(R.drawable.pms_bg_audio);
                break;
            }
            // An unknown or empty permission gets generic text and no images, so icon and
            // backgroundImage stay null. Its content is an empty string unless warningType is 1.
            default: {
                titleText = resources.getString(R.string.ep_default_pms_name);
                warningTitle = resources.getString(R.string.ep_default_pms_desc_name);
                warningTitle = warningTitle.replaceAll(appNamePlaceholder, appName);
                warningContent = showNotUpdate
                        ? resources.getString(R.string.ep_default_pms_warning_desc1) : "";
                break;
            }
        }

        WarningConfig warningConfig = new WarningConfig();
        // The dialog title depends on warningType, not on the permission, unless warningType is 1.
        warningConfig.title = showNotUpdate
                ? titleText
                : resources.getString(R.string.ep_pms_desc_title);
        warningConfig.warningTitle = warningTitle;
        warningConfig.warningContent = warningContent;
        warningConfig.icon = icon;
        warningConfig.backgroundImage = backgroundImage;
        return warningConfig;
    }


    @SuppressWarnings("deprecation")
    private static WarningConfig buildSettingInfo(Context context, PermissionConfig config, int warningType) {
        if (config == null || context == null) {
            return null;
        }

        boolean showNotUpdate = warningType == 1;

        // Uses the same selection as buildWarningInfo: the first array entry, then the single
        // field, then an empty string if the value is null.
        String permission = "";
        if (config.permissions != null && config.permissions.length > 0) {
            permission = config.permissions[0];
        } else if (config.permission != null) {
            permission = config.permission;
        }

        if (permission == null) {
            permission = "";
        }

        Resources resources = context.getResources();

        String title;
        String decs;

        final String appName = PrivacyTextBuilder.getAppName(context);

        int type = -1;

        // Maps permissions to the same group numbers as buildWarningInfo, so both dialogs show the
        // same group for a given permission.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                type = 1;
                break;
            case Manifest.permission.CAMERA:
                type = 2;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                type = 3;
                break;
            case Manifest.permission.CALL_PHONE:
                type = 4;
                break;
            case Manifest.permission.READ_CALL_LOG:
                type = 5;
                break;
            case Manifest.permission.WRITE_CALL_LOG:
                type = 6;
                break;
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                type = 7;
                break;
            case Manifest.permission.USE_SIP:
                type = 8;
                break;
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                type = 9;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                type = 10;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                type = 11;
                break;
            case Manifest.permission.RECORD_AUDIO:
                type = 12;
                break;
        }

        // Example: ACCESS_FINE_LOCATION with warningType 2 gives type 11, and so the
        // ep_loctation_pms_setting_title2 and desc2 strings.
        switch (type) {
            case 1: {
                title = showNotUpdate
                        ? resources.getString(R.string.ep_storage_pms_setting_title1)
                        : resources.getString(R.string.ep_storage_pms_setting_title2);

                decs = showNotUpdate
                        ? resources.getString(R.string.ep_storage_pms_setting_decs1)
                        : resources.getString(R.string.ep_storage_pms_setting_decs2);
                break;
            }
            case 2: {
                title = showNotUpdate
                        ? resources.getString(R.string.ep_camera_pms_setting_title1)
                        : resources.getString(R.string.ep_camera_pms_setting_title2);

                decs = showNotUpdate
                        ? resources.getString(R.string.ep_camera_pms_setting_desc1)
                        : resources.getString(R.string.ep_camera_pms_setting_desc2);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                title = showNotUpdate
                        ? resources.getString(R.string.ep_device_pms_setting_title1)
                        : resources.getString(R.string.ep_device_pms_setting_title2);

                decs = showNotUpdate
                        ? resources.getString(R.string.ep_device_pms_setting_desc1)
                        : resources.getString(R.string.ep_device_pms_setting_desc2);
                break;

            }
            case 10:
            case 11: {
                title = showNotUpdate
                        ? resources.getString(R.string.ep_loctation_pms_setting_title1)
                        : resources.getString(R.string.ep_loctation_pms_setting_title2);

                decs = showNotUpdate
                        ? resources.getString(R.string.ep_loctation_pms_setting_desc1)
                        : resources.getString(R.string.ep_loctation_pms_setting_desc2);
                break;
            }
            case 12: {
                title = showNotUpdate
                        ? resources.getString(R.string.ep_audio_pms_setting_title1)
                        : resources.getString(R.string.ep_audio_pms_setting_title2);

                decs = showNotUpdate
                        ? resources.getString(R.string.ep_audio_pms_setting_desc1)
                        : resources.getString(R.string.ep_audio_pms_setting_desc2);
                break;
            }
            // Unlike the warning builder, the default case always supplies a non-empty resource
            // lookup for both title and description, whatever the warningType.
            default: {
                title = showNotUpdate
                        ? resources.getString(R.string.ep_default_pms_setting_title1)
                        : resources.getString(R.string.ep_default_pms_setting_title2);
                decs = showNotUpdate
                        ? resources.getString(R.string.ep_default_pms_setting_desc1)
                        : resources.getString(R.string.ep_default_pms_setting_desc2);
                break;
            }
        }

        WarningConfig warningConfig = new WarningConfig();
        // The outer title is always the shared description title. The permission-specific title
        // goes into warningTitle, and no icon or background is set.
        warningConfig.title = resources.getString(R.string.ep_pms_desc_title);
        // Unlike buildWarningInfo, this replaces the app-name placeholder in both the title and
        // the content.
        warningConfig.warningTitle = title.replaceAll(appNamePlaceholder, appName);
        warningConfig.warningContent = decs.replaceAll(appNamePlaceholder, appName);
        return warningConfig;
    }
}
