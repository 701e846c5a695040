// Stand-in for the Baidu Mobads SDK's RewardVideoAd: there is no Baidu fill here, load and show
// answer with onAdFailed and no reward is ever granted.
package com.baidu.mobads.rewardvideo;

import android.content.Context;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdFailed(String reason);

        void onAdShow();

        void onAdClick();

        void onVideoDownloadSuccess();

        void playCompletion();

        void onAdClose(float playScale);

        void onVideoDownloadFailed();
    }

    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardVideoAd(Context context, String adId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this(context, adId, listener);
    }

    public void load() {
        listener.onAdFailed("no ad");
    }

    public void show() {
        listener.onAdFailed("no ad");
    }
}
