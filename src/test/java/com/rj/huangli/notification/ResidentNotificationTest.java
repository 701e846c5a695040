package com.rj.huangli.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rj.huangli.R;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.http.entity.weather.WeatherDetailEntity;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resident notification: lunar date, yi/ji and the city's weather of today; a tap opens the app. */
@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {

    /**
     * The notification is posted off the test's thread. This polls up to 100 times 30 ms apart,
     * about 3 s, idling the main looper each round. It returns quietly on timeout and leaves the
     * caller's assertNotNull to report it.
     */
    static void await(Application app, int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(id) == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDayAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonCity city = new CommonCity();
        city.setCityId("101010100");
        city.setCityZh("北京");
        UserCityPrefs.saveUserCity(app, city);
        // Seconds since the epoch, the unit of the cached entry's time, so the entry falls on
        // today.
        long noon = Calendar.getInstance().getTimeInMillis() / 1000;
        // The entry goes under the city's weather key, where the notification looks for today's
        // weather.
        CacheHelper.INSTANCE.put(city.getWeatherKey(), new Gson().fromJson("{cityId:'101010100',weather:[{time:'" + noon
                + "',dayWea:'晴',nightWea:'晴',dayTemp:'8',nightTemp:'-3',dayImg:'0'}]}", WeatherDetailEntity.WeatherInfo.class));

        NotificationHelper.refreshNotification(app);
        await(app, NotificationHelper.RESIDENT_NOTIFICATION_ID);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationHelper.RESIDENT_NOTIFICATION_ID);
        assertNotNull(notification);
        // contentView is a RemoteViews; applying it inflates real views whose text can be read.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(LunarFormatter.formatLunarDate(LunarCalendar.fromCalendar(Calendar.getInstance())),
                text(views, R.id.resident_notification_lunar_time));
        assertFalse(text(views, R.id.resident_notification_yi_view).isEmpty());
        assertFalse(text(views, R.id.resident_notification_ji_view).isEmpty());
        String weather = text(views, R.id.resident_notification_weather_detail);
        // The text starts with the city's name and holds the day temperature 8.
        assertTrue(weather, weather.startsWith("北京") && weather.contains("8"));

        notification.contentIntent.send();
        // Idling lets the activity start from the pending intent be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.rj.huangli.home.HomeActivity", started.getComponent().getClassName());
    }
}
