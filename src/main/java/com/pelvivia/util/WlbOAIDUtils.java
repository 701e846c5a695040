/*
 * Gets the device OAID through initOaid and keeps it in a static field and a global preference. A
 * cached preference value skips the SDK entirely. Otherwise the MdidSdkHelper SDK is started, and
 * any one of these outcomes is reported: its asynchronous OnSupport callback, a failure code
 * returned at once, a thrown error, or a Handler timeout. The listener's guard delivers only the
 * first outcome to the caller. hasInited records that some outcome has arrived, whether success or
 * failure.
 */
package com.pelvivia.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.internal.reporter.SelfReporter;

import java.math.BigDecimal;

/**
 * OAID 获取及缓存
 */
public class WlbOAIDUtils {
    private final static String TAG = "OAIDUtils";
    
    /** 系统 oaid缓存key */
    private final static String KEY_SYSTEM_OAID = "system_oaid";

    /** 缓存的oaid */
    private static String sOaid;
    /** oaid是否初始化完成，不管成功还是失败 */
    private static volatile boolean hasInited = false;


    /**
     * 获取已经初始化的oaid
     * @return
     */
    public static String getOaid() {
        // Null until initOaid finds a cached id or obtains a new one, and it stays null after
        // failures.
        return sOaid;
    }

    /**
     * 从缓存中获取oaid
     * @param context
     * @return
     */
    private static String getOaidFromUserCache(Context context) {
        // Null when no id has ever been saved.
        return SdkUsages.getGlobalPref(context).getString(KEY_SYSTEM_OAID, null);
    }

    /**
     * 判断oaid是否已经完成初始化
     * @return
     */
    public static boolean hasInited(){
        return hasInited;
    }

    public abstract static class OAIDInitListener {
        /**
         * The guard is per listener instance, so a listener reused across initOaid calls is told
         * only about its first outcome.
         */
        boolean hasCalled = false;
        /**
         * 是否初始化成功
         * @param success
         * @param oaid 初始化成功可用，为null不可用
         */
        public abstract void onOaidInited(boolean success, String oaid);

        /**
         * Later outcomes, such as an OnSupport that arrives after the timeout, are logged and
         * dropped.
         */
        void onResult(boolean success, String oaid) {
            if (hasCalled) {
                WlbLogger.t(TAG).d("OAIDInitListener\uff0c\u56de\u8c03\u5df2\u7ecf\u8c03\u7528\u8fc7\u4e86");
                return;
            }
            hasCalled = true;
            onOaidInited(success, oaid);
        }
    }

