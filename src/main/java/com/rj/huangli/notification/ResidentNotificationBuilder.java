/*
 * Builds the resident ongoing notification from a ResidentNotificationModel. The constructor
 * creates the RemoteViews with today's date and lunar text, then wraps them in a silent, ongoing
 * Notification hidden from the lock screen. postNotification fills in the weather, yi/ji and guide
 * views on an io thread. Then, on the main thread, it either calls startForeground on the given
 * service or posts through NotificationManager under RESIDENT_NOTIFICATION_ID. The guide step sets
 * showType, which is copied into the click broadcast when the content intent is rebuilt. Static
 * helpers record when the fortune guide was clicked and compute the current hour's yi/ji texts
 * from almanac data.
 */
package com.rj.huangli.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.rj.huangli.R;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.notification.model.ResidentNotificationModel;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.CompletableCallback;
import com.rj.huangli.utils.DeviceUtils;
import com.rj.huangli.utils.PrefsHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 常驻通知栏视图构造
 *
 */
public class ResidentNotificationBuilder {
    private static final String DEFAULT_TEXT = "";

    /**
     * Not final, so setModel can swap it; the views already built are changed only by the next
     * updateRemoteViews.
     */
    private ResidentNotificationModel model;
    private final RemoteViews remoteViews;
    private final Notification notification;
    /**
     * 0, 1 or 2, written by getGuideText and read by buildContentIntent. It is still 0 when the
     * constructor builds the first content intent.
     */
    private int showType;

    /**
     * Order matters: buildNotification attaches remoteViews, so the views must be built first.
     */
    public ResidentNotificationBuilder(ResidentNotificationModel model) {
        this.model = model;
        this.remoteViews = buildRemoteViews();
        this.notification = buildNotification();
    }

