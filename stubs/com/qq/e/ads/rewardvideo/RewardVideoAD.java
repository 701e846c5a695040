// Stand-in for the GDT (Tencent) SDK's RewardVideoAD. By default it has no fill (onError 5004) and
// grants no reward; only a test that sets fillAndReward gets a video that plays to its end (15 s
// on the main looper's clock) and rewards.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

public class RewardVideoAD {
    public static boolean fillAndReward = false;

    private final RewardVideoADListener listener;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, posId, listener);
    }

    /**
     * onADLoad and onVideoCached come before loadAD returns, unlike GDT, which loads
     * asynchronously.
     */
    public void loadAD() {
        if (!fillAndReward) {
            listener.onError(new AdError(5004, "no ad"));
            return;
        }
        listener.onADLoad();
        listener.onVideoCached();
    }

    public boolean hasShown() { return shown; }

    public long getExpireTimestamp() { return SystemClock.elapsedRealtime() + 30 * 60 * 1000L; }

    public void showAD() {
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward(Collections.emptyMap());
            listener.onADClose();
        }, 15_000L);
    }

    public int getECPM() { return 0; }

    public String getECPMLevel() { return null; }

    public Map<String, Object> getExts() { return Collections.emptyMap(); }

    public String getAdNetWorkName() { return null; }
}
