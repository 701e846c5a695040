/*
 * Runs the same whole-second countdown as the timeout timer, but for SplashAd. When it finishes,
 * it reports the close and cancels and clears the ad's stored timer.
 */
package app.ad.splash;

import android.os.CountDownTimer;

public final class SkipCountdownTimer extends CountDownTimer {

    public final SplashAd ad;

    public SkipCountdownTimer(SplashAd ad, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.ad = ad;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (millisUntilFinished <= 0)
            return;

        // Ticks shorter than a second repeat a value: at a 500 ms interval, 3800 and 3300 ms both
        // round up to 4 and both report 4.
        Integer countdown = (int) Math.ceil(millisUntilFinished / 1000.0);
        if (countdown > this.ad.countdownSeconds)
            countdown = null;

        if (countdown != null) {
            this.ad.countdownSeconds = countdown;
            this.ad.reportCountdown(countdown);
        }
    }

    @Override
    public void onFinish() {
        // Reports the close first, then cancels and clears the timer the ad holds, which may be
        // this one.
        this.ad.notifyDismissed();

        CountDownTimer countDownTimer = this.ad.countDownTimer;
        if (countDownTimer != null)
            countDownTimer.cancel();

        // The field is cleared even when it held no timer, so after finishing the ad never keeps a
        // timer reference.
        this.ad.countDownTimer = null;
    }
}
