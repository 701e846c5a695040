/*
 * Holds one permission set for a context and decides, through layered checks, which of those
 * permissions are actually usable. A vendor result from ExtraPermissionChecker wins whenever it
 * applies. Otherwise PermissionCompat.hasPermissions gives a first pass, and the held ones are
 * re-verified either by PermissionCompat.checkStrict or by a RequestChain, depending on
 * PermissionFilter.needsChainCheck. On some ROMs the platform's checkPermission can overturn
 * denials. The create methods wrap this requester's permissions in a task and start it; the tasks
 * call back into requestPermissions, handleRequestResult and startPermissionRequest.
 */
package com.galdetix.epermission.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.galdetix.epermission.base.PermissionBase;
import com.galdetix.epermission.callback.RequestCallback;
import com.galdetix.epermission.util.LogHelper;
import com.galdetix.epermission.util.Logger;
import com.galdetix.epermission.util.PermissionReporter;
import com.galdetix.epermission.util.RomUtils;
import com.galdetix.epermission.util.Scheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求类
 *
 * 提供与权限请求相关的操作
 **/
public class PermissionRequester extends PermissionBase {

    /**
     * Every task created here receives this same array through setPermissions.
     */
    protected String[] permissions;

    @Override
    public Object createRequest(RequestCallback callback) {
        // The default request form is the rationale flow.
        return createRationaleRequest(callback);
    }

    public PermissionRequester(Context context, String[] permissions) {
        super(context);
        this.permissions = permissions;
    }

    public DirectRequest createDirectRequest(RequestCallback callback) {
        DirectRequest request = new DirectRequest(this);
        request.setCallback(callback);
        request.setPermissions(permissions);
        // The task is started before it is returned, so its callback may already have run, or been
        // scheduled, when the caller receives it.
        request.start();
        return request;
    }

    public RationaleRequest createRationaleRequest(RequestCallback callback) {
        RationaleRequest request = new RationaleRequest(this);
        request.setCallback(callback);
        request.setPermissions(permissions);
        request.start();
        return request;
    }

    public ListRequest createListRequest(RequestCallback callback) {
        ListRequest request = new ListRequest(this);
        request.setPermissions(permissions).setCallback(callback).start();
        return request;
    }

    public boolean isAllGranted() {
        // Missing context or permissions counts as not granted.
        if (context == null || permissions == null) return false;

        boolean[] extraPermissionsGranted = ExtraPermissionChecker.checkExtraPermissions(context, permissions);
        // When a vendor source applies, its answer is final: the result is true only if every
        // entry is true, and the standard checks below are skipped.
        if (extraPermissionsGranted != null) {
            //厂商定制特殊权限
            for (boolean granted : extraPermissionsGranted) {
                if (!granted) return false;
            }
            return true;
        }

        List<String> hasPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            LogHelper.checkRuntimeStart(context, permission);

            if (PermissionCompat.hasPermissions(context, permission)) {
                LogHelper.checkRuntimeSuccess(context, permission);
                hasPermissions.add(permission);
            } else {
                LogHelper.checkRuntimeFailed(context, permission);
                deniedPermissions.add(permission);
            }
        }

