package com.pelvivia.internal.client;

import android.content.Context;

import com.pelvivia.internal.client.ability.IClientImpl;

/**
 * Holds the app's main client: the one of the project named in the manifest (WLB_PROJECT_NAME).
 */
public class WlbClientManager {
    private static volatile IClientImpl sMainClient;

    /**
     * Built once, on the first call that has a context. A null context before then gives null.
     * Only the application context is kept.
     */
    public static IClientImpl getMainClient(Context context) {
        if (sMainClient == null && context != null) {
            synchronized (WlbClientManager.class) {
                if (sMainClient == null) {
                    sMainClient = new WlbClient(context.getApplicationContext());
                }
            }
        }
        return sMainClient;
    }
}