    private RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(CalendarApplication.getInstance().getPackageName(), R.layout.notification_resident);
        try {
            // 先设一次默认值
            remoteViews.setTextViewText(R.id.resident_notification_solar_time, formatCurrentDate());
            // With a null model, the lunar field keeps the layout's own text.
            if (null != model) {
                remoteViews.setTextViewText(R.id.resident_notification_lunar_time, model.getLunarText());
            }
        } catch (Throwable e) {

        }
        return remoteViews;
    }


    @Nullable
    private Notification buildNotification() {
        if (remoteViews == null) {
            return null;
        }
        try {
            NotificationCompat.Builder builder = NotificationHelper.createBuilder();
            // Ongoing and not auto-cancelled, so the user cannot swipe it away or clear it by
            // tapping.
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // The same RemoteViews object backs both the collapsed and expanded layouts, so one
            // update changes both.
            builder.setCustomBigContentView(remoteViews);
            builder.setContent(remoteViews);
            builder.setAutoCancel(false);
            builder.setShowWhen(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(buildContentIntent());
            // VISIBILITY_SECRET keeps the notification off the secure lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            builder.setChannelId(NotificationHelper.DEFAULT_CHANNEL_ID);
            // 静默通知
            applySilentSettings(builder);
            return builder.build();
        } catch (Throwable e) {
            return null;
        }
    }

    private PendingIntent buildContentIntent() {
        Intent intent = new Intent("com.runji.calendar.action.open_app");
        intent.putExtra("showType", showType);
        intent.setPackage(CalendarApplication.getInstance().getPackageName());
        // FLAG_CANCEL_CURRENT with a fixed request code replaces the previous PendingIntent on
        // each rebuild, so the latest showType extra is the one delivered.
        return PendingIntent.getBroadcast(CalendarApplication.getInstance(), NotificationHelper.RESIDENT_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void applySilentSettings(NotificationCompat.Builder builder) {
        if (builder == null)
            return;
        try {
            // GROUP_ALERT_SUMMARY lets only a group summary alert. As a grouped child, this
            // notification posts without sound even on the high-importance channel.
            builder.setVibrate(null);
            builder.setSound(null);
            if (NotificationHelper.SUPPORTS_CHANNELS) {
                builder.setGroup("silent");
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            }
        } catch (Throwable ignore) {
        }
    }


    /**
     * With foreground true a non-null service is needed; otherwise startForegroundNotification
     * returns without posting anything.
     */
    public void postNotification(Service service, boolean foreground) {
        // updateInBackground runs on an io thread; onComplete, and with it the posting, runs on
        // the main thread after the views are updated.
        Completable.create((CompletableOnSubscribe) emitter -> updateInBackground(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableCallback() {
            @Override
            public void onComplete() {
                if (foreground) {
                    startForegroundNotification(service);
                } else {
                    try {
                        NotificationManager manager = (NotificationManager) CalendarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager == null) {
                            return;
                        }
                        // Notifying with the same id replaces the resident notification already
                        // shown instead of adding a second one.
                        manager.notify(NotificationHelper.RESIDENT_NOTIFICATION_ID, notification);
                    } catch (Throwable e) {

                    }
                }
            }
        });
    }

    /**
     * updateRemoteViews catches its own errors, so the emitter always completes and the post step
     * always runs.
     */
    private void updateInBackground(CompletableEmitter emitter) throws Exception {
        updateRemoteViews();
        emitter.onComplete();
    }

    /**
     * 以前台Service的方式展示常驻通知
     *
     * @param mService
     */
    public void startForegroundNotification(Service mService) {
        // A null notification means buildNotification failed, so there is nothing to promote.
        if (null == mService || null == notification) {
            return;
        }
        try {
            mService.startForeground(NotificationHelper.RESIDENT_NOTIFICATION_ID, notification);
        } catch (Throwable e) {

        }
    }

    /**
     * Synchronized because overlapping posts can run on different io threads against the same
     * remoteViews and showType.
     */
    private synchronized void updateRemoteViews() {
        Context context = CalendarApplication.getInstance();
        if (context == null || remoteViews == null || model == null) {
            return;
        }
        try {
            if (DeviceUtils.isKonka() || DeviceUtils.isKoobee()) {
                remoteViews.setInt(R.id.resident_notification_bg_view, "setBackgroundResource", android.R.color.transparent);
            }
            // 刷新日历文字
            remoteViews.setTextViewText(R.id.resident_notification_solar_time, formatCurrentDate());
            remoteViews.setTextViewText(R.id.resident_notification_lunar_time, model.getLunarText());

            updateWeatherViews(context);

            String yi = model.getYi();
            String ji = model.getJi();
            remoteViews.setTextViewText(R.id.resident_notification_yi_view, TextUtils.isEmpty(yi) ? DEFAULT_TEXT : yi);
            remoteViews.setTextViewText(R.id.resident_notification_ji_view, TextUtils.isEmpty(ji) ? DEFAULT_TEXT : ji);
            // Must run before the content intent is rebuilt on the next line, since it sets the
            // showType that intent carries.
            remoteViews.setTextViewText(R.id.resident_notification_guide_view, getGuideText(context));
            // The notification is already built, so its contentIntent field is replaced directly
            // rather than through the builder.
            notification.contentIntent = buildContentIntent();
        } catch (Throwable e) {

        }
    }

    private String formatCurrentDate() {
        SimpleDateFormat format1 = new SimpleDateFormat("", Locale.getDefault());
        return format1.format(Calendar.getInstance().getTime());
    }

    private void updateWeatherViews(Context context) {
        if (context == null || remoteViews == null || model == null) {
            return;
        }

        // 显示天气区域
        remoteViews.setViewVisibility(R.id.resident_notification_weather_view, View.VISIBLE);
        // There are three cases. No city gives the placeholder icon, an empty text and a tap
        // target for the city chooser. A city without a temperature gives the placeholder and the
        // network-and-date hint. Both present give the weather icon and the city followed by the
        // temperature range.
        if (TextUtils.isEmpty(model.getCityName()) || TextUtils.isEmpty(model.getTempRange())) {
            int iconResId = R.drawable.calendar_weather_icon_null;
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconResId);
            if (null != icon) {
                remoteViews.setBitmap(R.id.resident_notification_weather_image, "setImageBitmap", icon);
            }
            String location;
            if (TextUtils.isEmpty(model.getCityName())) {
                // 前往选择城市
                location = "";
                Intent cityIntent = new Intent("com.runji.calendar.action.choose_city");
                cityIntent.setPackage(CalendarApplication.getInstance().getPackageName());
                // This shares its request code with the content intent, but the different action
                // keeps the two PendingIntents separate.
                remoteViews.setOnClickPendingIntent(R.id.resident_notification_weather_view, PendingIntent.getBroadcast(context, NotificationHelper.RESIDENT_NOTIFICATION_ID, cityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                // 提示检查网络和日期
                location = "检查网络和日期";
            }
            remoteViews.setTextViewText(R.id.resident_notification_weather_detail, location);
        } else {
            // 现成的天气信息
            int iconResId = model.getWeatherIconRes();
            // refreshNotification leaves the icon at 0 when weather is missing, and
            // getWeatherIconRes may also yield 0; both fall back to the placeholder.
            if (iconResId <= 0) {
                iconResId = R.drawable.calendar_weather_icon_null;
            }
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconResId);
            if (null != icon) {
                remoteViews.setBitmap(R.id.resident_notification_weather_image, "setImageBitmap", icon);
            }
            remoteViews.setTextViewText(R.id.resident_notification_weather_detail, model.getCityName() + "  " + model.getTempRange());
        }

    }


    private String getGuideText(Context context) {
        String tipString;
        // The checks are ordered by priority: events today give showType 2, otherwise a due
        // fortune guide gives 1, otherwise 0.
        List<EventEntry> list = EventRepository.getEventsOnDay(context, Calendar.getInstance());
        if (list != null && list.size() > 0) {
            tipString = DEFAULT_TEXT;
            showType = 2;
        } else if (model != null && model.isShowFortuneGuide()) {
            tipString = DEFAULT_TEXT;
            showType = 1;
        } else {
            tipString = DEFAULT_TEXT;
            showType = 0;
        }
        return tipString;
    }

    /**
     * Nothing is rebuilt here; the new model is used by the next postNotification call.
     */
    public void setModel(ResidentNotificationModel model) {
        this.model = model;
    }

    /**
     * 从未点击过，或上次点击时间不满足 isInCurrentWeek 条件时返回 true
     * @param context
     * @return
     */
    public static boolean isFortuneNotificationDue(Context context) {
        // -1 is the stored marker for a guide that has never been clicked.
        long lastClickTime = PrefsHelper.getLong(context, "sp_click_fortune_notification_time", -1L);
        return lastClickTime == -1 || !CalendarUtil.isInCurrentWeek(lastClickTime, 2);
    }

    public static void markFortuneClicked(Context context) {
        // Stores the click time, then refreshes so the next model recomputes the fortune-guide
        // flag from this timestamp.
        PrefsHelper.putLong(context, "sp_click_fortune_notification_time", System.currentTimeMillis());
        NotificationHelper.refreshNotification(context);
    }

    @NonNull
    public static String[] getHourYiJiTexts(Context context) {
        // 取当前时间
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH);
        int d = now.get(Calendar.DATE);
        int dd = LunarFormatter.getMonthIndex(y, m, d);
        int ll = LunarFormatter.getDayIndex(y, m, d);
        // Java's % keeps the sign of the dividend, so +12 followed by another %12 forces the
        // result into 0..11. Example with ll=1, dd=5: (5-2)%12=3, 1-3=-2, -2%12=-2, -2+12=10,
        // 10%12=10.
        int modLlll = ((ll - (dd - 2) % 12) % 12 + 12) % 12;
        // Gives 0..59 when ll is not negative.
        int modLll = ll % 60;
        String[] yiJi = AlmanacDataLoader.queryDayRecord(context, modLlll, modLll);
        // Fewer than two entries falls through to two empty strings, so callers always receive
        // exactly two elements.
        if (yiJi != null && yiJi.length >= 2) {
            // 把句子中的"."替换为两个空格
            String yi = TextUtils.isEmpty(yiJi[0]) ? "" : yiJi[0].replace(".", "  ");
            String ji = TextUtils.isEmpty(yiJi[1]) ? "" : yiJi[1].replace(".", "  ");
            return new String[]{yi, ji};
        }
        return new String[]{"", ""};
    }


}