    /**
     * 初始化oaid信息，初始化成功会持久缓存
     * @param context 上下文
     * @param callback oaid初始化回调
     * @param timeOut oaid初始化中，最大耗时（秒），超时未能获取到oaid算作初始化失败
     */
    public static void initOaid(final Context context, final OAIDInitListener callback, int timeOut) {
        // When this returns early, the callback is never invoked and hasInited is left unchanged.
        if (context == null || callback == null || timeOut <= 0) {
            return;
        }
        
        // 是否在缓存中
        String oaid = getOaidFromUserCache(context);
        // A non-empty cached id is reported synchronously, and the SDK is never started.
        if (!TextUtils.isEmpty(oaid)) {
            sOaid = oaid;
            hasInited = true;
            callback.onResult(true, sOaid);
            return;
        }

        try {
            final long startTime = System.currentTimeMillis();
            JLibrary.InitEntry(context);
            int code = MdidSdkHelper.InitSdk(context, WlbConfigure.isDebugEnable(), new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                    // Set before the id is read, so the timeout task treats this callback as the
                    // outcome even if reading then fails.
                    hasInited = true;

                    // Whole tenths of a second: the elapsed milliseconds are divided by 100 with
                    // integer division, then by 10. For example, 2345 ms gives 23 and then "2.3".
                    // The result is also embedded in the reported event name.
                    String useSec = BigDecimal.valueOf((System.currentTimeMillis()-startTime)/100).divide(new BigDecimal(10)).toString();
                    WlbLogger.t(TAG).d("OAID\u521b\u5efa\u8017\u65f6\uff1a%s s", useSec);
                    SelfReporter.reportEvent(context, "oaid_init_cost_" + useSec);

                    try {
                        if (!(isSupported && idSupplier != null && idSupplier.isSupported())) {
                            WlbLogger.t(TAG).d("\u8be5\u673a\u578b\u4e0d\u652f\u6301OAID");
                        } else {
                            SelfReporter.reportEvent(context, "oaid_device_support_" + Build.BRAND + Build.MODEL);
                            String oaid = idSupplier.getOAID();
                            // The SDK is shut down right after the read, before the value is
                            // checked.
                            idSupplier.shutDown();
                            if (TextUtils.isEmpty(oaid)) {
                                WlbLogger.t(TAG).d("\u8fd4\u56deOAID\u4e3a\u7a7a");
                                SelfReporter.reportEvent(context, "oaid_create_empty");
                            } else {
                                WlbLogger.t(TAG).d("OAID \u521b\u5efa\u6210\u529f:%s", oaid);
                                // The id is saved before the callback, so getOaid already returns
                                // it inside onOaidInited.
                                saveOaid(context, oaid);
                                callback.onResult(true, oaid);
                                SelfReporter.reportEvent(context, "oaid_device_create_success_" + Build.BRAND + Build.MODEL);
                                // Returning here means the failure callback below runs only when
                                // the device is unsupported, the id is empty, or reading threw.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        WlbLogger.t(TAG).e("OAID \u8bfb\u53d6\u5f02\u5e38:%s", e.toString());
                        SelfReporter.reportEvent(context, "oaid_create_exception_" + e.getMessage());
                    }
                    callback.onResult(false, null);
                }
            });

            // SDK 初始化返回的失败码
            switch (code) {
                // These listed codes count as an immediate failure, reported synchronously. Any
                // other code waits for OnSupport or the timeout.
                case 1008611:
                case 1008612:
                case 1008613:
                case 1008615:
                    WlbLogger.t(TAG).d("SDK\u521d\u59cb\u5316\u8fd4\u56de\u5931\u8d25\u7801\uff1a%d", code);
                    hasInited = true;
                    callback.onResult(false, null);

                    SelfReporter.reportEvent(context, "oaid_init_error_" + code);
                    break;
                default:
                    break;
            }

            /** 超时未回调则按失败处理 */
            new Handler().postDelayed(new Runnable() {
                // new Handler() binds to the calling thread's Looper and throws on a thread that
                // has none, which sends the call into the failure branch below.
                @Override
                public void run() {
                    // Runs after timeOut seconds (3 gives 3000 ms). It reports failure only if
                    // nothing has set hasInited by then.
                    if (!hasInited) {
                        hasInited = true;
                        callback.onResult(false, null);

                        WlbLogger.t(TAG).d("OAID\u521b\u5efa\u8d85\u65f6");
                        SelfReporter.reportEvent(context, "oaid_create_time_out");
                    }
                }
            }, timeOut * 1000);
        } catch (Throwable e) {
            WlbLogger.t(TAG).e("OAID \u521d\u59cb\u5316\u5f02\u5e38%s", e.toString());
            // Catches any Throwable from starting the SDK or scheduling the timeout and reports it
            // as a failure.
            hasInited = true;
            callback.onResult(false, null);

            SelfReporter.reportEvent(context, "oaid_create_exception_" + e.getMessage());
        }
    }

    /**
     * Updates the in-memory value first, then persists it asynchronously with apply.
     */
    private static void saveOaid(Context context, String oaid) {
        sOaid = oaid;
        SdkUsages.getGlobalPref(context).putString(KEY_SYSTEM_OAID, oaid).apply();
    }
}
