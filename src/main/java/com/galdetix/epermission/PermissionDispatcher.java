/*
 * Runs the dangerous-permission request flows behind PermissionFacade. A first-pass flow and a
 * retry flow each walk a list of PermissionConfig groups one group at a time. For each group they
 * ask the system and, depending on the group's flags and on whether the requester reports that a
 * rationale is required, they may show a warning or settings dialog before moving on. Both flows
 * share the static grantedPermissions and deniedPermissions lists, and starting either flow clears
 * them. Those lists collect results until dispatchNextRequest finds the pending list empty and
 * calls notifyResult. The class also checks permissions outside a flow, counts repeated denials of
 * one permission in shared preferences, and decides whether the privacy dialog is shown.
 */
package com.galdetix.epermission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.callback.RequestCallback;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.galdetix.permissionsdk.callback.IPermissionSingleCheckCallback;
import com.galdetix.permissionsdk.common.ActivityUtils;
import com.galdetix.permissionsdk.common.PermissionStats;
import com.galdetix.permissionsdk.common.SharedPrefsHelper;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.galdetix.permissionsdk.model.DialogConfig;
import com.galdetix.permissionsdk.model.PermissionConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内部调度与流程控制
 */
class PermissionDispatcher {

    /**
     * Groups resolved as granted in the current flow. The list is reset when a flow starts and
     * read when dispatchNextRequest reports the final result.
     */
    private static List<PermissionConfig> grantedPermissions = new ArrayList<>();
    /**
     * Groups resolved as denied in the current flow, including missing groups the first pass
     * decided not to prompt for. Their showRationale flags decide the showAllDenied value of the
     * final result.
     */
    private static List<PermissionConfig> deniedPermissions = new ArrayList<>();
    /**
     * In-memory flag set only through setPrivacyAccepted. It is not persisted, so it starts as
     * false in every new process.
     */
    private static boolean privacyAccepted = false;

    /**
     * 请求权限流程
     */
    static void requestPermissionsFlow(FragmentActivity activity, IPermissionCallback callback, PermissionConfig... permissionConfigs) {
        // Statistics are set up and the caller is logged before any early return, so even trivial
        // requests are recorded.
        PermissionStats.init();
        PermissionStats.logCallAuthor(activity);
        // Before Android 6.0 permissions are granted at install time. Every group is reported
        // approved with showAllDenied true, so notifyResult also stores the guide flag as false.
        if (isBelowMarshmallow()) {
            notifyResult(activity, callback, permissionConfigs, null, true, 0);
            return;
        }
        // A null activity cannot host the system prompt, so all groups are reported denied with
        // showAllDenied false.
        if (activity == null) {
            notifyResult(activity, callback, null, permissionConfigs, false, 0);
            return;
        }
        // An empty request counts as fully handled. With retryMode 0 and showAllDenied true, this
        // path also stores the guide flag as false and logs success.
        if (permissionConfigs == null || permissionConfigs.length == 0) {
            notifyResult(activity, callback, permissionConfigs, null, true, 0);
            return;
        }
        // needRequestGroups holds the groups to prompt for. deniedGroups first collects every
        // missing group and later keeps only those that will not be prompted.
        List<PermissionConfig> needRequestGroups = new ArrayList<>();
        List<PermissionConfig> grantedGroups = new ArrayList<>();
        List<PermissionConfig> deniedGroups = new ArrayList<>();

        // Null entries are skipped and end up in neither result array.
        for (PermissionConfig config : permissionConfigs) {
            if (config == null) {
                continue;
            }
            if (!hasPermissions(activity, config.getPermissions())) {
                // A missing group is prompted for if it shows a rationale dialog, or otherwise
                // only while shouldShowRationale still allows asking. For example, a
                // showRationale-false group whose permissions were all stored as false earlier is
                // left denied without a prompt.
                if (config.showRationale) {
                    needRequestGroups.add(config);
                } else {
                    if (shouldShowRationale(config.getPermissions())) {
                        needRequestGroups.add(config);
                    }
                }
                deniedGroups.add(config);
            } else {
                grantedGroups.add(config);
            }
        }

        //版本更新
        if (SharedPrefsHelper.getInt("sp_sdk_version_key", 0) < 20002) {
            SharedPrefsHelper.putInt("sp_sdk_version_key", 20002);
        }
        //无需申请时直接回调结果
        if (needRequestGroups.size() == 0) {
            // If building the arrays throws, the callback still fires once, with null arrays.
            try {
                notifyResult(activity, callback, grantedGroups.toArray(new PermissionConfig[0]), deniedGroups.toArray(new PermissionConfig[0]), true, 0);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                notifyResult(activity, callback, null, null, true, 0);
            }
        } else { // 所有权限申请
            // Resets the shared lists, then seeds them: granted groups go in first, and missing
            // groups that will not be prompted go in as already denied.
            grantedPermissions.clear();
            deniedPermissions.clear();
            grantedPermissions.addAll(grantedGroups);
            // After removeAll, deniedGroups holds only the missing groups that are not prompted;
            // the prompted groups are added later by the chain.
            deniedGroups.removeAll(needRequestGroups);
            deniedPermissions.addAll(deniedGroups);
            // The chain owns needRequestGroups from here on, and each outcome removes its head
            // group.
            requestNextPermissionGroup(activity, "", callback, needRequestGroups);
        }
    }

