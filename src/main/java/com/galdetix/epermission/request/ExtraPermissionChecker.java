/*
 * Reads permission state from vendor-specific sources on selected ROMs, chosen by ROM type and
 * device model. On one ROM, a static method of a vendor permission manager class is called through
 * reflection. On another, a vendor content provider holding this app's per-permission user
 * settings is queried. Each path returns one boolean per input permission, in input order. Null is
 * returned when no vendor source applies or the lookup fails, which tells callers to fall back to
 * the standard checks.
 */
package com.galdetix.epermission.request;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galdetix.epermission.util.RomUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 厂商特殊权限查看类
 */
public class ExtraPermissionChecker {

    /**
     * 查看厂商特殊权限
     *
     * @return null: 在该ROM上及筛选结果不适用, 需要后续操作;
     * {true, false}:     在该ROM上适用并返回对应结果.
     */
    public static boolean[] checkExtraPermissions(Context context, String... permissions) {
        // An empty Build.MODEL skips both vendor paths and yields null.
        if (!TextUtils.isEmpty(Build.MODEL)) {
            if (RomUtils.isVivo() && isVivoModel(Build.MODEL)) {
                return checkVivoPermissions(permissions);
            } else if (RomUtils.isLenovo() && isLenovoModel(Build.MODEL)) {
                return checkLenovoPermissions(context, permissions);
            }
        }
        return null;
    }

    private static boolean isVivoModel(String model) {
        return !TextUtils.isEmpty(model) && (model.toLowerCase().contains("") || model.toLowerCase().contains("") || model.toLowerCase().contains("") || model.toLowerCase().contains(""));
    }

    private static boolean isLenovoModel(String model) {
        return !TextUtils.isEmpty(model) && model.toLowerCase().contains("");
    }

    /**
     * @return null： 异常错误
     * {true, false}:     结果标识
     */
    private static boolean[] checkVivoPermissions(String... permissions) {
        try {
            Class cls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = cls.getDeclaredMethod("checkCallingVivoPermission", String.class);
            method.setAccessible(true);

            // Results keep the input order. An empty permission name counts as granted without
            // calling the vendor method.
            boolean[] permissionGranted = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.isEmpty(permissions[i])) {
                    permissionGranted[i] = true;
                } else {
                    // A missing class or method, a null return that fails unboxing, or any
                    // invocation error lands in the catch. The whole result then becomes null,
                    // never a partial array.
                    permissionGranted[i] = (boolean) method.invoke(null, permissions[i]);
                }
            }
            return permissionGranted;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return null： 异常错误
     * {true, false}:     结果标识
     */
    private static boolean[] checkLenovoPermissions(Context context, String... permissions) {
        // Null inputs give null, so callers use the standard checks.
        if (context == null || permissions == null) return null;

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return null;

        Map<String, Boolean> userSettings = new HashMap<>();
        Cursor cursor = null;
        try {
            // Rows are filtered to this app's package name.
            cursor = resolver.query(Uri.parse("content://com.lenovo.lsf.bwprovider/app_permissions_user_settings"), null, "package=?", new String[]{context.getPackageName()}, null);
            if (cursor == null) return null;

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws if the provider lacks a column, and the catch
                    // then returns null. A status of 1 means granted and any other value means
                    // denied. A repeated permission row overwrites the earlier one.
                    String permission = cursor.getString(cursor.getColumnIndexOrThrow("permission"));
                    boolean granted = cursor.getInt(cursor.getColumnIndexOrThrow("permission_status")) == 1;
                    userSettings.put(permission, granted);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally also covers the early returns inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        boolean[] permissionGranted = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (TextUtils.isEmpty(permission)) {
                permissionGranted[i] = true;
                continue;
            }
            // A permission with no stored user setting defaults to granted. Example: settings {A:
            // false} with request [A, B] gives [false, true].
            boolean granted = true;
            if (userSettings.containsKey(permission)) {
                granted = userSettings.get(permission);
            }
            permissionGranted[i] = granted;
        }
        return permissionGranted;
    }
}
