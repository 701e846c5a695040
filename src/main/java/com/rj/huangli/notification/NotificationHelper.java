/*
 * Manages the app's notifications. It registers one high-importance channel, posts and cancels
 * one-off notifications, reports whether notifications are allowed, and opens the matching system
 * settings screen. For the resident notification, refreshNotification gathers the lunar date, the
 * weather for the user's city, the hour's yi/ji texts and the fortune-guide flag on an io thread.
 * It packs these into a ResidentNotificationModel and hands it on the main thread to
 * dispatchResidentNotification. That method either starts ResidentService with the model or builds
 * and posts a ResidentNotificationBuilder directly, depending on DaemonStarter.enabled. System
 * services are always looked up through CalendarApplication.getInstance(), and failures thrown by
 * the notification manager are caught and dropped.
 */
package com.rj.huangli.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.app.util.ToastUtils;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.daemon.DaemonStarter;
import com.rj.huangli.data.CityShortNames;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.http.entity.weather.WeatherDetailEntity;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.notification.model.ResidentNotificationModel;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.BaseObserver;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.weather.WeatherCache;
import com.rj.util.analytics.EventTracker;
import com.rj.util.thread.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

/**
 * notification工具类
 */
public class NotificationHelper {
    /**
     * True on API 26 and later, where notification channels exist; every channel-specific call in
     * both classes is gated on it.
     */
    public static final boolean SUPPORTS_CHANNELS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final String DEFAULT_CHANNEL_ID ="";
    public static final String CHANNEL_NAME = "天天老黄历通知";

    /**
     * The three ids differ, so posting one kind replaces only its own earlier notification. The
     * resident id also serves as the request code for the resident notification's PendingIntents.
     */
    public static final int FORTUNE_NOTIFICATION_ID = 10002020;
    public static final int RESIDENT_NOTIFICATION_ID = 10012020;
    public static final int REMINDER_NOTIFICATION_ID = 10022020;

