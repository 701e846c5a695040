/*
 * Starts the SDK once per process and hands out the shared client. init runs on the calling
 * thread: it checks the process, posts the Application to a handler on the worker looper, which
 * calls SdkAppState.initialize and records success, and registers the environment switch.
 * getAppClient fetches the main client from WlbClientManager on first use and caches it.
 */
package com.pelvivia;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdetix.env.EnvSwitcher;
import com.pelvivia.annotations.Nullable;
import com.pelvivia.internal.SdkAppState;
import com.pelvivia.internal.WorkerHandler;
import com.pelvivia.internal.client.ClientBuilder;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;

/**
 * @description: 对外暴露的接口
 */


public final class WlbStatistic {
    public static final String SWITCH_PROJECT_NAME = "switch_wlb_project_name";

    public static final String TAG = "WlbStatistic";

    private static final int MSG_ASYNC_INIT = 1;

    /**
     * Set only by the worker handler after initialize returns normally, so init calls made before
     * that still post messages; the handler's own check turns the extra ones into no-ops.
     */
    private static boolean sInitSuccess;

    private static IWlbClient sAppClient;

    private static Handler sHandler = new Handler(WorkerHandler.getWorkerLooper(), new Handler
            .Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages without an Application in obj are ignored.
            if (msg != null && (msg.obj instanceof Application)) {
                Application application = (Application) msg.obj;
                if (msg.what == MSG_ASYNC_INIT && !sInitSuccess) {
                    try {
                        WlbLogger.t(TAG).d("initialize");
                        SdkAppState.initialize(application);
                        sInitSuccess = true;
                    } catch (Exception e) {
                        WlbLogger.t(TAG).e(e, "initialize error");
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 初始化WLB数据上报SDK
     */
    public synchronized static void init(Application app) {
        if (sInitSuccess) {
            WlbLogger.t(TAG).w("has init success once");
            return;
        }
        final boolean debugEnable = WlbLogger.isDebugEnable();
        long startTime = 0;
        if (debugEnable) {
            //统计初始化耗时
            startTime = System.currentTimeMillis();
        }
        if (app != null && app.getApplicationContext() != null) {
            boolean onMainProcess = WlbUtilities.isOnMainProcess(app);
            boolean multiProcEnable = WlbConfigure.istMultiProcessEnable();
            // A secondary process initializes only if multi-process support was enabled in
            // WlbConfigure before this call.
            if (onMainProcess || multiProcEnable) {
                Message msg = Message.obtain();
                msg.what = MSG_ASYNC_INIT;
                msg.obj = app;
                sHandler.sendMessage(msg);
                if (debugEnable) {
                    WlbLogger.t(TAG).i("---  init success  ---");
                    // The time logged covers only posting the message, not the initialization
                    // itself, which runs later on the worker thread.
                    WlbLogger.t(TAG).i("init spend: %d ms", (System
                            .currentTimeMillis() - startTime));
                }
                //注册切换开关
                EnvSwitcher.init(app);
                // Runs on every init call that passes the process check, even while an earlier one
                // is still pending on the worker.
                EnvSwitcher.register("武林榜", SWITCH_PROJECT_NAME);

            } else {
                WlbLogger.t(TAG).e("multiprocess is disable");
            }
        } else {
            WlbLogger.t(TAG).e("init fail, app can not be null");
        }
    }

    public static ClientBuilder newClientBuilder(Context ctx) {
        return new ClientBuilder(ctx);
    }

    @Nullable
    public static IWlbClient getAppClient(Context ctx) {
        if (ctx == null) {
            WlbLogger.t(TAG).e("context 不能为空");
            return null;
        }
        // A null from getMainClient is not cached, so the next call asks WlbClientManager again.
        if (sAppClient != null) {
            return sAppClient;
        }
        sAppClient = WlbClientManager.getMainClient(ctx);
        return sAppClient;
    }
}
