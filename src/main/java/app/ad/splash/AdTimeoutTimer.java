/*
 * Counts down a splash ad's display time. It stores and reports each whole remaining second on the
 * ad, and calls onAdTimeOver when time runs out.
 */
package app.ad.splash;

import android.os.CountDownTimer;

/**
 * 广告显示超时的定时器。
 */
public final class AdTimeoutTimer extends CountDownTimer {

    public final TtSplashAd listener;

    public AdTimeoutTimer(TtSplashAd listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (millisUntilFinished <= 0)
            return;

        // Rounds up and skips values above the stored countdown: with countdownSeconds 5, 4300 ms
        // reports 5, 3900 ms reports 4, and 6200 ms (7) is dropped.
        Integer countdown = (int) Math.ceil(millisUntilFinished / 1000.0);
        if (countdown > this.listener.countdownSeconds)
            countdown = null;

        if (countdown != null) {
            this.listener.countdownSeconds = countdown;
            this.listener.reportCountdown(countdown);
        }
    }

    @Override
    public void onFinish() {
        listener.onAdTimeOver();
    }
}
