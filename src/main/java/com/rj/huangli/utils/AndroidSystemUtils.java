/*
 * Wraps common Android system calls (clipboard, cursor closing, service and activity checks, the
 * soft keyboard, service starts and the app-details settings screen) so that each one absorbs null
 * input and thrown exceptions instead of crashing the caller. The methods are independent static
 * helpers with no shared state. The only cross-call is startService with a ComponentName, which
 * builds an explicit Intent and hands it to the Intent overload. Callers learn of a failure only
 * through a false return or, for void methods, not at all.
 */
package com.rj.huangli.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rj.huangli.app.CalendarApplication;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

// 安卓系统api辅助工具类
public class AndroidSystemUtils
{

    // 拷贝文本到剪切板
    public static void copyToClipboard(String text) {
        // Null or empty text is ignored, so the clipboard keeps its previous content.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Uses the application instance rather than a caller context, so no context argument
            // is needed; any failure here, including a missing service, is swallowed.
            ClipboardManager clipboard = (ClipboardManager) CalendarApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } catch (Throwable e) {
            return;
        }
    }

    public static void closeCursor(Cursor cursor) {
        // Lets callers close a cursor in a finally block without their own null check or
        // try/catch.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable t) {
            return;
        }
    }

    // 查询服务是否运行
    public static boolean isServiceRunning(Context context, String className)
    {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Integer.MAX_VALUE asks for every running service rather than a capped number.
                List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
                for (RunningServiceInfo ri : list) {
                    // Matches against the fully qualified class name, so a simple name such as
                    // "MyService" never matches.
                    if (className.equals(ri.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
        }
        // Reached both when no service matched and when any call threw, so false means "not found
        // or unknown".
        return false;
    }

    // 显示输入法
    public static void showSoftInput(Context context, View v)
    {
        if (context != null && v != null) {
            try {
                InputMethodManager ipm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags 0 requests a plain show, with neither the implicit nor the forced mode.
                ipm.showSoftInput(v, 0);
            } catch (Throwable t) {
            }
        }
    }

    public static void hideSoftInput(Context context, View v)
    {
        if (context != null && v != null) {
            try {
                InputMethodManager ipm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard for the window the view belongs to, so the view must be
                // attached; a detached view gives a null token.
                ipm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Throwable t) {
            }
        }
    }

    // 启动服务
    public static void startService(Context context, Intent intent)
    {
        if (context != null && intent != null) {
            try {
                context.startService(intent);
            } catch (Throwable t) {
            }
        }
    }

    // 启动服务
    public static void startService(Context context, ComponentName service)
    {
        if (context != null && service != null) {
            // Builds an explicit Intent from the component and reuses the Intent overload for its
            // null checks and exception handling.
            Intent intent = new Intent();
            intent.setComponent(service);
            startService(context, intent);
        }
    }

    public static void startForegroundOrService(Context context, ComponentName service) {
        if (context != null && service != null) {
            Intent intent = new Intent();
            intent.setComponent(service);
            try {
                // On API 26 (O) and later the service is started as a foreground service; below
                // that, startForegroundService does not exist, so the plain start is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                // Only Exception is caught here, unlike the Throwable catches elsewhere, so Errors
                // still propagate.
                return;
            }
        }
    }

    public static void startForegroundOrService(Context context, Intent intent) {
        if (context != null && intent != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    // 查询activity是否运行
    public static boolean isActivityRunning(Context context, Class<?> targetActivity)
    {
        if (context == null) {
            return false;
        }
        try {
            ComponentName cnTarget = null;
            boolean isRunning = false;

            // Resolving the class through the package manager turns it into the ComponentName the
            // task list reports; an unresolvable class leaves isRunning false.
            Intent hasIntent = new Intent(context, targetActivity);
            cnTarget = hasIntent.resolveActivity(context.getPackageManager());
            if (cnTarget != null) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Only the 10 most recent tasks are inspected, and each is matched by its base
                // activity, so a target sitting above another activity in a task is not detected.
                List<RunningTaskInfo> taskList = am.getRunningTasks(10);
                Iterator<RunningTaskInfo> it = taskList.iterator();
                while (it.hasNext()) {
                    RunningTaskInfo ti = it.next();
                    if (ti.baseActivity.equals(cnTarget)) {
                        isRunning = true;
                        break;
                    }
                }
            }
            return isRunning;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean openAppSettings(Context context)
    {
        try {
            Intent i = new Intent();
            // NEW_TASK is required when the context is not an Activity, such as the application
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The "package" scheme with this app's package name selects its own details page; a
            // null context throws here and is reported as false.
            i.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(i);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