    //未开启追问的权限组是否仍需申请
    private static boolean shouldShowRationale(String[] permissions) {
        // Null or empty permissions never need a prompt.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        boolean showPermissionRationale = false;
        // Per-permission mode returns true as soon as any permission's stored flag is true, and a
        // missing key counts as true. For example, flags {false, missing} give true, while {false,
        // false} give false.
        if (SharedPrefsHelper.getInt("sp_sdk_version_key", 0) >= 20000) {
            for (String permission : permissions) {
                showPermissionRationale = SharedPrefsHelper.getBoolean(permission, true);
                if (showPermissionRationale) {
                    break;
                }
            }
        } else {
            // Legacy mode lets the single guide flag decide. When that flag is false, every
            // permission is stored as false, so later per-permission checks give the same answer.
            showPermissionRationale = SharedPrefsHelper.getBoolean("show_permission_guide_key", true);
            if (!showPermissionRationale) {
                for (String permission : permissions) {
                    SharedPrefsHelper.putBoolean(permission, false);
                }
            }
        }
        return showPermissionRationale;
    }

    /**
     * 申请权限流程核心处理
     */
    private static void requestNextPermissionGroup(final FragmentActivity activity, final String sourceDialogBtnText, final IPermissionCallback callback, final List<PermissionConfig> permissionConfigs) {
        // Every step of the chain checks the activity again, because the chain is re-entered from
        // dialog and result callbacks.
        if (activity == null) {
            notifyResult(activity, callback, null, null, false, 0);
            return;
        }
        //申请所有权限结束
        if (permissionConfigs == null || permissionConfigs.size() == 0) {
            notifyResult(activity, callback, null, null, false, 0);
            return;
        }
        // The head of the list is always the current group. Each outcome below removes config, so
        // the next call sees the following group.
        final PermissionConfig config = permissionConfigs.get(0);
        // A group with nothing to request counts as granted and is skipped.
        if (config == null || config.getPermissions() == null || config.getPermissions().length == 0) {
            grantedPermissions.add(config);
            permissionConfigs.remove(config);
            dispatchNextRequest(activity, "", callback, permissionConfigs, 0);
            return;
        }
        for (String permission : config.getPermissions()) {
            //无需追问时记录该权限，下次不再主动申请
            if (!config.showRationale) {
                SharedPrefsHelper.putBoolean(permission, false);
            }
            // Each permission in the group is logged as requested, together with the button text
            // that led to this step.
            PermissionStats.logRequest(activity, sourceDialogBtnText, permission, 0,null);
        }
        // The whole group is requested at once. The chain continues only from the callbacks below,
        // so the flow waits until the system answers.
        requestPermissionsWithCallback(activity, new RequestCallback() {
            @Override
            public void onSomeDenied(List<String> requestDeniedPermissions, List<String> requestSucceedPermissions) {
                try {
                    // permissionDenied becomes true when the requester reports isRationaleRequired
                    // for the denied permissions. That choice selects forever-denied logging and
                    // the settings dialog instead of the warning dialog.
                    boolean permissionDenied = false;
                    if (requestDeniedPermissions != null) {
                        permissionDenied = isAnyPermissionDenied(activity, requestDeniedPermissions.toArray(new String[0]));
                        for (String permission : requestDeniedPermissions) {
                            if (permissionDenied) {
                                PermissionStats.logForeverDenied(activity, sourceDialogBtnText, permission, 0,null);
                            } else {
                                PermissionStats.logDenied(activity, sourceDialogBtnText, permission, 0,null);
                            }
                        }
                    }
                    //需要展示追问弹窗
                    if (config.showRationale) {
                        // 设置引导弹窗
                        if (permissionDenied) {
                            // Settings dialog: confirming hands control to
                            // showSettingDialogAndRetry, and declining records the group as denied
                            // and moves on.
                            DialogHelper.showSettingDialog(activity, 0, config, new OnConfirmClickListener() {
                                @Override
                                public void onPositiveClick(View v) {
                                    for (String permission : requestDeniedPermissions) {
                                        PermissionStats.logClick(activity, permission, "setting_dialog", "#go_setting", 0, config.permissionTitle);
                                    }
                                    // The group stays in permissionConfigs here;
                                    // showSettingDialogAndRetry removes it when the group is
                                    // granted.
                                    showSettingDialogAndRetry(activity, 0, config, permissionConfigs, callback);
                                }

                                @Override
                                public void onNegativeClick(View v) {
                                    for (String permission : requestDeniedPermissions) {
                                        PermissionStats.logClick(activity, permission, "setting_dialog", "#disagree", 0,config.permissionTitle);
                                    }
                                    deniedPermissions.add(config);
                                    permissionConfigs.remove(config);
                                    dispatchNextRequest(activity, "", callback, permissionConfigs, 0);
                                }
                            });
                        } else {
                            // Warning dialog after an ordinary denial. Confirming dismisses it and
                            // continues without removing config, so the same group is requested
                            // again with source text #warning_dialog. Declining records the group
                            // as denied.
                            DialogHelper.showWarningDialog(activity, 0, config, new OnConfirmClickListener() {
                                @Override
                                public void onPositiveClick(View v) {
                                    if (requestDeniedPermissions != null) {
                                        for (String permission : requestDeniedPermissions) {
                                            PermissionStats.logClick(activity, permission, "warning_dialog", "#known", 0, config.permissionTitle);
                                        }
                                    }
                                    DialogHelper.dismissDialog(activity, "PmsWarningDialog");
                                    dispatchNextRequest(activity, "#warning_dialog", callback, permissionConfigs, 0);
                                }

                                @Override
                                public void onNegativeClick(View v) {
                                    if (requestDeniedPermissions != null) {
                                        for (String permission : requestDeniedPermissions) {
                                            PermissionStats.logClick(activity, permission, "warning_dialog", "#disagree", 0, config.permissionTitle);
                                        }
                                    }
                                    deniedPermissions.add(config);
                                    permissionConfigs.remove(config);
                                    dispatchNextRequest(activity, "", callback, permissionConfigs, 0);
                                }
                            });
                        }
                    } else {
                        // Groups without the rationale dialog are recorded as denied after a
                        // single refusal.
                        deniedPermissions.add(config);
                        permissionConfigs.remove(config);
                        dispatchNextRequest(activity, "", callback, permissionConfigs, 0);
                    }
                } catch (Exception e) {
                    // Any failure in the dialog handling still records the group as denied and
                    // keeps the chain going, so the caller's callback still fires at the end.
                    e.printStackTrace();
                    deniedPermissions.add(config);
                    permissionConfigs.remove(config);
                    dispatchNextRequest(activity, "", callback, permissionConfigs, 0);
                }
            }

            @Override
            public void onAllGranted(List<String> deniedPermissions) {
                // Each permission in the list passed in is logged as granted before the group is
                // recorded.
                if (deniedPermissions != null) {
                    for (String permission : deniedPermissions) {
                        PermissionStats.logGranted(activity, sourceDialogBtnText, permission, 0,null);
                    }
                }
                grantedPermissions.add(config);
                permissionConfigs.remove(config);
                dispatchNextRequest(activity, "", callback, permissionConfigs, 0);
            }
        }, config.getPermissions());
    }

