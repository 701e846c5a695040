/*
 * Home screen that hosts four tab fragments, chosen by indicator 0 to 3, under a HomeTabLayout.
 * Tab callbacks go to showTab, which reuses or creates the fragments cached in the fragments map
 * and then shows one while hiding another. The static start helpers pack an indicator, date,
 * scroll target and sub-tab into extras. handleIntent routes the incoming intent to the push
 * deep-link handler, a URI opener, or the current fragment, then strips those extras so they are
 * consumed only once. onCreate staggers startup work through the handler and delayed posts,
 * registers a non-exported refresh receiver and an EventBus subscriber, and shows a privacy dialog
 * until it is agreed. An interstitial ad is requested only after the notification-permission guide
 * closes, and the dialogShowing flag guards against re-entry while it is open.
 */
package com.rj.huangli.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rj.huangli.activity.WebViewActivity;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.R;
import com.rj.huangli.ad.InterstitialAdManager;
import com.rj.huangli.alerts.AlertService;
import com.rj.huangli.alive.heartbeat.HeartbeatManager;
import com.rj.huangli.app.AppSession;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.FragmentationActivity;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.deeplink.DeepLinkBuilder;
import com.rj.huangli.push.PushMessageHandler;
import com.rj.huangli.c.BackgroundTime;
import com.rj.huangli.home.calendar.view.CalendarTabFragment;
import com.rj.huangli.home.config.HomeTabConfig;
import com.rj.huangli.home.config.HomeTabPolicy;
import com.rj.huangli.home.huangli.view.HuangLiTabFragment;
import com.rj.huangli.home.ui.fragment.BaseTabFragment;
import com.rj.huangli.home.ui.fragment.fortune.FortuneTabFragment;
import com.rj.huangli.home.ui.widget.HomeTabLayout;
import com.rj.huangli.notification.NotiPermGuideManager;
import com.rj.huangli.notification.NotificationHelper;
import com.rj.huangli.notification.NotificationUtils;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.prefs.NewUserPrefs;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.huangli.permission.PermissionHelper;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.rj.huangli.startup.StartupHelper;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.weather.WeatherCache;
import com.rj.huangli.weather.WeatherFragment;
import com.rj.util.analytics.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends FragmentationActivity implements BaseTabFragment.OnBackToFirstListener, HomeTabLayout.OnTabListener {

    /**
     * Extra keys read by the current fragment through applyIndicatorExtra. clearIntentExtras
     * removes all of them except EXTRA_PERMISSION.
     */
    public static final String EXTRA_DATE      = "date";
    public static final String EXTRA_INDICATOR = "indicator";
    public static final String EXTRA_SCROLL_TO = "scrollTo";
    public static final String EXTRA_PERMISSION = "permission";

    public static final String EXTRA_SUB_TAB   = "subTab";

    /**
     * The two message codes acted on in handleMessage below.
     */
    private static final int MSG_STARTUP    = 102020;
    private static final int MSG_NOTIFY_FORTUNE = 102050;

    private HomeTabLayout                       tabLayout;
    /**
     * Cache of tab fragments keyed by indicator, filled lazily by showTab and read by
     * getCurrentFragment and onTabReSelect.
     */
    private HashMap<Integer, BaseTabFragment> fragments;
    private InterstitialAdManager               adManager;
    private NotiPermGuideManager                notiPermGuideManager;

    /**
     * Receives the bare numeric codes 1 to 4 queued in onCreate and onResume.
     */
    private Handler        handler        = new HomeHandler(this);
    /**
     * True while the notification-permission guide is showing. Each guide callback resets it
     * before requesting the interstitial.
     */
    private boolean        dialogShowing  = false;
    /**
     * Refreshes the tab bar on the app's refresh action. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(),
                    "com.runji.calendar.action.refresh_main_tab")) {
                if (tabLayout != null) {
                    tabLayout.refresh();
                }
            }
        }
    };

    /**
     * The indicator is always stored; date, scrollTo and subTab are added only when non-empty, so
     * a receiver sees absent rather than empty values.
     */
    private static Bundle buildExtras(int indicator, String date, String scrollTo, String subTab) {
        Bundle extras = new Bundle();
        extras.putInt(HomeActivity.EXTRA_INDICATOR, indicator);
        if (!TextUtils.isEmpty(date)) {
            extras.putString(HomeActivity.EXTRA_DATE, date);
        }
        if (!TextUtils.isEmpty(scrollTo)) {
            extras.putString(HomeActivity.EXTRA_SCROLL_TO, scrollTo);
        }
        if (!TextUtils.isEmpty(subTab)) {
            extras.putString(HomeActivity.EXTRA_SUB_TAB, subTab);
        }
        return extras;
    }

    /**
     * Carries only the indicator and the permission flag, with no date, scroll or sub-tab extras.
     */
    public static void startWithPermission(Context context, int indicator,boolean permission) {
        Bundle bundle = new Bundle();
        bundle.putInt(HomeActivity.EXTRA_INDICATOR, indicator);
        bundle.putBoolean(HomeActivity.EXTRA_PERMISSION, permission);
        CalendarUtil.startActivityWithBundle(context, HomeActivity.class, bundle);
    }

    public static void startWithDate(Context context, int indicator, Calendar date) {
        String dateStr = null;
        if (date != null) {
            // Month and day are not zero-padded in "yyyy-M-d". A null date leaves dateStr null, so
            // buildExtras omits the date extra.
            dateStr = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(date.getTime());
        }
        startWithExtras(context, indicator, dateStr, "top", null);
    }

    public static void start(Context context, int indicator){
        startWithExtras(context, indicator, null, null, null);
    }

    public static void startWithExtras(Context context, int indicator, String date, String scrollTo, String subTab) {
        CalendarUtil.startActivityWithBundle(context, HomeActivity.class, buildExtras(indicator, date, scrollTo, subTab));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme depends on whether the starting intent carries data
        if (getIntent() != null && getIntent().getData() != null) {
            setTheme(R.style.AppThemeForHome);
        } else {
            setTheme(R.style.AppThemeForHomeWhite);
        }
        // The theme chosen above has to be applied before super.onCreate and setContentView for
        // the window to use it.
        super.onCreate(savedInstanceState);
        // Checked before any layout or registration, so an instance flagged to finish does no
        // setup.
        if (finishIfRestarting()) {
            return;
        }

        setContentView(R.layout.activity_calendar_home);
        setupWindow();

        // A zero-duration transition removes the enter animation, matching the override in finish.
        overridePendingTransition(0, 0);

        NewUserPrefs.INSTANCE.recordFirstEntryHome();

        initTabs();

        startDeferredInit();
        initNotifications();
        // MSG_STARTUP loads the database files and festival data after a 200 ms delay.
        sendMessageDelayed(MSG_STARTUP, 200);

        // Codes 2, 1 and 4 are queued at 400, 500 and 1500 ms, staggering their work after
        // MSG_STARTUP.
        handler.sendEmptyMessageDelayed(2, 400);

        handleIntent(getIntent());
        registerRefreshReceiver();

        handler.sendEmptyMessageDelayed(1, 500);
        handler.sendEmptyMessageDelayed(4, 1500);

        adManager = new InterstitialAdManager();
        // Cold-start path: hotStart is false and there is no background time, so once the guide
        // closes showInterstitial calls loadAd unconditionally. adManager must already be set or
        // showInterstitial returns early.
        showInterstitialAfterGuide(false, null);
        // Pairs with the unregister in onDestroy, and is needed for showHotInterstitial to receive
        // BackgroundTime events.
        EventBus.getDefault().register(this);
        EventTracker.onEvent("\u4e3b\u9875-\u542f\u52a8");
        // Agreeing records consent and starts the heartbeat; disagreeing finishes the activity.
        // The other callbacks take no action.
        if (!StartupConfigPrefs.INSTANCE.isPrivacyAgreed()) {
            PermissionHelper.INSTANCE.showPrivacyDialog(this, new OnPrivacyCallback() {
                @Override
                public void onPrivacyPolicyClick() {
                    WebViewActivity.Companion.start(HomeActivity.this, null, ApiList.Companion.getCurrentHost() + ApiList.URL_PRIVACYPOLICY, null);
                }

                @Override
                public void onUserProtocolClick() {
                    WebViewActivity.Companion.start(HomeActivity.this, null, ApiList.Companion.getCurrentHost() + ApiList.URL_AGREE_PAGE, null);
                }

                @Override
                public void onPrivacyAndProtocolAgreed() {
                    StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
                    HeartbeatManager.Companion.startHeartbeat();
                }

                @Override
                public void onAgreeClick() {
                }

                @Override
                public void onDisagreeClick() {
                    finish();
                }

                @Override
                public void onError() {
                }
            });
        }
    }
    /**
     * Consumes the one-shot restart flag by clearing it before finishing, so only the launch that
     * sees it set is finished.
     */
    private boolean finishIfRestarting() {
        if (CalendarApplication.shouldFinishHome()) {
            CalendarApplication.setShouldFinishHome(false);
            finish();
            return true;
        }
        return false;
    }

    private void initTabs() {
        tabLayout = (HomeTabLayout) findViewById(R.id.home_activity_tab_layout);
        tabLayout.setTabListener(this);

        // The first tab refresh waits 225 ms on a cold start and 125 ms otherwise.
        int delay = CalendarApplication.isColdStart() ? 225 : 125;
        postDelayed(this::refreshTabs, delay);
    }

    private void refreshTabs() {
        tabLayout.refresh();
    }


    private void registerRefreshReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.runji.calendar.action.refresh_main_tab");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Registration
            // errors are swallowed.
            ContextCompat.registerReceiver(this, refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable ignored) {
        }
    }

    private void unregisterRefreshReceiver() {
        try {
            // unregisterReceiver throws if the receiver was never registered, as when registration
            // failed above, so errors are swallowed here too.
            unregisterReceiver(refreshReceiver);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CalendarApplication.setAppInBackground(false);
        AppSession.getInstance().refresh();

        if (adManager != null) {
            adManager.showAdIfReady();
        }

        if (notiPermGuideManager != null) {
            notiPermGuideManager.onHostResume();
        }

        // When the last config time is no longer valid, code 1 is queued again after 500 ms. When
        // the last startup time is no longer valid, code 3 is queued after 700 ms.
        if (!StartupConfigPrefs.INSTANCE.isDataValid(StartupHelper.INSTANCE.getLastConfigTime())) {
            handler.sendEmptyMessageDelayed(1, 500);
        }

        if (!StartupConfigPrefs.INSTANCE.isDataValid(StartupHelper.INSTANCE.getLastStartupTime())) {
            handler.sendEmptyMessageDelayed(3, 700);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused here, so it repeats the restart check and then processes the new
        // intent like onCreate does.
        if (finishIfRestarting()) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.what == MSG_STARTUP) {
            // Loads the database files and festival data, the startup work scheduled by
            // MSG_STARTUP in onCreate.
            StartupHelper.INSTANCE.loadDbFiles();
            StartupHelper.INSTANCE.loadFestivalData();
        } else if (msg.what == MSG_NOTIFY_FORTUNE) {
            NotificationUtils.showNotification(this, getString(R.string.notification_open_fortune_title), getString(R.string.notification_open_fortune_detail));
        }
    }

    @Override
    protected void onDeferredInit() {
        // Refreshes weather, preloads fortune data, refreshes the notification, starts the alert
        // service and reports the notification state.
        WeatherCache.INSTANCE.refreshCurrentCityWeather();
        FortuneDataManager.preload(this);
        NotificationHelper.refreshNotification(this);

        AlertService.startAlertService(this);
        reportNotificationState(this);
    }


    /**
     * Builds a new fragment for indicators 0 to 3 and returns null for any other value.
     */
    private BaseTabFragment createFragment(int indicator) {
        BaseTabFragment fragment = null;

        switch (indicator) {
            case 0:
                fragment = new CalendarTabFragment();
                break;
            case 1:
                fragment = new HuangLiTabFragment();
                break;
            case 2:
                fragment = new WeatherFragment();
                break;
            case 3:
                fragment = new FortuneTabFragment();
                break;
        }
        return fragment;
    }

    /**
     * Despite the name, it only looks up a fragment of the matching class already added to the
     * fragment manager, returning null if there is none.
     */
    private BaseTabFragment getOrCreateFragment(int indicator) {
        switch (indicator) {
            case 0:
                return findFragment(CalendarTabFragment.class);
            case 1:
                return findFragment(HuangLiTabFragment.class);
            case 2:
                return findFragment(WeatherFragment.class);
            case 3:
                return findFragment(FortuneTabFragment.class);
        }
        return null;
    }


    /**
     * Looks up the cached fragment for the tab bar's current indicator, or null if the tab bar or
     * cache is missing.
     */
    public BaseTabFragment getCurrentFragment() {
        if (tabLayout == null) {
            return null;
        }
        int indicator = tabLayout.getCurrentIndicator();
        return fragments != null ? fragments.get(indicator) : null;
    }

    private void initNotifications() {
        // The first record time is written only once, while it is still 0.
        if (NotificationUtils.getFirstRecordTime(this) == 0) {
            NotificationUtils.setFirstRecordTime(this, System.currentTimeMillis());
        }

        // The fortune notification is queued only when notifications are enabled, recording
        // applies, and nothing has been recorded today.
        if (NotificationHelper.isNotificationEnabled() && NotificationUtils.shouldRecord(this) && !NotificationUtils.isRecordedToday(this)) {
            sendMessage(MSG_NOTIFY_FORTUNE);
        }
    }

    private void prepareTab(int indicator) {
        // Shows the given tab while hiding the tab that HomeTabConfig reports as current.
        int currentBottom = HomeTabConfig.getCurrentTab();
        showTab(indicator, currentBottom);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private void showTab(int top, int bottom) {
        if (fragments == null) {
            fragments = new HashMap<>();
        }

        BaseTabFragment startFragment = null;
        if (HomeTabPolicy.isTabSupported(bottom)) {
            startFragment = fragments.get(bottom);
        }
        if (startFragment == null) {
            if (HomeTabPolicy.isTabSupported(bottom)) {
                startFragment = getOrCreateFragment(bottom);
                if (startFragment != null) {
                    fragments.put(bottom, startFragment);
                }
            }
        }

        BaseTabFragment showFragment = null;
        if (HomeTabPolicy.isTabSupported(top)) {
            showFragment = fragments.get(top);
        }
        if (showFragment == null) {
            if (HomeTabPolicy.isTabSupported(top)) {
                showFragment = getOrCreateFragment(top);
                if (showFragment != null) {
                    fragments.put(top, showFragment);
                }
            }
        }
        if (showFragment == null) {
            // This fallback does not check HomeTabPolicy, and createFragment returns null for
            // indicators outside 0 to 3.
            showFragment = createFragment(top);
            if (showFragment != null) {
                fragments.put(top, showFragment);
                // Adds the new fragment as a root in the container, with index 0 making it the one
                // initially shown.
                loadMultipleRootFragment(R.id.home_activity_fragment_container, 0, new ISupportFragment[]{showFragment});
            }
        }

        showHideFragment(showFragment, startFragment);
    }

    @Override
    public void onTabSelected(int indicator, int oldIndicator, boolean smoothScroll) {
        // Shows the newly selected tab and hides the previously selected one.
        showTab(indicator, oldIndicator);
    }

    @Override
    public void onTabUnSelect(int indicator, boolean smoothScroll) {
    }

    @Override
    public void onTabReSelect(int indicator, boolean smoothScroll) {
        // Re-runs showTab against the configured current tab, then asks the cached fragment to
        // refresh itself.
        prepareTab(indicator);

        BaseTabFragment fragment = null;
        if (fragments != null) {
            fragment = fragments.get(indicator);
        }
        if (fragment != null) {
            fragment.onRefreshRequest(smoothScroll);
        }
    }

    public void setIndicator(int indicator) {
        if (tabLayout != null) {
            tabLayout.setCurrentIndication(indicator);
        }
    }

    @Override
    public void onBackToFirstFragment() {
        // Switches back to the tab HomeTabConfig reports as the first tab.
        setIndicator(HomeTabConfig.getFirstTab());
    }

    @Override
    public void finish() {
        super.finish();
        // no exit animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets both timestamps and the tab config, then releases the receiver and the EventBus
        // registration taken in onCreate.
        StartupHelper.INSTANCE.setLastStartupTime(0);
        StartupHelper.INSTANCE.setLastConfigTime(0);

        HomeTabConfig.reset();
        unregisterRefreshReceiver();
        EventBus.getDefault().unregister(this);
    }


    private void reportNotificationState(Context context) {
        if (context == null) {
            return;
        }
        // Sends one analytics event when notifications are enabled and a different one when they
        // are not.
        if (NotificationHelper.isNotificationEnabled()) {
            EventTracker.onEvent("\u5f00\u542f\u901a\u77e5\u7528\u6237\u6570");
        } else {
            EventTracker.onEvent("\u5173\u95ed\u901a\u77e5\u7528\u6237\u6570");
        }
    }

    private void handleIntent(Intent intent) {
        // Clears the stored background-switch time on every call, even when the intent is null.
        CommonConfigPrefs.INSTANCE.setSwitchToBackgroundTime(0);
        if (intent == null) {
            return;
        }
        // A deep link handled by the push handler takes precedence and ends further processing.
        if (PushMessageHandler.INSTANCE.handleDeepLinkIntent(this,intent)) {
            return;
        }
        if (intent.getData() == null) {
            // Posting runs the handling after the current message. Intents without data go to the
            // indicator path; intents with data go to the URI opener.
            post(() -> handleIndicatorIntent(intent));
        } else {
            post(() -> handleDataIntent(intent));
        }
    }

    private void handleIndicatorIntent(Intent intent) {
        // The extras must reach the fragment before clearIntentExtras removes them.
        applyIndicatorExtra(intent);
        clearIntentExtras(intent);
    }

    private void handleDataIntent(Intent intent) {
        handleUriIntent(intent);
        clearIntentExtras(intent);
    }

    private void handleUriIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            DeepLinkBuilder.open(this, uri);
        }
    }

    private void applyIndicatorExtra(Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 means no indicator extra, so the current tab is kept. The current fragment still
        // receives the intent to read date, scroll or sub-tab extras.
        int startingIndicator = intent.getIntExtra(EXTRA_INDICATOR, -1);
        if (startingIndicator != -1) {
            setIndicator(startingIndicator);
        }
        BaseTabFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onIntentReceived(intent);
        }
    }

    private void clearIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // consume the data and extras once they have been handled
        intent.setData(null);
        // EXTRA_PERMISSION is not removed here.
        intent.removeExtra(EXTRA_DATE);
        intent.removeExtra(EXTRA_INDICATOR);
        intent.removeExtra(EXTRA_SCROLL_TO);
        intent.removeExtra(EXTRA_SUB_TAB);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHotInterstitial(BackgroundTime time) {
        showInterstitialAfterGuide(true, time);
    }

    private void showInterstitialAfterGuide(final boolean hotStart, final BackgroundTime backgroundTime) {
        // If the app was in the background at least the configured interval, any current ad is
        // dismissed first. For example, with a 30000 ms interval and 45000 ms in the background,
        // the ad is dismissed.
        if (adManager != null && backgroundTime != null && backgroundTime.getBackgroundTime() >= CommonConfigPrefs.INSTANCE.getHotStartInterstitialIntervalMs()) {
            adManager.dismissAd();
        }
        // Returns without showing a dialog while the guide is already open or an ad is still
        // loading.
        if (dialogShowing || (adManager != null && adManager.isLoading())) {
            return;
        }
        dialogShowing = true;

        // The manager is kept so onResume can forward onHostResume. All three guide outcomes clear
        // the flag and request the interstitial.
        notiPermGuideManager = NotiPermGuideManager.Companion.show(this, 1, true, new NotiPermGuideManager.GuideCallback() {
            @Override
            public void onCancelClicked() {
                super.onCancelClicked();
                dialogShowing = false;
                showInterstitial(hotStart, backgroundTime);
            }

            @Override
            public void onDialogForbidden() {
                super.onDialogForbidden();
                dialogShowing = false;
                showInterstitial(hotStart, backgroundTime);
            }

            @Override
            public void onNotiPermGuideFinished() {
                super.onNotiPermGuideFinished();
                dialogShowing = false;
                showInterstitial(hotStart, backgroundTime);
            }
        });
    }

    private void showInterstitial(boolean hotStart, BackgroundTime backgroundTime) {
        if (adManager == null) {
            return;
        }

        // A hot start with a background time asks the manager to load only if due for that
        // duration. A cold start loads directly, and a hot start without a time loads nothing.
        if (hotStart && backgroundTime != null) {
            adManager.loadAdIfDue(this, backgroundTime.getBackgroundTime());
        } else if (!hotStart) {
            adManager.loadAd(this);
        }
    }
}
