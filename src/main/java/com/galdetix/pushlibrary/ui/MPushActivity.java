/*
 * Forwards an opened notification to the app's PushCallback and then closes at once, without
 * showing any UI. The activity is started either by startPushActivity, carrying a ready
 * PushNotificationInfo in a Bundle, or by an intent that carries the notification as a JSON
 * string, which onCreate parses into a PushNotificationInfo itself. In both cases the open is
 * reported as a statistic and the activity finishes.
 */
package com.galdetix.pushlibrary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdetix.pushlibrary.model.PushNotificationInfo;
import com.galdetix.pushlibrary.core.PushManager;
import com.galdetix.pushlibrary.statistics.StatisticsReporter;
import com.galdetix.pushlibrary.log.PushLog;

import java.io.Serializable;

import org.json.JSONObject;

public class MPushActivity extends Activity {
    public static void startPushActivity(Context context, Bundle bundle) {
        // A null context makes this a silent no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MPushActivity.class);
        // The flag lets the activity be started from a non-activity context such as the push
        // receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtra("m_push_activity_bundle", bundle);
        }
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsReporter.report(PushManager.getInstance().getContext(),
                "push_sdk_notify_message_open");
        PushLog.log("MPushActivity onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            PushNotificationInfo pushActivityMessage = null;
            Bundle bundle = intent.getBundleExtra("m_push_activity_bundle");
            if (bundle != null) {
                Serializable serializable = bundle.getSerializable("m_push_activity_message");
                // The instanceof test also rejects a missing entry, leaving pushActivityMessage
                // null.
                if (serializable instanceof PushNotificationInfo) {
                    pushActivityMessage = (PushNotificationInfo) serializable;
                }
            }else {
                String messageExtra = "";
                Uri data = intent.getData();
                if (data != null) {
                    messageExtra = data.toString();
                }
                // Any extras override the data URI, and getString returns null when
                // "JMessageExtra" is absent; for example, an intent with a data URI and extras
                // without that key ends with a null messageExtra and no notification info.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    messageExtra = extras.getString("JMessageExtra");
                }
                // A null or empty string leaves pushActivityMessage null, so the callback is
                // skipped.
                if (!TextUtils.isEmpty(messageExtra)) {
                    pushActivityMessage = new PushNotificationInfo();
                    try {
                        // Each field is copied only when its key is present; if parsing throws,
                        // the partly filled object is kept and still delivered to the callback.
                        JSONObject jObject = new JSONObject(messageExtra);
                        if (jObject.has("msg_id")) {
                            pushActivityMessage.msgId = jObject.optString("msg_id");
                        }
                        if (jObject.has("n_content")) {
                            pushActivityMessage.notificationContent = jObject.optString("n_content");
                        }
                        if (jObject.has("n_extras")) {
                            pushActivityMessage.notificationExtras = jObject.optString("n_extras");
                        }
                        if (jObject.has("n_title")) {
                            pushActivityMessage.notificationTitle = jObject.optString("n_title");
                        }
                        if (jObject.has("rom_type")) {
                            pushActivityMessage.platform = jObject.optInt("rom_type");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The callback is read again from PushManager on each call rather than kept in a
            // local.
            if (PushManager.getInstance().getCallback() != null && pushActivityMessage != null) {
                PushManager.getInstance().getCallback().onNotifyOpened(this, pushActivityMessage);
            }
        }

        // finish runs on every path, including a null intent.
        finish();
    }
}
