/*
 * Hosts the fortune tab. When the activity is created it loads the saved user profile and puts a
 * FortuneFragment (valid profile) or a FortuneSampleFragment into the holder frame, then asks
 * FortuneDataManager for data through fetchListener. Fetch results come back through that
 * listener, which hides the loading indicator, shows or hides the error view and broadcasts an
 * update action. A receiver registered on the activity handles that update action and a refresh
 * action, reloading or swapping the child fragment. The loading flag lets only one fetch run at a
 * time, refreshPending holds a refresh until the tab is visible, and updatePending stops the
 * fragment's own broadcast from refreshing the content twice.
 */
package com.rj.huangli.home.ui.fragment.fortune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rj.adsdk.view.ErrorView;
import com.rj.huangli.R;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.home.ui.fragment.BaseTabFragment;
import com.rj.huangli.notification.NotiPermGuideManager;
import com.rj.huangli.notification.NotificationHelper;
import com.rj.huangli.utils.ActivityUtils;
import com.rj.huangli.utils.NetworkUtils;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.SimpleTitleBar;
import com.app.util.ToastUtils;
import com.rj.util.analytics.EventTracker;

public class FortuneTabFragment extends BaseTabFragment {

    /**
     * loadUserInfo never leaves this null: it substitutes an empty UserInformation, so isValid
     * alone decides between the sample and the real fortune.
     */
    private UserInformation userInfo;
    private SimpleTitleBar titleBar;
    private ErrorView errorView;

    /**
     * Only one child is added to holder_frame at first; sampleFragment is cleared once the sample
     * is replaced by the real fortune.
     */
    private FortuneSampleFragment sampleFragment = null;
    private FortuneFragment fortuneFragment = null;

    /**
     * Set by refreshData, or by a refresh broadcast that arrives while the fragment is not
     * resumed; onSupportVisible consumes it and fetches.
     */
    private boolean refreshPending = false;
    /**
     * Sub-tab name from the last intent. It is handed to fortuneFragment on the next visibility
     * and then cleared, so it applies once.
     */
    private String subTab;

    /**
     * Static, so it is shared across instances: set true when any fetch ends (success, failure or
     * abort) and reset in onDestroy.
     */
    public static boolean dataLoaded = false;
    public static boolean adEnabled = true;
    /**
     * Guards requestFortuneData. Set when a fetch starts and cleared by onSuccess, onFailed and
     * onAbort, but not by onStart.
     */
    private boolean loading = false;
    /**
     * Set in onSuccess just before the update broadcast. The receiver then skips one
     * refreshContent and clears the flag, so a fetch this fragment made itself refreshes the
     * content only once.
     */
    private boolean updatePending = false;

    private NotiPermGuideManager notiPermGuideManager = null;
    private boolean permGuideShown = false;// 是否显示过通知引导
    private TextView permTipView = null;
    /**
     * Loaded and given bounds on first use, then reused on every later tip refresh.
     */
    private Drawable subscribeIcon = null;