        // Held permissions are re-verified one by one only when no chain check is needed. This
        // method never runs a RequestChain, so in the chain case the first-pass result stands.
        if (!hasPermissions.isEmpty() && !PermissionFilter.needsChainCheck(permissions)) {
            //逐个复查已通过的权限
            List<String> deceptivePermissions = new ArrayList<>();
            for (String permission : hasPermissions) {
                // A permission that fails checkStrict joins the denied list, which alone decides
                // the result.
                if (!PermissionCompat.checkStrict(context, permission)) {
                    //复查未通过,放入未授权列表
                    deniedPermissions.add(permission);
                    continue;
                }
                deceptivePermissions.add(permission);
            }
            if (deceptivePermissions.size() > 0) {
                hasPermissions.removeAll(deceptivePermissions);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            List<String> systemGrantedPermissions = new ArrayList<>();
            // On API 23 and above, for ROMs flagged by RomUtils.useSystemCheckOnQuery, the
            // platform's check for this process and uid can clear earlier denials. Example: denied
            // [A, B] where the platform grants A and C leaves denied [B], so the method returns
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtils.useSystemCheckOnQuery()) {
                for (String permission : permissions) {
                    if (TextUtils.isEmpty(permission)) continue;

                    if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                        systemGrantedPermissions.add(permission);
                    }
                }
            }
            if (!systemGrantedPermissions.isEmpty()) {
                //部分ROM以系统检查结果为准
                deniedPermissions.removeAll(systemGrantedPermissions);
                hasPermissions.addAll(systemGrantedPermissions);
            }
        }
        return deniedPermissions.isEmpty();
    }

    @Override
    public void requestPermissions(final RequestCallback callback) {
        // Null context, permissions or callback returns without ever calling the callback.
        if (context == null || permissions == null || callback == null) return;

        // When a vendor answer is available, it completes the request here and nothing else runs.
        if (handleExtraPermissions(callback)) return;

        requestInBackground(new RequestCallback() {
            @Override
            public void onAllGranted(List<String> noNeedRequest) {
                LogHelper.checkRuntimeSuccess(context, noNeedRequest);
                if (callback != null) {
                    callback.onAllGranted(noNeedRequest);
                }
            }

            @Override
            public void onSomeDenied(final List<String> needRequest, final List<String> grantedPermissions) {
                final List<String> systemGrantedPermissions = new ArrayList<>();
                // Permissions still lacking are checked with the platform's checkPermission on API
                // 23 and above, for ROMs flagged by useSystemCheckOnRequest. Those it grants get a
                // second opinion from a RequestChain before they are moved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtils.useSystemCheckOnRequest()) {
                    for (String permission : needRequest) {
                        if (TextUtils.isEmpty(permission)) continue;
                        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                            systemGrantedPermissions.add(permission);
                        }
                    }
                }
                if (!systemGrantedPermissions.isEmpty()) {
                    new RequestChain(PermissionRequester.this)
                            .setPermissions(systemGrantedPermissions.toArray(new String[0]))
                            .setCallback(new RequestCallback() {
                                @Override
                                public void onAllGranted(List<String> systemGranted) {
                                    // In this branch the whole systemGrantedPermissions set moves
                                    // to granted, not the chain's own list. The lists received
                                    // from requestInBackground are modified in place.
                                    grantedPermissions.addAll(systemGrantedPermissions);
                                    needRequest.removeAll(systemGrantedPermissions);
                                    LogHelper.checkRuntimeFailed(context, needRequest);
                                    LogHelper.checkRuntimeSuccess(context, grantedPermissions);
                                    if (needRequest.isEmpty()) {
                                        callback.onAllGranted(grantedPermissions);
                                    } else {
                                        callback.onSomeDenied(needRequest, grantedPermissions);
                                    }
                                }

                                @Override
                                public void onSomeDenied(List<String> denied, List<String> systemGranted) {
                                    // Only the subset the chain confirmed moves; the rest stay in
                                    // needRequest. Example: need [A, B] where the system grants
                                    // both and the chain confirms only A gives denied [B] and
                                    // granted plus A.
                                    grantedPermissions.addAll(systemGranted);
                                    needRequest.removeAll(systemGranted);
                                    LogHelper.checkRuntimeFailed(context, needRequest);
                                    LogHelper.checkRuntimeSuccess(context, grantedPermissions);
                                    if (needRequest.isEmpty()) {
                                        callback.onAllGranted(grantedPermissions);
                                    } else {
                                        callback.onSomeDenied(needRequest, grantedPermissions);
                                    }
                                }
                            }).start();
                } else {
                    LogHelper.checkRuntimeFailed(context, needRequest);
                    LogHelper.checkRuntimeSuccess(context, grantedPermissions);
                    if (callback != null) {
                        callback.onSomeDenied(needRequest, grantedPermissions);
                    }
                }
            }
        });
    }

    /**
     * 后台请求权限
     *
     * @param callback 回调
     */
    private void requestInBackground(final RequestCallback callback) {
        // Same guard as requestPermissions: nothing is reported when input is missing.
        if (context == null || permissions == null || callback == null) return;

        final List<String> heldPermissions = new ArrayList<>();
        final List<String> lackingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            LogHelper.checkRuntimeStart(context, permission);

            // The first pass sorts each permission into held or lacking.
            if (PermissionCompat.hasPermissions(context, permission)) {
                heldPermissions.add(permission);
            } else {
                lackingPermissions.add(permission);
            }
        }
        // With nothing held there is nothing to re-verify, so everything is reported lacking. The
        // callback is posted through Scheduler.runInBackground.
        if (heldPermissions.isEmpty()) {
            Scheduler.runInBackground(new Runnable() {
                @Override
                public void run() {
                    callback.onSomeDenied(lackingPermissions, heldPermissions);
                }
            });
        } else if (!PermissionFilter.needsChainCheck(permissions)) {
            //逐个复查已通过的权限
            Scheduler.runInBackground(new Runnable() {
                @Override
                public void run() {
                    List<String> noNeedRequest = new ArrayList<>();
                    for (String permission : heldPermissions) {
                        // Empty names drop out of both lists. Example: held [A, B] and lacking []
                        // where checkStrict fails B gives onSomeDenied([B], [A]).
                        if (TextUtils.isEmpty(permission)) continue;
                        if (!PermissionCompat.checkStrict(context, permission)) {
                            lackingPermissions.add(permission);
                        } else {
                            noNeedRequest.add(permission);
                        }
                    }
                    if (lackingPermissions.isEmpty()) {
                        callback.onAllGranted(noNeedRequest);
                    } else {
                        callback.onSomeDenied(lackingPermissions, noNeedRequest);
                    }
                }
            });
        } else {
            // When a chain check is needed, the held set is confirmed by a RequestChain instead,
            // and only its callback decides which held permissions count.
            new RequestChain(this)
                    .setPermissions(heldPermissions.toArray(new String[0]))
                    .setCallback(new RequestCallback() {
                        @Override
                        public void onAllGranted(List<String> confirmedPermissions) {
                            if (lackingPermissions.isEmpty()) {
                                callback.onAllGranted(confirmedPermissions);
                            } else {
                                callback.onSomeDenied(lackingPermissions, confirmedPermissions);
                            }
                        }

                        @Override
                        public void onSomeDenied(List<String> filterPermissions, List<String> noNeedRequest) {
                            // Permissions the chain rejects are appended to the originally lacking
                            // list.
                            lackingPermissions.addAll(filterPermissions);
                            callback.onSomeDenied(lackingPermissions, noNeedRequest);
                        }
                    }).start();
        }
    }

    /**
     * 厂商特殊权限处理
     *
     * @param callback 回调
     * @return true: 处理结束;
     * false: 厂商非特殊权限.
     */
    private boolean handleExtraPermissions(RequestCallback callback) {
        // Returns true on null input so that requestPermissions stops, without calling the
        // callback.
        if (context == null || permissions == null || callback == null) return true;

        boolean[] dialogAllow = ExtraPermissionChecker.checkExtraPermissions(context, permissions);
        // Null means no vendor source applies, and the standard flow continues.
        if (dialogAllow == null) return false;

        List<String> hasPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        // dialogAllow has one entry per permission in the same order, so index i maps back into
        // permissions.
        for (int i = 0; i < dialogAllow.length; i++) {
            if (dialogAllow[i]) {
                hasPermissions.add(permissions[i]);
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            callback.onAllGranted(hasPermissions);
        } else {
            callback.onSomeDenied(deniedPermissions, hasPermissions);
        }
        return true;
    }


    @Override
    public void handleRequestResult(int[] grantResults, RequestCallback callback) {
        if (context == null || permissions == null || callback == null) return;

        List<String> hasPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        String permission;
        for (int i = 0; i < permissions.length; i++) {
            permission = permissions[i];

            LogHelper.checkRuntimeStart(context, permission);
            // Whatever the platform answered, a permission that hasPermissions reports as missing
            // is denied.
            if (!PermissionCompat.hasPermissions(context, permission)) {
                LogHelper.checkRuntimeFailed(context, permission);
                deniedPermissions.add(permission);
                continue;
            }

            // If grantResults is null or doesn't match permissions one-to-one, a permission that
            // passed hasPermissions lands in neither list. It then cannot cause a denial, and it
            // is also absent from the granted list passed to onAllGranted.
            if (grantResults == null || permissions.length != grantResults.length) {
                continue;
            }
            // Only an explicit PERMISSION_DENIED (-1) counts as a platform denial. A 0, including
            // the tasks' default-filled slots, goes on to checkStrict.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                LogHelper.checkRuntimeFailed(context, permission);
                PermissionReporter.reportCheckPermissionResult(context);
                Logger.log("onPermissionResultFailed:" + permission);
                deniedPermissions.add(permission);
            } else if (PermissionCompat.checkStrict(context, permission)) {
                LogHelper.checkRuntimeSuccess(context, permission);
                hasPermissions.add(permission);
            } else {
                LogHelper.checkRuntimeFailed(context, permission);
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            callback.onAllGranted(hasPermissions);
        } else {
            callback.onSomeDenied(deniedPermissions, hasPermissions);
        }
    }

    /**
     * Returns true when any permission would show no rationale, and also for null permissions or
     * below API 23. It returns false only when every permission would show one.
     */
    public boolean isRationaleRequired() {
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        for (String permission : permissions) {
            if (!shouldShowRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowRationale(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context == null || permission == null) {
            return false;
        }
        // An Activity answers directly through the platform API.
        if (context instanceof Activity) {
            return ((Activity) context).shouldShowRequestPermissionRationale(permission);
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            // For other contexts the method is looked up reflectively on the PackageManager
            // instance. Any failure, including a null result that fails unboxing, falls back to
            // false.
            final Method method = packageManager.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (Boolean) method.invoke(packageManager, permission);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void startPermissionRequest(Activity activity, int requestCode) {
        PermissionPageLauncher.start(activity, requestCode);
    }
}