    /**
     * 重试请求权限流程
     */
    static void requestPermissionsRetryFlow(FragmentActivity activity, IPermissionCallback callback, PermissionConfig... permissionConfigs) {
        // The retry flow passes retryMode 1, so notifyResult never changes the guide flag or logs
        // success.
        if (isBelowMarshmallow()) {
            notifyResult(activity, callback, permissionConfigs, null, true, 1);
            return;
        }
        if (activity == null) {
            notifyResult(activity, callback, null, permissionConfigs, false, 1);
            return;
        }
        // Unlike the first pass, an empty retry reports null arrays.
        if (permissionConfigs == null || permissionConfigs.length == 0) {
            notifyResult(activity, callback, null, null, true, 1);
            return;
        }
        // The retry pass skips pre-sorting. It clears the shared lists and works on a mutable
        // copy, because the chain removes groups and a list from Arrays.asList cannot shrink.
        grantedPermissions.clear();
        deniedPermissions.clear();
        requestNextPermissionGroupRetry(activity, "", callback, new ArrayList<>(Arrays.asList(permissionConfigs)));
    }

    /**
     * 申请权限流程核心处理
     */
    private static void requestNextPermissionGroupRetry(final FragmentActivity activity, final String sourceDialogBtnText, final IPermissionCallback callback, final List<PermissionConfig> permissionConfigs) {
        if (activity == null) {
            notifyResult(activity, callback, null, null, false, 1);
            return;
        }
        //申请所有权限结束
        if (permissionConfigs == null || permissionConfigs.size() == 0) {
            notifyResult(activity, callback, null, null, false, 1);
            return;
        }
        final PermissionConfig config = permissionConfigs.get(0);
        if (config == null || config.getPermissions() == null || config.getPermissions().length == 0) {
            grantedPermissions.add(config);
            permissionConfigs.remove(config);
            dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
            return;
        }
        // Groups granted since the last pass are accepted without a system prompt.
        if (hasPermissions(activity, config.getPermissions())) {
            grantedPermissions.add(config);
            permissionConfigs.remove(config);
            dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
            return;
        }
        // 申请权限
        for (String permission : config.getPermissions()) {
            // Retry logging passes mode 1 and the group title.
            PermissionStats.logRequest(activity, sourceDialogBtnText, permission, 1, config.permissionTitle);
        }
        requestPermissionsWithCallback(activity, new RequestCallback() {
            @Override
            public void onSomeDenied(List<String> requestDeniedPermissions, List<String> requestSucceedPermissions) {
                boolean permissionDenied = false;
                if (requestDeniedPermissions != null) {
                    permissionDenied = isAnyPermissionDenied(activity, requestDeniedPermissions.toArray(new String[0]));
                    for (String permission : requestDeniedPermissions) {
                        if (permissionDenied) {
                            PermissionStats.logForeverDenied(activity, sourceDialogBtnText, permission, 1, config.permissionTitle);
                        } else {
                            PermissionStats.logDenied(activity, sourceDialogBtnText, permission, 1, config.permissionTitle);
                        }
                    }
                }

                // 设置引导弹窗
                if (permissionDenied) {
                    // The settings dialog is shown when the requester reports that a rationale is
                    // required. Declining logs #not_setting and dismisses the dialog before
                    // recording the denial.
                    DialogHelper.showSettingDialog(activity, 1, config, new OnConfirmClickListener() {
                        @Override
                        public void onPositiveClick(View v) {
                            for (String permission : requestDeniedPermissions) {
                                PermissionStats.logClick(activity, permission, "setting_dialog", "#go_setting", 1, config.permissionTitle);
                            }
                            showSettingDialogAndRetry(activity, 1, config, permissionConfigs, callback);
                        }

                        @Override
                        public void onNegativeClick(View v) {
                            for (String permission : requestDeniedPermissions) {
                                PermissionStats.logClick(activity, permission, "setting_dialog", "#not_setting", 1, config.permissionTitle);
                            }
                            DialogHelper.dismissDialog(activity, "PmsSettingDialog");
                            deniedPermissions.add(config);
                            permissionConfigs.remove(config);
                            dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
                        }
                    });
                } else {
                    // forceRequest works as a one-shot toggle per group. The first ordinary denial
                    // sets it and shows the warning dialog, and confirming requests the same group
                    // again. A second denial finds it true, clears it and records the group as
                    // denied. For example, deny, confirm, deny gives one dialog, two prompts and
                    // one denied entry.
                    if (config.showPrivacy) {
                        if (!config.forceRequest) {
                            config.forceRequest = true;
                            DialogHelper.showWarningDialog(activity, 1, config, new OnConfirmClickListener() {
                                @Override
                                public void onPositiveClick(View v) {
                                    if (requestDeniedPermissions != null) {
                                        for (String permission : requestDeniedPermissions) {
                                            PermissionStats.logClick(activity, permission, "warning_dialog", "#known", 1, config.permissionTitle);
                                        }
                                    }
                                    DialogHelper.dismissDialog(activity, "PmsWarningDialog");
                                    dispatchNextRequest(activity, "#warning_dialog", callback, permissionConfigs, 1);
                                }

                                // A negative click counts the group as finally denied and moves
                                // the chain on.
                                @Override
                                public void onNegativeClick(View v) {
                                    // Clearing the flag lets a later retry flow show the warning
                                    // dialog for this group again.
                                    config.forceRequest = false;
                                    deniedPermissions.add(config);
                                    permissionConfigs.remove(config);
                                    dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
                                }
                            });
                        } else {
                            // Clearing the flag here also resets the group for the next retry
                            // flow.
                            config.forceRequest = false;
                            deniedPermissions.add(config);
                            permissionConfigs.remove(config);
                            dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
                        }
                    } else {
                        // Without showPrivacy, the group is denied after a single refusal.
                        deniedPermissions.add(config);
                        permissionConfigs.remove(config);
                        dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
                    }
                }
            }

            @Override
            public void onAllGranted(List<String> deniedPermissions) {
                if (deniedPermissions != null) {
                    // Each permission in the list passed in is logged as granted with the retry
                    // mode and group title.
                    for (String permission : deniedPermissions) {
                        PermissionStats.logGranted(activity, sourceDialogBtnText, permission, 1, config.permissionTitle);
                    }
                }
                grantedPermissions.add(config);
                permissionConfigs.remove(config);
                dispatchNextRequest(activity, "", callback, permissionConfigs, 1);
            }
        }, config.getPermissions());
    }

