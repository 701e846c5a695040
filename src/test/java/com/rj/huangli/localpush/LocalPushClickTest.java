package com.rj.huangli.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.rj.huangli.http.entity.LocalPushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local push posts its notification; tapping it opens the page of its link. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushClickTest {

    @Test
    public void tappedLocalPushOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Its link must route to HuangLiTimeDetailActivity, as the last assertion checks.
        LocalPushConfig.LocalPushMsg msg = new LocalPushConfig.LocalPushMsg(6, "今日吉时", "点击查看", 2, "com.rj.calendar://shichen/android");
        assertTrue(new CustomPushHandler().showPush(msg, false));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the id the handler posts under; any other id gives null.
        Notification notification = shadowOf(manager).getNotification(202006);
        assertEquals("今日吉时", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent stands for the tap; idling lets the link's routing start the
        // screen.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.rj.huangli.activity.HuangLiTimeDetailActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
