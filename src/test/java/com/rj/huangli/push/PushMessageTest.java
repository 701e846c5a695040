package com.rj.huangli.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification opens the page its link names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void tappedPushOpensItsTarget() {
        Application app = RuntimeEnvironment.getApplication();

        MobPushNotifyMessage message = new MobPushNotifyMessage();
        HashMap<String, String> extras = new HashMap<>();
        // The extra carries the app link; LinkOpenerTest maps the same link to
        // HuangLiTimeDetailActivity.
        extras.put("mobpush_link_k", "com.rj.calendar://shichen/android");
        message.setExtrasMap(extras);
        MobPush.deliverNotifyOpened(app, message);
        // idleFor advances the looper clock by 300 ms, so posts delayed within that time run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("com.rj.huangli.activity.HuangLiTimeDetailActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
