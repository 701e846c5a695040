package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.rj.adsdk.util.RjAdFileProvider;
import com.rj.app.AppContext;

import app.ads.util.AdCallback;
import app.ads.util.ImageLoadListener;
import app.ads.util.JsonUtils;

import java.io.Closeable;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * The ad SDK's small helpers: its SharedPreferences files, the packed "count today + time" longs,
 * files and directories, and device checks.
 */
public final class AdUtils {

    /** count * COUNT_UNIT + millis: a millisecond time has 13 digits */
    private static final long COUNT_UNIT = 10_000_000_000_000L;

    private AdUtils() {
    }

    /**
     * Null while AppContext has no context yet.
     */
    public static SharedPreferences getPreferences(String name) {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored value of the default's type, or the default when absent or unreadable. */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(String name, String key, T defaultValue) {
        SharedPreferences preferences = getPreferences(name);
        // An absent key returns the default without reading the whole file.
        if (preferences == null || !preferences.contains(key)) {
            return defaultValue;
        }
        try {
            // getAll gives the value as it was stored, whatever its type.
            Object value = preferences.getAll().get(key);
            return value == null ? defaultValue : (T) value;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static SharedPreferences.Editor getPreferencesEditor(String name) {
        SharedPreferences preferences = getPreferences(name);
        return preferences == null ? null : preferences.edit();
    }

    public static SharedPreferences.Editor getEditor(String name) {
        return getPreferencesEditor(name);
    }

    /**
     * Integer, Long, Boolean and Float keep their types, any other value is stored as toString(),
     * and null writes nothing, leaving the old value. A null editor passes through as null.
     */
    public static SharedPreferences.Editor putToEditor(SharedPreferences.Editor editor, String key, Object value) {
        if (editor == null) {
            return null;
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        }
        return editor;
    }

    /**
     * apply() writes in the background; with no context nothing is written.
     */
    public static void putPreference(String name, String key, Object value) {
        SharedPreferences.Editor editor = putToEditor(getPreferencesEditor(name), key, value);
        if (editor != null) {
            editor.apply();
        }
    }

    /** A 0/1 switch sent by the server. */
    public static boolean isUnitSign(int value) {
        // Any value other than 0 or 1 is treated as not sent.
        return value == 0 || value == 1;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isValidAdId(String adId) {
        // Null and "" are not valid ids.
        return !TextUtils.isEmpty(adId);
    }

    /**
     * E.g. count 3 at 1_700_000_000_000 gives 31_700_000_000_000. The time must stay below
     * COUNT_UNIT, and a count above about 922_000 overflows the long.
     */
    public static long encodeTodayCount(int count, long timeMillis) {
        return count * COUNT_UNIT + timeMillis;
    }

    /** The count packed in the value, or 0 when it was stored on another day. */
    public static int decodeTodayCount(long value) {
        Pair<Integer, Long> pair = splitKey(value);
        // The day is compared in the device's time zone, so a count from yesterday reads as 0.
        return isSameDayMillis(System.currentTimeMillis(), pair.getSecond()) ? pair.getFirst() : 0;
    }

    public static Pair<Integer, Long> splitKey(long value) {
        // Reverses the packing: 31_700_000_000_000 gives (3, 1_700_000_000_000).
        return new Pair<>((int) (value / COUNT_UNIT), value % COUNT_UNIT);
    }

    public static int getActiveCount(long value) {
        return decodeTodayCount(value);
    }

    /**
     * This is the same packing as encodeTodayCount and returns the packed long.
     */
    public static long isInTimeRange(int count, long timeMillis) {
        return encodeTodayCount(count, timeMillis);
    }

    /** Whether now lies in [start, end]; 0 leaves that side open. */
    public static boolean isInTimeRange(long start, long end) {
        long now = System.currentTimeMillis();
        // With start 0 and end 0 this is always true.
        return (start <= 0 || now >= start) && (end <= 0 || now <= end);
    }

    /** A jump target LinkOpener.handleAction can open: type 1 web page, 2 app, 3 download, with a url. */
    public static boolean isValidPosition(int urlType, String url) {
        return urlType >= 1 && urlType <= 3 && !TextUtils.isEmpty(url);
    }

    public static <T> T safeGet(java.util.List<T> list, int index) {
        // A null list or an out-of-range index gives null instead of throwing.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Same year and same day of year in the default time zone means the same calendar day.
     */
    public static boolean isSameDayMillis(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static int getScreenWidth() {
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // The + 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, which becomes 28 px.
        return (int) (dp * AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / AppContext.getContext().getResources().getDisplayMetrics().density;
    }

    /** Loads the image into Glide's cache; the callback gets its size, or onFailed. */
    public static void preloadUrl(Context context, String url, AdCallback callback) {
        // The callback must not be null: it is called here on a bad context or url.
        if (context == null || TextUtils.isEmpty(url)) {
            callback.onFailed();
            return;
        }
        Glide.with(context).load(url).listener(new ImageLoadListener(callback, url)).preload();
    }

    /** Preloads the urls one after another; the callback gets every url's status, or onFailed. */
    public static void preloadImages(Context context, java.util.List<String> urls, app.ads.util.ListCallback callback) {
        // concatMap preloads the urls in order, one at a time. The result list arrives on the main
        // thread, and an empty url list gives an empty result.
        io.reactivex.Observable.fromIterable(urls).concatMap(new app.ads.util.UrlPreloadMapper(context)).toList()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new app.ads.util.PreloadListConsumer(callback), new app.ads.util.ErrorConsumer<>(callback));
    }

    public static void loadImage(Context context, String url, ImageView imageView, com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> listener) {
        loadImage(context, url, imageView, listener, null);
    }

    /**
     * A null context or view does nothing, and any Glide error, such as one from a destroyed
     * activity, is dropped.
     */
    public static void loadImage(Context context, String url, ImageView imageView, com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> listener, com.bumptech.glide.request.RequestOptions options) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(context).load(url).listener(listener);
            (options != null ? builder.apply(options) : builder).into(imageView);
        } catch (Throwable ignored) {
        }
    }

    /** The Hytech ad request for the given params, sent to the ad server's HyTech route. */
    public static app.http.Call2<com.rj.adsdk.http.bean.Response<com.rj.adsdk.entity.AdHytech>> fetchHyTechAd(app.net.api.AdApi api, java.util.Map<String, String> params) {
        // The HyTech route is added as a query to the api's base url.
        return api.getHyTech(params, app.net.api.AdApi.ApiConfig.Companion.getBaseUrl() + "?c=HyTech&m=HyTech");
    }

    public static boolean isMiui() {
        // Only the manufacturer is checked.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void loadGif(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            Glide.with(context).asGif().load(url).into(imageView);
        } catch (Throwable ignored) {
        }
    }

    public static int safeSize(java.util.Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Null entries are skipped, and a failing close doesn't stop the rest.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static File getDiskCacheDir(String name) {
        Context context = AppContext.getContext();
        File dir = new File(context.getCacheDir(), name);
        // mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        return dir;
    }

    public static File getDownloadDir() {
        Context context = AppContext.getContext();
        // The external files dir is null when shared storage is unavailable; the internal
        // files/download dir is used instead.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File dir = base != null ? base : new File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }

    public static void installApk(String path) {
        Context context = AppContext.getContext();
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file goes through the SDK's file provider with a read grant so the installer can
            // open it. NEW_TASK is needed because the context is not an activity.
            intent.setDataAndType(RjAdFileProvider.toUri(context, new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        Context context = AppContext.getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // NameNotFoundException means the package is not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        // A finishing or destroyed activity counts as gone.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The network must be connected, not just present.
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /** The device and app fields sent as commonParamJson with every POST. */
    public static String getCommonParams() {
        // A HashMap, so the order of fields in the json is not fixed.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", AppContext.appId);
        params.put("packageName", AppContext.packageName);
        params.put("channel", AppContext.channel);
        params.put("versionName", AppContext.versionName);
        params.put("versionCode", AppContext.versionCode);
        params.put("oaid", AppContext.oaid);
        return JsonUtils.toJson(params);
    }
}
