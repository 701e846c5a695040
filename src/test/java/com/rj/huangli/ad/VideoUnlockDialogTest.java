package com.rj.huangli.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import ad.init.AdSdkStartTest;
import app.ad.strategy.listener.RewardVideoAd;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.rj.huangli.R;
import com.rj.huangli.app.TestCalendarApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The unlock dialog asks for the reward video of position 1401; with no fill from
 * any source the retry dialog shows and nothing unlocks; only when this test makes the GDT
 * stand-in fill and reward does the retried video, watched to its end, unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUnlockDialogTest {

    @After
    public void reset() {
        // These are static and outlive the test. Resetting them gives the next test no fill and no
        // current video.
        RewardVideoAD.fillAndReward = false;
        RewardVideoAd.RewardVideoManager.INSTANCE.reset();
    }

    @Test
    public void noFillShowsTheRetryDialogAndOnlyARewardUnlocks() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> unlocked = new ArrayList<>();
        VideoUnlockDialog.INSTANCE.showUnlockDialog(activity, AdIds.AD_POS_1401, () -> unlocked.add("unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the unlock dialog starts the first request for the video, which gets no fill.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();

        AdSdkStartTest.waitFor(() -> retryButton() != null);
        assertTrue(unlocked.isEmpty());

        // Set only after the first request failed, so only the retry is filled and rewarded.
        RewardVideoAD.fillAndReward = true;
        retryButton().performClick();
        // A current video that can no longer be retried is the filled one. It has not ended, so
        // nothing unlocks yet.
        AdSdkStartTest.waitFor(() -> RewardVideoAd.RewardVideoManager.INSTANCE.getCurrent() != null
                && RewardVideoAd.RewardVideoManager.INSTANCE.getCurrent().getCanRetry() == false);
        assertTrue(unlocked.isEmpty());
        // the video plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("[unlock]", unlocked.toString());
    }

    /** The confirm button of the reward video's retry dialog, while it shows. */
    private static View retryButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog shows. The id comes from the ad SDK's R, not the app's.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(com.rj.adsdk.R.id.rjad_tv_confirm) : null;
    }
}