    @Override
    protected void refreshData() {
        // Only marks the refresh; the fetch itself happens in onSupportVisible, so a hidden tab
        // does not load.
        refreshPending = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataLoaded = false;

        // Unregistering a receiver that was never registered throws IllegalArgumentException, for
        // example when registerRefreshReceiver failed; the catch absorbs that case.
        try {
            if (activity != null && refreshReceiver != null) {
                activity.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_fortune_tab, container, false) : null;
    }

    @Override
    protected void setupViews(View parent) {
        if (parent == null || activity == null) {
            return;
        }
        titleBar = parent.findViewById(R.id.title_bar);
        activity.setClipPaddingView(titleBar);

        errorView = parent.findViewById(R.id.view_error);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The profile must be loaded before its validity picks the child fragment below.
        loadUserInfo();

        // Registered on the activity and kept until onDestroy, so broadcasts also arrive while
        // this tab is hidden.
        registerRefreshReceiver();

        if (userInfo != null && userInfo.isValid()) {
            showFortuneFragment();
            titleBar.setDividerVisibility(View.GONE);
        } else {
            showSampleFragment();
            titleBar.setDividerVisibility(View.VISIBLE);
        }

        // Initialisation must come before the hasFortuneData check and the fetch below.
        if (!FortuneDataManager.isInitialized()) {
            FortuneDataManager.init(activity);
        }

        // The offline error (type 1) appears only when there is no cached data to show. The fetch
        // below is issued in both cases.
        if (!FortuneDataManager.hasFortuneData() && !NetworkUtils.isNetworkAvailable()) {
            errorView.show(true, 1, this::onRetryClicked);
        } else {
            errorView.show(false, 0, null);
        }

        requestFortuneData();
    }

    private void onRetryClicked(View v) {
        requestFortuneData();
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (intent != null) {
            subTab = intent.getStringExtra("subTab");
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // The deferred refresh runs first, then the pending sub-tab is applied, and the permission
        // tip is re-evaluated each time the tab becomes visible.
        if (refreshPending) {
            refreshPending = false;
            requestFortuneData();
        }

        // subTab is cleared only once fortuneFragment exists, so a sub-tab requested while the
        // sample shows waits until the real fortune is in place.
        if (fortuneFragment != null) {
            fortuneFragment.selectSubTab(subTab);
            subTab = null;
        }

        updatePermGuideTips();
    }

    private void updatePermGuideTips() {
        // Without a saved profile no tip is shown. Any guide still open from openPermGuide is
        // dismissed before the tip is rebuilt.
        if (UserInformationPrefs.getUserInformation(activity) == null) return;

        if (notiPermGuideManager != null) {
            notiPermGuideManager.dismiss();
        }

        boolean notiOpened = NotificationHelper.isNotificationEnabled();
        // Notifications off: the tip view is created once and installed as the title bar's right
        // menu, then enabled and styled with the main colour, the subscribe icon and the guide
        // text.
        if (!notiOpened) {
            permGuideShown = true;
            if (permTipView == null) {
                permTipView = new TextView(activity);
                permTipView.setTextSize(16);
                permTipView.setGravity(Gravity.CENTER);
                permTipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                permTipView.setOnClickListener(new ThrottledClickListener(this::onPermGuideClicked));
                titleBar.setRightMenu(permTipView);
            }

            permTipView.setEnabled(true);

            if (subscribeIcon == null) {
                subscribeIcon = ContextCompat.getDrawable(activity, R.drawable.icon_subscribe_fortune);
                if (subscribeIcon != null) {
                    subscribeIcon.setBounds(0, 0, subscribeIcon.getIntrinsicWidth(), subscribeIcon.getIntrinsicHeight());
                }
            }

            permTipView.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
            permTipView.setCompoundDrawables(subscribeIcon, null, null, null);
            permTipView.setText(R.string.noti_perm_guide_fortune_tips);

        } else if (permTipView != null) {
            permTipView.setTextColor(ContextCompat.getColor(activity, R.color.text_gray2));
            permTipView.setCompoundDrawables(null, null, null, null);
            permTipView.setText(permGuideShown ? getString(R.string.noti_perm_guide_fortune_tips_opened) : null);
            permTipView.setEnabled(false);
        }
    }

    private void onPermGuideClicked(View v) {
        openPermGuide();
        EventTracker.onEvent("");
    }

    private void openPermGuide() {
        // The returned manager is kept so the next updatePermGuideTips can dismiss the guide.
        notiPermGuideManager = NotiPermGuideManager.Companion.show(getContext(), 2, true, null);
    }

    private FortuneDataManager.FetchFortuneListener fetchListener = new FortuneDataManager.FetchFortuneAdapter() {
        @Override
        public void onStart() {
            if (activity != null) activity.showLoading("", true);

            // Toasts require a live activity and an attached fragment. markFetchTipShown records
            // the tip so shouldShowFetchTip can limit how often it appears.
            if (ActivityUtils.isActivityAlive(activity) && isAdded()) {
                if (FortuneDataManager.shouldShowFetchTip(activity)) {
                    ToastUtils.showResource(R.string.fetch_fortune);
                    FortuneDataManager.markFetchTipShown(activity);
                }
            }
        }

        @Override
        public void onSuccess() {
            // Stamps the base class's refreshTime with the completion time of this fetch.
            refreshTime = System.currentTimeMillis();

            loading = false;
            // updatePending must be set before the broadcast below so this fragment's own receiver
            // skips the duplicate refreshContent; refreshContent is instead called directly at the
            // end.
            updatePending = true;
            dataLoaded = true;

            if (errorView != null) {
                errorView.show(false, 0, null);
            }

            if (activity != null) {
                activity.sendBroadcast(new Intent("com.runji.calendar.action.update_fortune"));
                activity.hideLoading();
            }

            if (ActivityUtils.isActivityAlive(activity) && isAdded()) {
                refreshContent();
            }
        }

        @Override
        public void onFailed() {
            loading = false;
            dataLoaded = true;

            if (activity != null) {
                activity.hideLoading();
            }

            if (ActivityUtils.isActivityAlive(activity) && isAdded()) {
                // The failure toast uses the same shouldShowFetchTip check but is not recorded
                // with markFetchTipShown.
                if (FortuneDataManager.shouldShowFetchTip(activity)) {
                    ToastUtils.showResource(R.string.fetch_fortune_failed);
                }
            }

            // The error view (type 2, with retry) appears only when nothing is cached. With cached
            // data the old content stays on screen.
            if (!FortuneDataManager.hasFortuneData()) {
                errorView.show(true, 2, this::onRetry);
            }
        }

        private void onRetry(View v) {
            requestFortuneData();
        }

        @Override
        public void onAbort() {
            loading = false;
            dataLoaded = true;

            if (activity != null) {
                activity.hideLoading();
            }
        }
    };

    private void loadUserInfo() {
        // Re-read on every call, so refreshContent picks up a profile saved since the last load.
        userInfo = UserInformationPrefs.getUserInformation(activity);
        // 为空时兜底
        if (userInfo == null) {
            userInfo = new UserInformation();
        }
    }

    private void registerRefreshReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.runji.calendar.action.refresh_fortune");
            intentFilter.addAction("com.runji.calendar.action.update_fortune");
            if (activity != null) {
                activity.registerReceiver(refreshReceiver, intentFilter);
            }
        } catch (Exception ignored) {
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            // Refresh action: fetch now if the fragment is resumed; otherwise defer to
            // onSupportVisible through refreshPending.
            if (TextUtils.equals("com.runji.calendar.action.refresh_fortune", intent.getAction())) {
                if (isResumed()) {
                    refreshPending = false;
                    requestFortuneData();
                } else {
                    refreshPending = true;
                }
            } else if (TextUtils.equals("com.runji.calendar.action.update_fortune", intent.getAction())) {
                // Update action: skipped once after this fragment's own successful fetch. Any
                // other update broadcast reloads the content.
                if (!updatePending) {
                    refreshContent();
                }
                updatePending = false;
            }
        }
    };