    /**
     * 调用下一个权限申请组，如果所有权限都申请完成了，
     * 则返回批量申请权限请求结果
     */
    private static void dispatchNextRequest(FragmentActivity activity, String sourceDialogBtnText, IPermissionCallback callback, List<PermissionConfig> permissionConfigs, int retryMode) {
        // A null list ends the flow with null arrays and showAllDenied false.
        if (permissionConfigs == null) {
            notifyResult(activity, callback, null, null, false, retryMode);
            return;
        }
        // While groups remain, the chain continues with the head group in the mode the flow
        // started in: 0 selects the first pass, and any other value selects the retry pass.
        if (permissionConfigs.size() > 0) {
            if (retryMode == 0) {
                requestNextPermissionGroup(activity, sourceDialogBtnText, callback, permissionConfigs);
            } else {
                requestNextPermissionGroupRetry(activity, sourceDialogBtnText, callback, permissionConfigs);
            }
        } else {
            try {
                // showAllDenied stays true only if no denied group has showRationale, and null
                // entries are ignored. For example, denied groups with showRationale {false, true}
                // give false.
                boolean showAllDenied = true;
                if (deniedPermissions != null) {
                    for (PermissionConfig config : deniedPermissions) {
                        if (config != null && config.showRationale) {
                            showAllDenied = false;
                            break;
                        }
                    }
                }
                // The shared lists are handed over as arrays and stay as they are until the next
                // flow clears them.
                notifyResult(activity, callback, grantedPermissions.toArray(new PermissionConfig[0]), deniedPermissions.toArray(new PermissionConfig[0]), showAllDenied, retryMode);
            } catch (Exception e) {
                // A failure while building the result still fires the callback, with null arrays.
                e.printStackTrace();
                notifyResult(activity, callback, null, null, true, retryMode);
            }
        }
    }

