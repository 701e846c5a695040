/*
 * Shows toasts from any thread by posting a ToastRunnable to the main executor. On Android N up
 * to, but not including, O, it looks up Toast's hidden TN object and its handler field by
 * reflection. ToastRunnable then wraps that handler in a ToastHandler that swallows exceptions
 * thrown while a message is dispatched.
 */
package app.ads.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.ads.util.task.ThreadPool2;
import com.rj.app.AppContext;
import app.util.SdkVersion;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ToastCompat {

	/**
	 * Both fields stay null outside that version range or when the lookup fails. ToastRunnable's
	 * inner catch then skips the wrapping.
	 */
	public static Field tnField;
	public static Field handlerField;
	// Looks up Toast's internal handler so it can be wrapped to swallow exceptions
	static {
		if (SdkVersion.isAtLeastN && !SdkVersion.isAtLeastO) {
			try {
				tnField = Toast.class.getDeclaredField("mTN");
				tnField.setAccessible(true);
				handlerField =  tnField.getType().getDeclaredField("mHandler");
				handlerField.setAccessible(true);
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	// Shows a short toast via the executor
	public static void showToast(String message) {
		if (AppContext.context == null || TextUtils.isEmpty(message)) {
			return;
		}
		// Gravity -1 keeps the default position, since ToastRunnable only applies values above
		// zero.
		ToastRunnable toastRunnable = new ToastRunnable(message, Toast.LENGTH_SHORT, -1);
		ThreadPool2.mainExecutor.execute(toastRunnable);
	}

	public static class ToastHandler extends Handler {
		/**
		 * Weak reference to the toast's original handler. handleMessage forwards to it, and drops
		 * messages once it has been collected.
		 */
		public WeakReference<Handler> handlerRef;

		public ToastHandler(Handler handler) {
			this.handlerRef = new WeakReference<>(handler);
		}
		@Override
		public void dispatchMessage(Message msg) {
			try {
				// Any error while handling the message is caught here instead of propagating on
				// the main thread.
				super.dispatchMessage(msg);
			} catch (Throwable t) {
				// ignore
			}
		}
		@Override
		public void handleMessage(Message msg) {
			Handler handler = handlerRef.get();
			if (handler != null) {
				handler.handleMessage(msg);
			}
		}
	}
}
