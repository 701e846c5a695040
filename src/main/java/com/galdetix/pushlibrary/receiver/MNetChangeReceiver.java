/*
 * Resubmits push statistics through PushStatistic when a network change broadcast arrives and
 * NetworkState reports connectivity, skipping the first broadcast this receiver instance gets.
 */
package com.galdetix.pushlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdetix.pushlibrary.net.NetworkState;
import com.galdetix.pushlibrary.core.PushStatistic;
import com.galdetix.pushlibrary.log.PushLog;

public class MNetChangeReceiver extends BroadcastReceiver {

    // The first broadcast arrives on registration and is ignored
    private boolean initPending = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.log("MNetChangeReceiver onReceive");
        // The flag is per instance: only its first onReceive returns early, and every later one
        // checks the network.
        if (initPending) {
            initPending = false;
            PushLog.log("MNetChangeReceiver onReceive mIsInit return");
            return;
        }
        if (NetworkState.isNetworkAvailable()) {
            PushLog.log("MNetChangeReceiver onReceive PushStatisticSubmit submit");
            PushStatistic.getInstance().submit(false);
        }

    }
}