    /**
     * With an already valid profile, it re-reads the profile and reloads the existing
     * FortuneFragment. Otherwise it re-reads the profile: if the profile is now valid, the sample
     * is replaced by FortuneFragment; if it is still invalid, the sample is asked to load.
     */
    private void refreshContent() {
        if (userInfo != null && userInfo.isValid()) {
            loadUserInfo();
            updateFortuneFragment();
            titleBar.setDividerVisibility(View.GONE);
        } else {
            loadUserInfo();
            if (userInfo != null && userInfo.isValid()) {
                replaceWithFortuneFragment();
                sampleFragment = null;
                titleBar.setDividerVisibility(View.GONE);
            } else if (sampleFragment != null) {
                sampleFragment.loadIfReady();
                titleBar.setDividerVisibility(View.VISIBLE);
            }
        }
    }

    private void showSampleFragment() {
        try {
            if (sampleFragment == null) {
                sampleFragment = new FortuneSampleFragment();
            }
            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // though the transaction can then be lost on restore. Exceptions are swallowed, which
            // would leave the frame empty.
            getChildFragmentManager().beginTransaction().add(R.id.holder_frame, sampleFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    private void showFortuneFragment() {
        try {
            if (fortuneFragment == null) {
                fortuneFragment = new FortuneFragment();
                // The profile is passed in only when the fragment is created; later changes reach
                // it through updateFortuneFragment.
                fortuneFragment.setUserInformation(userInfo);
            }
            getChildFragmentManager().beginTransaction().add(R.id.holder_frame, fortuneFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    private void replaceWithFortuneFragment() {
        try {
            if (fortuneFragment == null) {
                fortuneFragment = new FortuneFragment();
                fortuneFragment.setUserInformation(userInfo);
            }
            // replace removes whatever holder_frame holds, here the sample fragment, before adding
            // the fortune fragment.
            getChildFragmentManager().beginTransaction().replace(R.id.holder_frame, fortuneFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    private void updateFortuneFragment() {
        if (fortuneFragment != null) {
            fortuneFragment.setUserInformation(userInfo);
            fortuneFragment.reload();
        }
    }

    // 请求运势数据
    private void requestFortuneData() {
        // Calls made while a fetch is running are ignored until a listener callback clears
        // loading.
        if (loading) return;

        loading = true;

        // Passes the profile read straight from prefs, which can be null, rather than the userInfo
        // field.
        FortuneDataManager.fetchFortune(activity, UserInformationPrefs.getUserInformation(activity), true, false, false, fetchListener);
    }

}
