// Stand-in for the GDT (Tencent) SDK's SplashAD: there is no GDT fill here, fetchAndShowIn
// answers with onNoAD (5004, "no ad") and shows nothing.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int timeout) {
        this.listener = listener;
    }

    /**
     * Fails before returning; GDT fetches asynchronously.
     */
    public void fetchAndShowIn(ViewGroup container) {
        listener.onNoAD(new AdError(5004, "no ad"));
    }

    public String getECPMLevel() {
        return null;
    }

    public String getAdNetWorkName() {
        return null;
    }

    public Map<String, Object> getExt() {
        return null;
    }
}
