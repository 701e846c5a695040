/*
 * Builds and shows one toast with the application context. It is meant to run on the main thread,
 * as ToastCompat arranges.
 */
package app.ads.util;

import android.os.Handler;
import android.widget.Toast;

import com.rj.app.AppContext;
import app.util.SdkVersion;

public final class ToastRunnable implements Runnable {
    public final String text;
    public final int duration;
    public final int gravity;

    public ToastRunnable(String text, int duration, int gravity) {
        this.text = text;
        this.duration = duration;
        this.gravity = gravity;
    }

    @Override
    public void run() {
        try {
            Toast toast = Toast.makeText(AppContext.context, text, duration);
            // A gravity of zero or below keeps the system default, and the offsets are always 0.
            if (gravity > 0) {
                toast.setGravity(gravity, 0, 0);
            }
            // On N up to O, the toast's internal handler is replaced with a ToastHandler before
            // show, so this step must sit between makeText and show.
            if (toast != null && SdkVersion.isAtLeastN && !SdkVersion.isAtLeastO) {
                try {
                    final Object tn = ToastCompat.tnField.get(toast);
                    final Handler handler = (Handler) ToastCompat.handlerField.get(tn);
                    ToastCompat.handlerField.set(tn, new ToastCompat.ToastHandler(handler));
                } catch (Throwable e) {
                    // ignore
                }
            }
            toast.show();
        } catch (Exception e) {
            // ignore
        }
    }
}