    /**
     * Safe to call repeatedly. Creating a channel whose id already exists keeps the user's chosen
     * importance and light settings and only updates the name.
     */
    public static void createChannel() {
        try {
            if (SUPPORTS_CHANNELS) {
                NotificationManager notificationManager = (NotificationManager) CalendarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null) {
                    return;
                }
                String id = DEFAULT_CHANNEL_ID;
                CharSequence name = CHANNEL_NAME;
                // The resident notification shares this high-importance channel and quiets itself
                // through its builder settings instead.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 常驻通知栏使用
     */
    public static void startResidentNotification(Context context) {
        // 先展示一次空壳
        ResidentNotificationModel model = new ResidentNotificationModel();
        // Posts a model made by the no-argument constructor, so the resident notification is on
        // screen before any data has been loaded.
        dispatchResidentNotification(context, model);

    }

    /**
     * 刷新常驻通知
     */
    @SuppressLint("CheckResult")
    public static void refreshNotification(final Context context) {
        // Stops before any background work when the app-level switch or the channel is turned off.
        if (null == context || !NotificationHelper.isNotificationEnabled()) {
            return;
        }
        // 发起刷新事件
        Single.create((SingleOnSubscribe<Object>) emitter -> {
            // The guide is shown only when fortune data exists for the saved user information and
            // isFortuneNotificationDue is true, meaning the guide has never been clicked or was
            // last clicked outside the current week.
            boolean shouldShowFortuneGuide = FortuneDataManager.getFortuneData(UserInformationPrefs.getUserInformation(context)) != null &&
                    ResidentNotificationBuilder.isFortuneNotificationDue(context);
            String dayLunar = LunarFormatter.formatLunarDate(LunarCalendar.fromCalendar(Calendar.getInstance()));
            CommonCity userCity = UserCityPrefs.getUserCity(context);
            String currentCity = null;
            String tempRange = null;
            // Stays 0 when there is no city or no cached weather; the builder replaces any value
            // of 0 or below with the placeholder icon.
            int iconResId = 0;
            if (userCity != null) {
                currentCity = CityShortNames.getShortCityName(context, userCity.getCityZh(), userCity.getCityId());
                WeatherDetailEntity.DailyWeather daily = WeatherCache.INSTANCE.fetchDailyWeather(userCity, CalendarUtil.toDateNumber(Calendar.getInstance()));
                if (daily != null) {
                    iconResId = WeatherCache.INSTANCE.getWeatherIconRes(daily, 4);
                    tempRange = daily.getTempRange();
                }
            }
            String yi = null;
            String ji = null;
            String[] yiji = ResidentNotificationBuilder.getHourYiJiTexts(context);
            // getHourYiJiTexts always returns two elements, so yi and ji are normally filled and
            // stay null only if that contract changes.
            if (yiji.length == 2) {
                yi = yiji[0];
                ji = yiji[1];
            }
            ResidentNotificationModel residentNotificationModel = new ResidentNotificationModel(currentCity, iconResId, tempRange, dayLunar, yi, ji, shouldShowFortuneGuide);
            emitter.onSuccess(residentNotificationModel);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                onModel((ResidentNotificationModel) o);
            }

            public void onModel(ResidentNotificationModel model) {
                dispatchResidentNotification(context, model);
            }
        });
    }


    /**
     * Callers pass either an empty model or a fully loaded one; both paths below take the model as
     * is.
     */
    private static void dispatchResidentNotification(Context context, @NonNull ResidentNotificationModel model) {
        if (context == null || model == null) {
            return;
        }

        if (DaemonStarter.enabled) {
            // 前台Service
            Intent residentIntent = new Intent(context, ResidentService.class);
            // The model travels as an Intent extra, which compiles only because
            // ResidentNotificationModel is Parcelable or Serializable.
            residentIntent.putExtra("key_resident_notification_model", model);
            AndroidSystemUtils.startForegroundOrService(context, residentIntent);
        } else {
            ResidentNotificationBuilder residentNotificationBuilder = new ResidentNotificationBuilder(model);
            // A null service with foreground false makes postNotification take its
            // NotificationManager.notify path rather than startForeground.
            residentNotificationBuilder.postNotification(null, false);
        }
    }

    /**
     * 延迟10秒，未锁屏时刷新常驻通知
     */
    public static void onAdClosed() {
        // 10 * 1000 = 10000 ms. The delayed task checks the lock screen itself, so the state at
        // the time of the call does not matter.
        ThreadUtils.postDelayed(NotificationHelper::refreshIfScreenUnlocked, 10 * 1000);
    }

    private static void refreshIfScreenUnlocked() {
        boolean locked = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) CalendarApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            // Counts as locked only when the manager exists and reports a locked keyguard; if the
            // lookup throws, locked stays false and the refresh goes ahead.
            locked = keyguardManager != null && keyguardManager.isKeyguardLocked();
        } catch (Throwable e) {

        }
        if (locked) {
            return;
        }
        refreshNotification(CalendarApplication.getInstance());
    }

    /**
     * 展示通知栏
     *
     * @param id
     */
    public static void showNotification(int id, Bitmap largeIcon, String title, String content, PendingIntent clickIntent) {

        // Without a click target nothing is posted and no error is reported.
        if (clickIntent == null) {
            return;
        }

        try {
            NotificationCompat.Builder builder = createBuilder();
            builder.setSmallIcon(R.mipmap.ic_launcher);

            // A recycled bitmap would fail when the notification is parcelled, so it is skipped
            // rather than passed on.
            if (largeIcon != null && !largeIcon.isRecycled()) {
                builder.setLargeIcon(largeIcon);
            }
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                builder.setContentText(content);
            }
            builder.setContentIntent(clickIntent);
            builder.setAutoCancel(true);
            // These defaults take effect only before API 26; from then on the channel's settings
            // decide sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            Intent deleteIntent = new Intent("com.runji.calendar.action.notification_delete");
            // Using the notification id as the request code gives each id its own delete
            // PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier one with the same id.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(CalendarApplication.getInstance(), id, deleteIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(deletePendingIntent);
            builder.setChannelId(DEFAULT_CHANNEL_ID);
            // Priority matters only before API 26, where it drives heads-up display and ordering;
            // channels supersede it later.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);

            NotificationManager notificationManager = (NotificationManager) CalendarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

                notificationManager.notify(id, builder.build());
                EventTracker.onEvent("");
        } catch (Throwable e) {

        }

    }

    /**
     * Below API 26 the constructor without a channel id is used, because channels do not exist
     * there.
     */
    public static NotificationCompat.Builder createBuilder() {
        if (SUPPORTS_CHANNELS) {
            return new NotificationCompat.Builder(CalendarApplication.getInstance(), DEFAULT_CHANNEL_ID);
        } else {
            return new NotificationCompat.Builder(CalendarApplication.getInstance());
        }

    }

    /**
     * 取消通知
     *
     * @param id
     */
    public static void cancelNotification(int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) CalendarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            notificationManager.cancel(id);
        } catch (Throwable e) {

        }
    }

    /**
     * Both checks must pass: the app-wide notification switch and a channel importance other than
     * IMPORTANCE_NONE.
     */
    public static boolean isNotificationEnabled() {
        return areNotificationsEnabled() && isChannelEnabled();

    }

    public static boolean areNotificationsEnabled() {
        if (CalendarApplication.getInstance() == null) {
            return false;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(CalendarApplication.getInstance());
        return manager.areNotificationsEnabled();
    }

    public static boolean isChannelEnabled() {
        Context context = CalendarApplication.getInstance();
        if (context == null) {
            return false;
        }
        if (SUPPORTS_CHANNELS) {
            try {
                NotificationManager manager = (NotificationManager) CalendarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                // A channel that has not been created yet, or a lookup that throws, is treated as
                // enabled. Only an explicit IMPORTANCE_NONE counts as off.
                NotificationChannel channel = manager.getNotificationChannel(DEFAULT_CHANNEL_ID);
                if (channel == null) {
                    return true;
                }
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            } catch (Exception ignore) {
                return true;
            }
        } else {
            return true;
        }
    }

    /** Tells the user that a refused permission can be granted again in the system settings. */
    public static void showPrompt(Activity activity) {
        // Skips the toast once the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.showResource(R.string.permission_denied_prompt);
    }

    /**
     * On API 26 and later, the channel screen is opened only while app notifications are on. When
     * they are off, the app-level notification screen is shown, since the channel page cannot turn
     * them back on. Older versions get the app details page with the package and uid extras and a
     * package URI.
     */
    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK is required because the context may be the application rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (SUPPORTS_CHANNELS) {
            if (areNotificationsEnabled()) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, DEFAULT_CHANNEL_ID);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If no activity handles the chosen settings intent, it falls back to the general app
            // settings screen.
            AndroidSystemUtils.openAppSettings(context);
        }
    }
}
