package com.rj.huangli.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.app.http.Call;
import com.app.http.Callback;
import com.app.http.ApiClient;
import com.rj.http.bean.Response;
import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.api.ApiServiceHolder;
import com.rj.huangli.http.entity.tab.FortuneTabEntity;
import com.rj.huangli.http.entity.tab.fortune.FortunePage;
import com.rj.huangli.http.entity.tab.fortune.FortuneTips;
import com.rj.huangli.http.entity.tab.fortune.FortuneWeekIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.huangli.http.entity.tab.fortune.FortuneYear;
import com.rj.huangli.http.entity.tab.fortune.SubIndex;
import com.rj.huangli.prefs.FortunePrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's fortune (server Fortune/Fortune), fetched for one profile and kept on disk with the
 * day it was fetched: daily page i is the fortune of that day + i. Pages are handed out only for the
 * profile they were fetched for. Tabs the server locks (tomorrow, week, month; see FortunePrefs)
 * show only a cover until a reward video unlocks them for the day, week or month.
 */
public class FortuneDataManager {

    /** Tab types, as FortuneFragment numbers them. */
    private static final int TAB_TOMORROW = 1;
    /**
     * These values must match FortuneFragment's tab types. Any other type is never locked.
     */
    private static final int TAB_WEEK = 2;
    private static final int TAB_MONTH = 3;

    private static final String CACHE_KEY = "cache_key_fortune_data";
    private static final String KEY_FETCH_TIP_DAY = "sp_fortune_fetch_tip_time";

    public interface FetchFortuneListener {
        void onStart();

        void onSuccess();

        void onFailed();

        void onAbort();
    }

