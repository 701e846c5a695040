/*
 * Shows short toasts on the UI thread from any thread, with text or a string resource. On SDK
 * levels from N up to but not including O, each toast's internal handler is swapped for a wrapper
 * that catches exceptions thrown while its messages are dispatched and records a "toast_bad_token"
 * event. The static block resolves the private mTN and mHandler fields once by reflection, and
 * hookHandler uses them on each toast before show. Empty text or a missing context is dropped
 * silently, except that show falls back to the network-error message.
 */
package com.app.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.rj.app.AppContext;
import com.app.http.R;
import com.rj.util.analytics.EventTracker;
import com.rj.util.thread.ThreadUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ToastUtils {
    private static final int NO_GRAVITY = -1;

    private static Field toastTnField;
    private static Field toastHandlerField;

    static {
        // Reflection is attempted only on levels that use the hook. If the lookup fails, the
        // fields stay null, hookHandler's access throws inside its try, and toasts show without
        // the wrapper.
        if (needsHandlerHook()) {
            try {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            showShort(text);
        } else {
            showNetworkError();
        }
    }

    public static void showNetworkError() {
        showResource(R.string.network_error);
    }

    public static void showResource(int resId) {
        String text;
        try {
            text = AppContext.getContext().getString(resId);
        } catch (Throwable e) {
            // 若是资源 id 错误有可能会抛出异常，捕获后不再执行
            return;
        }

        showShort(text);
    }

    public static void showShort(final String text) {
        showInternal(text, Toast.LENGTH_SHORT, NO_GRAVITY);
    }

    public static void showCenter(final String text) {
        showInternal(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void showInternal(final String text, final int duration, final int gravity) {
        // These checks run on the caller's thread before posting, so nothing is queued without
        // text or a context.
        if (TextUtils.isEmpty(text) || AppContext.getContext() == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(AppContext.getContext(), text, duration);
                    // NO_GRAVITY (-1) fails this test and keeps the system's default position,
                    // while Gravity.CENTER is positive and is applied.
                    if (gravity > 0) {
                        toast.setGravity(gravity, 0, 0);
                    }
                    // The swap happens before show(), so messages the toast's TN posts after
                    // showing reach the wrapper.
                    ToastUtils.hookHandler(toast);
                    toast.show();
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    public static void hookHandler(Toast toast) {
        if (toast == null || !needsHandlerHook()) {
            return;
        }

        try {
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) toastHandlerField.get(tn);
            toastHandlerField.set(tn, new SafeToastHandler(preHandler));
        } catch (Throwable e) {
            // 设置失败不处理
        }
    }

    private static boolean needsHandlerHook() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    // 包装 Toast 内部的 Handler，拦截分发消息时抛出的异常
    private static class SafeToastHandler extends Handler {
        private WeakReference<Handler> target;

        SafeToastHandler(Handler target) {
            // super() binds the wrapper to the current thread's Looper; when called from
            // showInternal, that is the UI thread.
            super();
            this.target = new WeakReference<>(target);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage ends in handleMessage below, so exceptions from the
                // original handler are caught here and only counted as an event.
                super.dispatchMessage(msg);
            } catch (Throwable e) {
                EventTracker.onEvent("toast_bad_token");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The original handler is held weakly; if it has been collected, the message is
            // dropped.
            Handler handler = target.get();
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }
}
