/*
 * Relays JPush receiver events to the single PushCallback held by PushManager, converting each
 * JPush object into the library's own model before handing it on. Message arrival, notification
 * arrival and notification dismissal are also reported as named statistics events, while a
 * notification open does not reach the callback from here; it is packed into a Bundle and handed
 * to MPushActivity. Every forwarding method reads the callback afresh and does nothing when none
 * is set. Registration also triggers a PushStatistic submission once a Wlb uid is stored.
 */
package com.galdetix.pushlibrary.receiver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.galdetix.pushlibrary.model.CmdMessageConverter;
import com.galdetix.pushlibrary.model.CustomMessageConverter;
import com.galdetix.pushlibrary.model.PushNotificationInfo;
import com.galdetix.pushlibrary.model.TagAliasConverter;
import com.galdetix.pushlibrary.callback.PushCallback;
import com.galdetix.pushlibrary.core.PushManager;
import com.galdetix.pushlibrary.core.PushStatistic;
import com.galdetix.pushlibrary.statistics.StatisticsReporter;
import com.galdetix.pushlibrary.log.PushLog;
import com.galdetix.pushlibrary.ui.MPushActivity;
import com.pelvivia.WlbInfoUtils;

public class JGPushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Statistics use the context stored in PushManager, not the context the receiver was
        // given, so they depend on PushManager already holding one.
        StatisticsReporter.report(PushManager.getInstance().getContext(),
                "push_sdk_message_receive");
        if (customMessage != null) {
            // The null check guards only the log line; a null message is still passed to the
            // converter below.
            PushLog.log("onMessage:" + customMessage.toString());
        }
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onMessage(context, CustomMessageConverter.convert(customMessage));
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        if (notificationMessage != null) {
            PushLog.log("onNotifyMessageOpened:" + notificationMessage.toString());
        }
        // MPushActivity reads this object back from the Bundle under the same
        // "m_push_activity_message" key and calls onNotifyOpened there, so the key must match on
        // both sides.
        Bundle bundle = new Bundle();
        bundle.putSerializable("m_push_activity_message",
                PushNotificationInfo.convert(notificationMessage));
        // The open statistic is reported by MPushActivity.onCreate rather than here.
        MPushActivity.startPushActivity(context, bundle);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        StatisticsReporter.report(PushManager.getInstance().getContext(),
                "push_sdk_notify_message_arrive");
        if (notificationMessage != null) {
            PushLog.log("onNotifyMessageArrived:" + notificationMessage.toString());
        }
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onNotifyArrived(context, PushNotificationInfo.convert(notificationMessage));
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        StatisticsReporter.report(PushManager.getInstance().getContext(),
                "push_sdk_notify_message_dismiss");
        if (notificationMessage != null) {
            PushLog.log("onNotifyMessageDismiss:" + notificationMessage.toString());
        }
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onNotifyDismiss(context, PushNotificationInfo.convert(notificationMessage));
        }
    }

    @Override
    public void onRegister(Context context, String s) {
        PushLog.log("onRegister  registrationId:" + s);
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onRegister(context, s);
        }
        if (null != context) {
            // Submission needs both a non-null context and a non-empty uid; with "" as the
            // default, a missing uid skips the submit.
            if (!TextUtils.isEmpty(WlbInfoUtils.getWlbUid(context, ""))) {
                PushLog.log("JGPushMessageReceiver onRegister PushStatisticSubmit submit");
                // submit(false) is called with the same argument as in MNetChangeReceiver, which
                // retries it when the network comes back.
                PushStatistic.getInstance().submit(false);
            }
        }
    }

    @Override
    public void onConnected(Context context, boolean b) {
        PushLog.log("onConnected  isConnected:" + b);
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onConnected(context, b);
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        if (cmdMessage != null) {
            PushLog.log("onCommandResult:" + cmdMessage.toString());
        }
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onCommandResult(context, CmdMessageConverter.convert(cmdMessage));
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The three tag and alias result handlers run the JPush base implementation before
        // forwarding; the other overrides here do not call super.
        super.onTagOperatorResult(context, jPushMessage);
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onTagOperatorResult(context, TagAliasConverter.convert(jPushMessage));
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onCheckTagOperatorResult(context, TagAliasConverter.convert(jPushMessage));
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        PushCallback pushCallback = PushManager.getInstance().getCallback();
        if (pushCallback != null) {
            pushCallback.onAliasOperatorResult(context, TagAliasConverter.convert(jPushMessage));
        }
    }
}
