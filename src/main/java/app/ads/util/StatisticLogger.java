/*
 * Sends a named event to a statistics client found by reflection, and also writes it to logcat
 * when AppContext.debug is set. The client comes from a static getAppClient(Context) call and
 * receives onEvent(String). If the classes are absent or any reflective call fails, the event is
 * silently dropped.
 */
package app.ads.util;

import android.content.Context;
import android.util.Log;

import com.rj.app.AppContext;

import java.lang.reflect.Method;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class StatisticLogger {
    public static final StatisticLogger instance = new StatisticLogger();

    public final void logEvent(@Nullable String event) {
        // Nothing happens before AppContext.context is set, or for a null or blank event.
        if (AppContext.context != null && !(event == null || StringsKt.isBlank((CharSequence) event))) {
            try {
                Class<?> clientClz = Class.forName("com.pelvivia.WlbStatistic");
                Method getClientMethod = clientClz.getDeclaredMethod("getAppClient", Context.class);
                Object client = getClientMethod.invoke(null, AppContext.context);
                // 发送普通事件
                Class<?> statisticClz = Class.forName("com.pelvivia.IWlbClient");
                Method sendEventMethod = statisticClz.getDeclaredMethod("onEvent", String.class);
                sendEventMethod.invoke(client, event);
            } catch (Throwable t) {
                // ignore
            }
            // The debug log runs even when sending to the client failed.
            if (AppContext.debug) {
                Log.i("ADSDK_STATISTIC", event);
            }
        }
    }
}
