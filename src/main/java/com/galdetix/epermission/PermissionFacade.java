/*
 * Public entry point of the permission library. Static factory methods wrap a context in a
 * PermissionRequester, OverlayPermission, PermissionRequestBuilder or PermissionItem. The request,
 * check and privacy methods forward their arguments to PermissionDispatcher, which holds the flow
 * state. The class also keeps the Application instance in a static field and sets the two static
 * logging flags.
 */
package com.galdetix.epermission;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.notification.PermissionItem;
import com.galdetix.epermission.notification.PermissionRequestBuilder;
import com.galdetix.epermission.overlay.OverlayPermission;
import com.galdetix.epermission.request.PermissionRequester;
import com.galdetix.epermission.util.LogHelper;
import com.galdetix.epermission.util.Logger;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.galdetix.permissionsdk.callback.IPermissionSingleCheckCallback;
import com.galdetix.permissionsdk.common.SharedPrefsHelper;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.galdetix.permissionsdk.model.DialogConfig;
import com.galdetix.permissionsdk.model.PermissionConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionFacade {

    /**
     * Set through setApplication; getApplication returns null until that call.
     */
    private static Application application;

    /**
     * Flattens the groups into one array in order; null groups are skipped and duplicates are
     * kept. For example, {A, B} and {B} give A, B, B.
     */
    public static PermissionRequester createRequestFromGroups(Context context, String[]... permissionGroups) {
        List<String> permissionList = new ArrayList<>();
        for (String[] permissions : permissionGroups) {
            if (permissions != null) {
                permissionList.addAll(Arrays.asList(permissions));
            }
        }
        String[] permissionArray = permissionList.toArray(new String[0]);
        return new PermissionRequester(context, permissionArray);
    }

    /**
     * Each call builds a new requester. PermissionDispatcher uses this factory for every check and
     * prompt.
     */
    public static PermissionRequester createRequest(Context context, String... permissions){
        return new PermissionRequester(context, permissions);
    }


    public static OverlayPermission createSettingHelper(Context context){
        return new OverlayPermission(context);
    }

    public static PermissionRequestBuilder createRequestBuilder(Context context) {
        return new PermissionRequestBuilder(context);
    }

    public static PermissionItem createPermissionItem(Context context){
        return new PermissionItem(context);
    }

    /**
     * 是否开启调试模式
     */
    public static void setDebugMode(boolean debugMode) {
        // Writes a static flag on Logger, so the setting applies to the whole process.
        Logger.enabled = debugMode;
    }

    /**
     * 是否开启日志打印
     */
    public static void setLogEnabled(boolean logEnabled) {
        // Sets a separate static flag on LogHelper, independent of the debug flag.
        LogHelper.enabled = logEnabled;
    }

    /**
     * 保存Application实例
     */
    public static void setApplication(Application application) {
        // Stores the instance first; the legacy preference migration then runs on every call.
        PermissionFacade.application = application;
        SharedPrefsHelper.migrateLegacyPrefs();
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 申请一组权限
     */
    public static void requestPermissions(FragmentActivity activity, IPermissionCallback callback, PermissionConfig... permissionConfigs) {
        // Uses the first-pass flow, and the callback fires after the dispatcher has walked all
        // groups.
        PermissionDispatcher.requestPermissionsFlow(activity, callback, permissionConfigs);
    }

    /**
     * 重试申请一组权限
     */
    public static void requestPermissionsRetry(FragmentActivity activity, IPermissionCallback callback, PermissionConfig... permissionConfigs) {
        // Uses the retry flow, which asks again for groups that are still missing and never
        // changes the guide flag.
        PermissionDispatcher.requestPermissionsRetryFlow(activity, callback, permissionConfigs);
    }

    /**
     * 权限是否已全部授权
     */
    public static boolean isPermissionsGranted(Context context, String... permissions) {
        // True below Android 6.0 whatever the list; otherwise false for a null context.
        return PermissionDispatcher.hasPermissions(context, permissions);
    }

    /**
     * 检查一组权限是否已经授权
     * 1.所有权限都授权，则会回调 onCheckResult 方法的approvedPermissions参数
     * 2.有未授权权限 则会回调 onCheckResult 方法的deniedPermissions参数
     */
    public static void checkPermissions(Context context, IPermissionCheckCallback callback, String... permissions) {
        PermissionDispatcher.checkPermissionsInternal(context, callback, permissions);
    }

    /**
     * 检查单个危险权限，并在拒绝时自动触发权限申请（带权限文案）
     */
    public static void checkSinglePermission(Context context, String permission, String permissionTitle, int maxDenyCount, final IPermissionSingleCheckCallback singleCallback) {
        // A maxDenyCount of 0 or less makes the dispatcher count denials without ever prompting.
        PermissionDispatcher.checkSinglePermissionInternal(context, permission, permissionTitle, maxDenyCount, singleCallback);
    }

    /**
     * 按需展示隐私弹窗
     */
    public static void showPrivacyDialog(FragmentActivity activity, DialogConfig dialogConfig,
                                         final OnPrivacyCallback callback) {
        // No callback fires if the activity is unavailable or the config is null.
        PermissionDispatcher.showPrivacyIfNeeded(activity, dialogConfig, callback);
    }

    /**
     * 是否需要展示隐私弹窗
     */
    public static boolean checkPrivacyAgreed(Context context, DialogConfig dialogConfig){
        // Returns true when the privacy dialog should be shown, and false for a null context or
        // config.
        return PermissionDispatcher.shouldShowPrivacy(context, dialogConfig);
    }

    /**
     * 展示隐私弹窗[无视用户是否同意过隐私政策]
     */
    @Deprecated
    public static void showPrivacyDialogForced(FragmentActivity activity, DialogConfig dialogConfig,
                                         final OnPrivacyCallback callback) {
        // Shows the dialog without consulting the stored agreement or the in-memory flag.
        PermissionDispatcher.showPrivacyForced(activity, dialogConfig, callback);
    }


}