    public static class FetchFortuneAdapter implements FetchFortuneListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onAbort() {
        }
    }

    /** What is kept on disk: whose fortune, when it was fetched, and the answer. */
    static class FortuneCache {
        /**
         * The fortune key of the profile fetched for, or null for a fetch without a profile.
         * getFortuneData compares it with the asking user's key.
         */
        String userKey;
        /**
         * The day of daily page 0.
         */
        long fetchTime;
        FortuneTabEntity data;
    }

    /**
     * Written by the preload thread and the network callback, read on the main thread. A fetch
     * replaces the whole object and never changes it, so readers that copy it into a local see one
     * consistent set of fields.
     */
    private static volatile FortuneCache cache;
    private static volatile boolean initialized = false;
    /**
     * Not synchronized. Holds, per tab type, the last result of toItemList.
     */
    private static final SparseBooleanArray indexOnlyTabs = new SparseBooleanArray();

    /** Reads the kept fortune off the main thread. */
    public static void preload(Context context) {
        // The check outside the lock can start a spare thread. init's own check inside the lock
        // makes that thread return.
        if (!initialized) {
            new Thread(() -> init(context)).start();
        }
    }

    /**
     * initialized is set only after the read, and under the lock. Callers on any thread therefore
     * wait until the kept fortune is loaded, which means a call on the main thread before preload
     * finishes reads the disk there.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        cache = CacheHelper.INSTANCE.get(CACHE_KEY, FortuneCache.class);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean hasFortuneData() {
        return cache != null && cache.data != null;
    }

    /** True when nothing was fetched yet or the kept fortune is from an earlier day. */
    public static boolean needFetchFortune(Context context) {
        init(context);
        // For example, a fortune fetched late yesterday counts as old right after midnight.
        return !hasFortuneData() || !CalendarUtil.isSameDay(cache.fetchTime, System.currentTimeMillis());
    }

    /** Fetches again the fortune of the saved profile when it is missing or old. */
    public static void refresh(Context context) {
        fetchFortune(context, UserInformationPrefs.getUserInformation(context), false, false, false, null);
    }

    /**
     * Fetches the fortune of the profile. Without force, a fortune of today for the same profile is
     * kept and the listener told onAbort. An invalid profile is not sent (onAbort); without a profile
     * (null) only the example fortune comes. The two other flags of the callers change nothing here.
     */
    public static void fetchFortune(Context context, final UserInformation user, boolean force, boolean unusedA,
                                    boolean unusedB, final FetchFortuneListener listener) {
        init(context);
        final String userKey = user == null ? null : user.getFortuneKey();
        // needFetchFortune being false implies hasFortuneData, so cache is not null here. A
        // different profile key fetches again even on the same day.
        if ((user != null && !user.isValid())
                || (!force && !needFetchFortune(context) && TextUtils.equals(cache.userKey, userKey))) {
            if (listener != null) listener.onAbort();
            return;
        }
        if (listener != null) listener.onStart();

        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("name", user.getName());
            params.put("gender", user.getGender());
            params.put("bornYear", String.valueOf(user.getBornYear()));
            params.put("bornMonth", String.valueOf(user.getBornMonth()));
            params.put("bornDay", String.valueOf(user.getBornDay()));
            params.put("lunarType", user.isLunarType() ? "1" : "0");
        }
        ApiServiceHolder.getApiService().fetchFortuneTabData(params, fortuneUrl())
                .enqueue(new Callback<Response<FortuneTabEntity>>() {
                    @Override
                    public void onResponse(Call<Response<FortuneTabEntity>> call, Response<FortuneTabEntity> response) {
                        if (!ApiClient.isSuccess(response) || response.getData() == null) {
                            // The answer failed or was empty. It is reported as a failure with no
                            // throwable.
                            onFailure(call, null);
                            return;
                        }
                        // A new object replaces the old one, so screens still holding the previous
                        // cache are never changed underneath.
                        FortuneCache fresh = new FortuneCache();
                        fresh.userKey = userKey;
                        fresh.fetchTime = System.currentTimeMillis();
                        fresh.data = response.getData();
                        cache = fresh;
                        CacheHelper.INSTANCE.put(CACHE_KEY, fresh);
                        // Lock states are saved before onSuccess, so lists built in the listener
                        // already use this answer's locks.
                        FortunePrefs.INSTANCE.saveLockStates(fresh.data.getExtraConfig());
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onFailure(Call<Response<FortuneTabEntity>> call, Throwable throwable) {
                        if (listener != null) listener.onFailed();
                    }
                });
    }

    private static String fortuneUrl() {
        return ApiList.Companion.getCurrentApiUrl() + ApiList.URL_QUERY_FORTUNE;
    }

    /**
     * Fetches the fortune of a changed profile and, once it is in, tells the fortune screens to
     * show it (update_fortune).
     */
    public static void update(final Context context, UserInformation user, boolean force, boolean unusedA,
                              boolean unusedB, final FetchFortuneListener listener) {
        fetchFortune(context, user, force, unusedA, unusedB, new FetchFortuneAdapter() {
            @Override
            public void onStart() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onSuccess() {
                // The broadcast goes out before the caller's onSuccess.
                context.sendBroadcast(new Intent("com.runji.calendar.action.update_fortune"));
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailed() {
                if (listener != null) listener.onFailed();
            }

            @Override
            public void onAbort() {
                if (listener != null) listener.onAbort();
            }
        });
    }

    /** The fortune fetched for this profile, or null. */
    public static FortuneTabEntity getFortuneData(UserInformation user) {
        FortuneCache c = cache;
        // Another profile, or none, gets null until its own fetch arrives.
        if (c == null || c.data == null || user == null || !TextUtils.equals(c.userKey, user.getFortuneKey())) {
            return null;
        }
        return c.data;
    }

    public static FortunePage getTodayFortune(UserInformation user, Calendar date) {
        return dailyPage(user, date);
    }

    /** The page of the given day (the callers pass tomorrow's date). */
    public static FortunePage getTomorrowFortune(UserInformation user, Calendar date) {
        return dailyPage(user, date);
    }

    private static FortunePage dailyPage(UserInformation user, Calendar date) {
        FortuneTabEntity data = getFortuneData(user);
        if (data == null || data.getDaily() == null || date == null) {
            return null;
        }
        // For example, fetched on the 10th and asked for the 12th gives i = 2. Days before the
        // fetch day, or beyond the list, give null.
        long i = CalendarUtil.daysBetween(cache.fetchTime, date.getTimeInMillis());
        // The cast is safe because i is already within 0 to size - 1.
        return i < 0 || i >= data.getDaily().size() ? null : data.getDaily().get((int) i);
    }

    public static FortunePage getWeekFortune(UserInformation user) {
        FortuneTabEntity data = getFortuneData(user);
        return data == null ? null : data.getWeek();
    }

    public static FortunePage getMonthFortune(UserInformation user) {
        FortuneTabEntity data = getFortuneData(user);
        return data == null ? null : data.getMonth();
    }

    public static FortuneYear getYearFortune(UserInformation user) {
        FortuneTabEntity data = getFortuneData(user);
        return data == null ? null : data.getYear();
    }

    /** The example fortune shown to users without a profile. */
    public static FortunePage getSamplePage() {
        FortuneCache c = cache;
        // The example page is not tied to any profile key.
        return c == null || c.data == null ? null : c.data.getDemo();
    }

    private static boolean isLocked(int tabType) {
        switch (tabType) {
            case TAB_TOMORROW:
                return FortunePrefs.INSTANCE.isTomorrowLocked();
            case TAB_WEEK:
                return FortunePrefs.INSTANCE.isWeekLocked();
            case TAB_MONTH:
                return FortunePrefs.INSTANCE.isMonthLocked();
            default:
                return false;
        }
    }

    /**
     * The cards of one page: whole, index, curve (the index's curves), tips. A locked tab gives only
     * the whole card under its unlock cover.
     */
    public static List<Object> toItemList(FortunePage page, int tabType) {
        if (page == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        FortuneWhole whole = page.getWhole();
        if (isLocked(tabType)) {
            if (whole != null) {
                // Only the title is copied, so the locked content never reaches the view.
                FortuneWhole cover = new FortuneWhole(whole.getTitle(), 0, null, null, null);
                cover.setShowCover(true);
                Context ctx = CalendarApplication.getContext();
                cover.setCoverDesc(ctx.getString(R.string.fortune_lock_desc));
                cover.setCoverBtn(ctx.getString(R.string.fortune_unlock_button));
                list.add(cover);
            }
            // A locked tab counts as having a whole card.
            indexOnlyTabs.put(tabType, false);
            return list;
        }
        if (whole != null) {
            list.add(whole);
        }
        if (page.getIndex() != null) {
            list.add(page.getIndex());
            FortuneWeekIndex curve = new FortuneWeekIndex();
            curve.setTitle(page.getIndex().getTitle());
            curve.setMoneyWeekIndex(withCurve(page.getIndex().getMoney()));
            curve.setHealthWeekIndex(withCurve(page.getIndex().getHealth()));
            curve.setWorkWeekIndex(withCurve(page.getIndex().getWork()));
            curve.setLoveWeekIndex(withCurve(page.getIndex().getLove()));
            // withCurve drops sub-indexes without curve points. The curve card is added only when
            // getWeekCurveList is not empty.
            if (!curve.getWeekCurveList().isEmpty()) {
                list.add(curve);
            }
        }
        FortuneTips tips = page.getTips();
        if (tips != null && !tips.isEmpty()) {
            // Icons are set on the fetched objects themselves, again on every call.
            setTipIcon(tips.getColor(), R.drawable.fortune_tips_color);
            setTipIcon(tips.getNumber(), R.drawable.fortune_tips_number);
            setTipIcon(tips.getFood(), R.drawable.fortune_tips_food);
            setTipIcon(tips.getPosition(), R.drawable.fortune_tips_position);
            list.add(tips);
        }
        indexOnlyTabs.put(tabType, whole == null);
        return list;
    }

    private static SubIndex withCurve(SubIndex sub) {
        return sub == null || sub.getIndexCurve() == null || sub.getIndexCurve().isEmpty() ? null : sub;
    }

    private static void setTipIcon(FortuneTips.FortuneTipsItem item, int resId) {
        if (item != null) {
            item.setIconResId(resId);
        }
    }

    /** Whether the tab's last list had no whole card, only index cards. */
    public static boolean isIndexOnlyTab(int tabType) {
        // A tab that was never listed gives false.
        return indexOnlyTabs.get(tabType, false);
    }

    /** The reward video of a locked tab ended: the tab is open for its day, week or month. */
    public static void onRewardVideoEnd(int tabType) {
        // Unknown tab types unlock nothing.
        switch (tabType) {
            case TAB_TOMORROW:
                FortunePrefs.INSTANCE.unlockTomorrow();
                break;
            case TAB_WEEK:
                FortunePrefs.INSTANCE.unlockWeek();
                break;
            case TAB_MONTH:
                FortunePrefs.INSTANCE.unlockMonth();
                break;
            default:
                break;
        }
    }

    /** The "fetching your fortune" tip shows once a day. */
    public static boolean shouldShowFetchTip(Context context) {
        // A stored 0, meaning the tip was never shown, falls on a long-past day, so the tip shows.
        return !CalendarUtil.isSameDay(PrefsHelper.getLong(context, KEY_FETCH_TIP_DAY, 0L), System.currentTimeMillis());
    }

    public static void markFetchTipShown(Context context) {
        PrefsHelper.putLong(context, KEY_FETCH_TIP_DAY, System.currentTimeMillis());
    }
}
