/*
 * Stand-in for MobPush (com.mob.pushsdk, not served by Maven Central): the facade calls the app
 * makes. Receivers added here get the messages handed to deliverNotifyMessage/deliverNotifyOpened.
 */
package com.mob.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {

    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void restartPush() {
    }

    /**
     * Answers at once with null, where MobPush hands over the device's registration id.
     */
    public static void getRegistrationId(MobPushCallback<String> callback) {
        if (callback != null) {
            callback.onCallback(null);
        }
    }

    public static void addTags(String[] tags) {
    }

    public static void deleteTags(String[] tags) {
    }

    public static void notificationClickAck(Intent intent) {
    }

    /** A notification message arrives: each added receiver is told. */
    public static void deliverNotifyMessage(Context context, MobPushNotifyMessage message) {
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }

    /** The user taps a delivered notification: each added receiver is told. */
    public static void deliverNotifyOpened(Context context, MobPushNotifyMessage message) {
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageOpenedReceive(context, message);
        }
    }
}
