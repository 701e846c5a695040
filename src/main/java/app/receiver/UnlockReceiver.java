/*
 * Handles screen-on, user-present and power-connected broadcasts by asking LockScreenAdManager to
 * check and show its lock screen. The first two are gated on LockTimeTracker's last burst time,
 * and the third on a stored preference flag.
 */
package app.receiver;

import app.util.AdUtils;
import ad.lock.LockScreenAdManager;
import app.jallalor.heartbeat.LockTimeTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.Nullable;

public final class UnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Each case value is matched against the action's hash, and the equals check confirms
            // the exact string, so an unrelated action with the same hash returns.
            switch (action.hashCode()) {
                case -1454123155:
                    if (!action.equals(Intent.ACTION_SCREEN_ON)) {
                        return;
                    }
                    break;
                case 823795052:
                    if (!action.equals(Intent.ACTION_USER_PRESENT)) {
                        return;
                    }
                    break;
                case 1019184907:
                    if (!action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                        return;
                    }
                    // Only a stored value of exactly 1 lets power-connected events through; a
                    // missing key yields -1 and returns.
                    Integer registerPowerConnected = AdUtils.getPreference("preferences_ad_lock", "key_ad_lock_register_power_connected", -1);
                    if (registerPowerConnected == null || registerPowerConnected.intValue() != 1) {
                        return;
                    }
                    // Power-connected events skip the burst-time check
                    LockScreenAdManager.INSTANCE.checkAndShowLock();
                    return;
                default:
                    return;
            }

            // Proceeds when no burst was recorded (0) or the last one is at most 8000 ms old; for
            // example, a burst 5000 ms ago passes and one 9000 ms ago returns.
            if (!(LockTimeTracker.lastBurstTime == 0L || System.currentTimeMillis() - LockTimeTracker.lastBurstTime <= 8000L)) {
                return;
            }

            LockScreenAdManager.INSTANCE.checkAndShowLock();
        }
    }
}