    /**
     * 根据系统版本判定是否具有权限, 低于M版本默认具有权限
     */
    static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0 this is true even for a null context. Otherwise a null context gives
        // false, and the requester decides whether every permission is granted.
        return isBelowMarshmallow() || (context != null && PermissionFacade.createRequest(context, permissions).isAllGranted());
    }

    /**
     * 检查权限是否拥有
     */
    static void checkPermissionsInternal(Context context, final IPermissionCheckCallback callback, String... permissions) {
        // Below Android 6.0 every permission is reported approved. A null context reports all
        // permissions as denied, and an empty list is reported approved as given.
        if (isBelowMarshmallow()) {
            if (callback != null) {
                callback.onCheckResult(permissions, null);
            }
            return;
        }
        if (context == null) {
            if (callback != null) {
                callback.onCheckResult(null, permissions);
            }
            return;
        }
        if (permissions == null || permissions.length == 0) {
            if (callback != null) {
                callback.onCheckResult(permissions, null);
            }
            return;
        }
        // Hands the permissions to the requester and forwards its result. In onAllGranted, the
        // single list passed in becomes the approved array and denied is null.
        PermissionFacade.createRequest(context, permissions).requestPermissions(new RequestCallback() {
            @Override
            public void onSomeDenied(List<String> requestDeniedPermissions, List<String> requestSucceedPermissions) {
                // If a list is null, the conversion throws; the exception is printed and the
                // callback does not run.
                try {
                    if (callback != null) {
                        callback.onCheckResult(requestSucceedPermissions.toArray(new String[0]), requestDeniedPermissions.toArray(new String[0]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAllGranted(List<String> deniedPermissions) {
                try {
                    if (callback != null) {
                        callback.onCheckResult(deniedPermissions.toArray(new String[0]), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 单个危险权限检查（是否已授权）
     */
    static void checkSinglePermissionInternal(Context context, String permission, String permissionTitle, int maxDenyCount, final IPermissionSingleCheckCallback singleCallback) {

        // The counter key joins the permission and its title, so the same permission under
        // different titles keeps separate counts. A missing key reads as -1, meaning never
        // checked.
        final String spKey = permission + permissionTitle;
        final int nextCount;
        int count = SharedPrefsHelper.getInt(spKey, -1);
        // These early exits pass the stored count as it is, without incrementing it.
        if (isBelowMarshmallow()) {
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, count, true);
            }
            return;
        }
        if (context == null) {
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, count, false);
            }
            return;
        }
        if (TextUtils.isEmpty(permission)) {
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, count, true);
            }
            return;
        }
        // nextCount is what the callback receives in the remaining branches, even when the stored
        // value is reset to 0.
        boolean isPermissionGranted = hasPermissions(context, permission);
        nextCount = count + 1;
        if (isPermissionGranted) {
            // A grant resets the stored count to 0, yet the callback still receives count + 1.
            SharedPrefsHelper.putInt(spKey, 0);
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, nextCount, true);
            }
        } else {
            SharedPrefsHelper.putInt(spKey, nextCount);
            // A prompt is shown on the very first check (count -1) or once nextCount reaches
            // maxDenyCount; a maxDenyCount of 0 or less never prompts. For example, with
            // maxDenyCount 3 the first check prompts and stores 0, the next two checks store 1 and
            // 2, and the fourth reaches 3 and prompts.
            if (maxDenyCount > 0 && (count == -1 || nextCount >= maxDenyCount)) {
                // Resetting before the prompt restarts the count whatever the user answers.
                SharedPrefsHelper.putInt(spKey, 0);
                PermissionStats.logRequest(context, "", permission, 1, permissionTitle);
                requestPermissionsWithCallback(context, new RequestCallback() {

                    @Override
                    public void onSomeDenied(List<String> requestDeniedPermissions, List<String> requestSucceedPermissions) {
                        // The denial is logged as forever denied when the requester reports that a
                        // rationale is required, and as an ordinary denial otherwise.
                        if (PermissionDispatcher.isAnyPermissionDenied(context, permission)) {
                            PermissionStats.logForeverDenied(context, "", permission, 1, permissionTitle);
                        } else {
                            PermissionStats.logDenied(context, "", permission, 1, permissionTitle);
                        }
                        if (singleCallback != null) {
                            singleCallback.onCheckResult(permission, nextCount, false);
                        }
                    }

                    @Override
                    public void onAllGranted(List<String> deniedPermissions) {
                        PermissionStats.logGranted(context, "", permission, 1, permissionTitle);
                        if (singleCallback != null) {
                            singleCallback.onCheckResult(permission, nextCount, true);
                        }
                    }

                }, permission);
            } else {
                // Below the threshold, only the incremented count is reported and no prompt is
                // shown.
                if (singleCallback != null) {
                    singleCallback.onCheckResult(permission, nextCount, false);
                }
            }
        }
    }

    /**
     * 判断是否需要弹隐私框，并根据情况弹框
     */
    static void showPrivacyIfNeeded(final FragmentActivity activity, DialogConfig privacyConfig,
                                    final OnPrivacyCallback callback) {
        //展示弹框的Activity无效或隐私弹框的配置为空时不弹框
        if (ActivityUtils.isUnavailable(activity) || privacyConfig == null) {
            // Returning here calls no callback, so the caller hears nothing for an unavailable
            // activity or a null config.
            return;
        }
        //需要展示隐私弹框
        if (shouldShowPrivacy(activity, privacyConfig)) {
            DialogHelper.showPrivacyDialog(activity, privacyConfig, callback);
        }
        //不需要弹框
        else {
            // When no dialog is needed, agreement is reported at once.
            if (callback != null) {
                callback.onPrivacyAndProtocolAgreed();
            }
        }
    }

    /**
     * 强制弹隐私框
     */
    static void showPrivacyForced(final FragmentActivity activity, DialogConfig privacyConfig,
                                    final OnPrivacyCallback callback) {
        //展示弹框的Activity无效或隐私弹框的配置为空时不弹框
        if (ActivityUtils.isUnavailable(activity) || privacyConfig == null) {
            // As above, no callback fires when the dialog cannot be shown.
            return;
        }
        //需要展示隐私弹框
        DialogHelper.showPrivacyDialog(activity, privacyConfig, callback);
    }

    /**
     * 是否弹隐私框
     */
    static boolean shouldShowPrivacy(Context context, DialogConfig privacyConfig) {
        // Null inputs mean no dialog is shown.
        if (context == null || privacyConfig == null) {
            return false;
        }
        //如果强制弹框，且没有同意过，则弹框
        if (privacyConfig.showGuideDialog && !getPrivacyAccepted()) {
            return true;
        }
        //最后更新时间晚于安装时间表示应用更新过，未更新过时弹框
        boolean isUpdatedAfterInstall = false;
        // Any failure reading the package info leaves isUpdatedAfterInstall false, which keeps the
        // dialog eligible.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The final check shows the dialog while the stored agreement flag is true (a missing
            // key counts as true) and either the app was not updated or showPrivacyDialog forces
            // it. For example, an updated app with showPrivacyDialog false skips the dialog.
            isUpdatedAfterInstall = packageInfo.lastUpdateTime > packageInfo.firstInstallTime;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        //再根据是否已经同意过判断，如果没有同意过，弹框
        return SharedPrefsHelper.getBoolean("show_privacy_agreement_key", true)
                && (!isUpdatedAfterInstall || privacyConfig.showPrivacyDialog);
    }

    /**
     * Every flow ends here. Only a first-pass result with showAllDenied true stores the guide flag
     * as false and logs success; any other result only reaches the callback.
     */
    private static void notifyResult(Context context, IPermissionCallback callback, PermissionConfig[] approved, PermissionConfig[] denied, boolean showAllDenied, int retryMode) {
        if (showAllDenied && retryMode == 0) {
            SharedPrefsHelper.putBoolean("show_permission_guide_key", false);
            PermissionStats.logAuthorSuccess(context);
        }
        if (callback != null) {
            callback.onRequestPermissionResult(approved, denied, showAllDenied);
        }
    }

    private static boolean isBelowMarshmallow() {
        // Runtime permissions start at API 23, so below that level every check in this class
        // treats permissions as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * 判断权限是否已经勾选了不再询问的选项
     */
    private static boolean isAnyPermissionDenied(Context context, String... permissions) {
        // Delegates to the requester's isRationaleRequired. The flows treat true as a reason to
        // log forever-denied and to show the settings dialog.
        return PermissionFacade.createRequest(context, permissions).isRationaleRequired();
    }

    /**
     * 请求权限并返回权限申请结果
     */
    private static void requestPermissionsWithCallback(Context context, final RequestCallback callback, String... permissions) {
        // Every prompt in the flows goes through createRationaleRequest, and the results arrive
        // later through the RequestCallback.
        PermissionFacade.createRequest(context, permissions).createRationaleRequest(callback);
    }

    //设置弹窗确定
    private static void showSettingDialogAndRetry(final FragmentActivity activity, final int retryMode, final PermissionConfig config, final List<PermissionConfig> permissionConfigs, final IPermissionCallback callback) {
        // Without an activity or permissions, the group is recorded as denied and the chain
        // continues; a null config only continues the chain.
        if (activity == null || config == null || config.getPermissions() == null) {
            if (config != null) {
                deniedPermissions.add(config);
                permissionConfigs.remove(config);
            }
            dispatchNextRequest(activity, "", callback, permissionConfigs, retryMode);
            return;
        }
        // The settings dialog is closed before the settings-based request starts.
        DialogHelper.dismissDialog(activity, "PmsSettingDialog");
        // On partial denial the group is left in the list, so dispatchNextRequest runs the same
        // group again in the same mode. On a full grant the group is recorded and removed.
        PermissionFacade.createRequest(activity, config.getPermissions()).createListRequest(new RequestCallback() {
            @Override
            public void onSomeDenied(List<String> requestDeniedPermissions, List<String> requestSucceedPermissions) {
                if (requestDeniedPermissions != null) {
                    for (String permission : requestDeniedPermissions) {
                        PermissionStats.logGoSettingGranted(activity, permission, retryMode, config.permissionTitle);
                    }
                }
                try {
                    dispatchNextRequest(activity, "", callback, permissionConfigs, retryMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAllGranted(List<String> deniedPermissions) {
                if (deniedPermissions != null) {
                    for (String permission : deniedPermissions) {
                        PermissionStats.logGoSettingDenied(activity, permission, retryMode, config.permissionTitle);
                    }
                }
                grantedPermissions.add(config);
                permissionConfigs.remove(config);
                dispatchNextRequest(activity, "", callback, permissionConfigs, retryMode);
            }
        });
    }

    /**
     * Returns the in-memory flag that shouldShowPrivacy combines with showGuideDialog.
     */
    public static boolean getPrivacyAccepted() {
        return privacyAccepted;
    }

    public static void setPrivacyAccepted(boolean privacyAccepted) {
        PermissionDispatcher.privacyAccepted = privacyAccepted;
    }

}
