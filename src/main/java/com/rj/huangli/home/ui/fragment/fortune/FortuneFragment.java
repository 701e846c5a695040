/*
 * Hosts the fortune screen: a header with the user's name, avatar and birthday, and a ViewPager
 * with one page fragment for each fortune period that has data for the user. initViews finds the
 * views, fills the header and builds the tab list, then creates the pager adapter on that same
 * list, so later buildTabs calls refill the list the adapter reads. reload rebuilds the header and
 * tabs and refreshes pages, while selectSubTab jumps to a tab by tag after a delay. A Marker event
 * on EventBus shows a reward video. When the video closes or fails, the data manager is told which
 * tab type was shown and the current page reloads.
 */
package com.rj.huangli.home.ui.fragment.fortune;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.util.Analytics;
import com.rj.adsdk.advideo.callback.RjAdVideoCallback;
import com.rj.adsdk.advideo.config.RjAdVideoConfig;
import com.rj.adsdk.open.RjAdSdk;
import com.rj.huangli.R;
import com.rj.huangli.activity.UserInformationActivity;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.bean.fortune.FortuneTab;
import com.rj.huangli.c.Marker;
import com.rj.huangli.constant.ApiRequester;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.fragment.CalendarBaseFragment;
import com.rj.huangli.http.entity.tab.fortune.FortuneYear;
import com.rj.huangli.prefs.FortunePrefs;
import com.rj.huangli.prefs.LocalPushPrefs;
import com.rj.huangli.utils.ActivityUtils;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.ListUtils;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.DefNestedScrollView;
import com.rj.huangli.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FortuneFragment extends CalendarBaseFragment {
    /**
     * 运势：今日
     */
    public static final int TAB_TODAY = 0;

    /**
     * 运势：明日
     */
    public static final int TAB_TOMORROW = 1;

    /**
     * 运势：本周
     */
    public static final int TAB_WEEK = 2;

    /**
     * 运势：本月
     */
    public static final int TAB_MONTH = 3;

    /**
     * 运势：流年
     */
    public static final int TAB_YEAR = 4;

    /**
     * These are the tags accepted by selectSubTab. findTabIndex maps each one to its tab type, and
     * an unknown tag maps to TAB_TODAY.
     */
    public static final String TAG_TODAY = "today";
    public static final String TAG_TOMORROW = "tomorrow";
    public static final String TAG_WEEK = "";
    public static final String TAG_MONTH = "month";
    public static final String TAG_YEAR = "year";

    private UserInformation userInfo = null;

    /**
     * Set in initViews. buildTabs works on a copy, so moving the date forward for tomorrow leaves
     * this value unchanged.
     */
    private Calendar today = null;

    private ImageView headView;
    private TextView nameView;
    private TextView editInfoView;
    private TextView birthdayView;

    private DefNestedScrollView scrollView = null;
    private ViewPager viewPager = null;
    private FortunePagerAdapter pagerAdapter = null;
    private PagerSlidingTabStrip tabStrip = null;

    /**
     * Holds only the tabs whose data exists, in the order today, tomorrow, week, month, year, so
     * an index is not a tab type. For example, with no tomorrow data the list is today, week,
     * month, year, and TAB_WEEK (2) sits at index 1. The pager adapter keeps a reference to this
     * same list.
     */
    private ArrayList<FortuneTab> tabs = new ArrayList<>();

    private PageListener pageListener = new PageListener();

    /**
     * Index into tabs of the selected page, kept by PageListener and selectSubTab. It is used to
     * find the page fragment to refresh and the tab type to report.
     */
    private int currentPos = 0;
    /**
     * Read when the delayed runnable runs, so when selectSubTab is called several times in quick
     * succession the last tag wins.
     */
    private String targetTag = null;

    public void setUserInformation(UserInformation userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so Marker events reach onRewardVideoPlay between
        // the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater == null ? null : inflater.inflate(R.layout.fragment_fortune, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Analytics.EventTracker.track("");

        ApiRequester.INSTANCE.sendRequest(1);
        LocalPushPrefs.INSTANCE.recordUserAction(1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Analytics.EventTracker.track("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View contentView) {
        today = Calendar.getInstance();

        headView = contentView.findViewById(R.id.headIv);
        nameView = contentView.findViewById(R.id.nameTv);
        editInfoView = contentView.findViewById(R.id.editInfoTv);
        birthdayView = contentView.findViewById(R.id.birthdayTv);
        editInfoView.setOnClickListener(new ThrottledClickListener(v -> onEditInfoClick(v)));

        // The header is filled and the tabs are built before the adapter is created, because the
        // adapter takes the tab list at construction.
        bindUserInfo();

        buildTabs();

        scrollView = contentView.findViewById(R.id.fortuneScrollView);
        scrollView.setFixGesture(true);

        viewPager = contentView.findViewById(R.id.fortune_ViewPager);
        // A limit of 4 keeps up to four pages alive on each side. buildTabs adds at most five
        // tabs, so every page stays in memory.
        viewPager.setOffscreenPageLimit(4);

        // Clearing first keeps a repeated call from adding a second listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(pageListener);

        tabStrip = contentView.findViewById(R.id.fortune_tabLayout);

        pagerAdapter = new FortunePagerAdapter(getChildFragmentManager(), tabs);

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    private void onEditInfoClick(View v) {
        if (activity == null) {
            return;
        }

        Analytics.EventTracker.track("");

        UserInformationActivity.startEdit(activity);
    }

    private void bindUserInfo() {
        // Does nothing until the views exist. The header is filled on a later call made after
        // initViews.
        if (userInfo == null || headView == null) {
            return;
        }

        // Any gender value other than female, including null, shows the male image.
        if (TextUtils.equals(userInfo.getGender(), "female")) {
            headView.setImageResource(R.drawable.fortune_user_female);
        } else {
            headView.setImageResource(R.drawable.fortune_user_male);
        }

        nameView.setText(userInfo.getName());
        birthdayView.setText(userInfo.getFormatBirthday());
    }

    private void reportCurrentTab() {
        // Nothing is sent for an index outside the list, a null activity or a null tab.
        if (activity == null || tabs == null || currentPos < 0 || currentPos >= tabs.size()) {
            return;
        }
        FortuneTab tab = tabs.get(currentPos);
        if (tab == null) {
            return;
        }
        String event = null;
        // For tomorrow, week and month, the event depends on whether FortunePrefs reports that tab
        // as locked. A type outside the five leaves event null.
        switch (tab.getType()) {
            case TAB_TODAY:
                event = "";
                break;
            case TAB_TOMORROW:
                event = FortunePrefs.INSTANCE.isTomorrowLocked() ? "" : "";
                break;
            case TAB_WEEK:
                event = FortunePrefs.INSTANCE.isWeekLocked() ? "" : "";
                break;
            case TAB_MONTH:
                event = FortunePrefs.INSTANCE.isMonthLocked() ? "" : "";
                break;
            case TAB_YEAR:
                event = "";
                break;
        }

        Analytics.EventTracker.track(event);
    }

    public void selectSubTab(String tag) {
        targetTag = tag;
        // The jump runs 500 ms later. It stops if the pager or tabs are not there yet or the
        // stored tag is empty.
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager == null || tabs == null || tabs.size() <= 0) {
                    return;
                }
                if (TextUtils.isEmpty(targetTag)) {
                    return;
                }
                // currentPos is set before setCurrentItem. When the pager is already on that page
                // it fires no selection, and the index would otherwise not update.
                currentPos = findTabIndex(targetTag);
                if (viewPager.getCurrentItem() != currentPos) {
                    viewPager.setCurrentItem(currentPos);
                }
            }
        }, 500L);
    }

    /**
     * Maps the tag to a tab type, then returns the first index holding that type. A null list or a
     * missing type gives 0. For example, tag month with tabs today, tomorrow, month returns 2, and
     * with tabs today, week it returns 0.
     */
    private int findTabIndex(String tag) {
        if (tabs == null) {
            return 0;
        }

        int targetType = TAB_TODAY;
        if (TextUtils.equals(tag, TAG_TODAY)) {//今天
            targetType = TAB_TODAY;
        } else if (TextUtils.equals(tag, TAG_TOMORROW)) {//明天
            targetType = TAB_TOMORROW;
        } else if (TextUtils.equals(tag, TAG_WEEK)) {//本周
            targetType = TAB_WEEK;
        } else if (TextUtils.equals(tag, TAG_MONTH)) {//本月
            targetType = TAB_MONTH;
        } else if (TextUtils.equals(tag, TAG_YEAR)) {//流年
            targetType = TAB_YEAR;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (targetType == tabs.get(i).getType()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A context is needed for the titles. Without one, the list is left as it was.
     */
    private void buildTabs() {
        if (getContext() == null) {
            return;
        }
        if (tabs == null) {
            tabs = new ArrayList<>();
        } else {
            // The list is cleared in place rather than replaced, so the pager adapter, which holds
            // this same list, sees the new tabs.
            tabs.clear();
        }
        Calendar tempDate = CalendarUtil.copyCalendar(today);
        if (FortuneDataManager.getTodayFortune(userInfo, tempDate) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_today), TAB_TODAY));
        }
        // The copy moves one day forward for the tomorrow lookup. The week, month and year lookups
        // take only the user.
        tempDate.add(Calendar.DAY_OF_WEEK, 1);
        if (FortuneDataManager.getTomorrowFortune(userInfo, tempDate) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_tomorrow), TAB_TOMORROW));
        }
        if (FortuneDataManager.getWeekFortune(userInfo) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_week), TAB_WEEK));
        }
        if (FortuneDataManager.getMonthFortune(userInfo) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_month), TAB_MONTH));
        }
        FortuneYear yearFortune = FortuneDataManager.getYearFortune(userInfo);
        if (yearFortune != null) {
            String tabTitle = yearFortune.getTabTitle();
            // Uses the year data's own tab title when it has one, otherwise the default string.
            String title = TextUtils.isEmpty(tabTitle) ? getString(R.string.fortune_tab_year) : tabTitle;
            tabs.add(new FortuneTab(title, TAB_YEAR));
        }
    }

    void reload() {
        bindUserInfo();

        buildTabs();
        if (viewPager == null || pagerAdapter == null) {
            return;
        }

        // Because getItemPosition returns POSITION_NONE, this makes the pager recreate each page
        // through getItem for the tab now at its index.
        pagerAdapter.notifyDataSetChanged();

        // Returns to the saved index. ViewPager clamps it if the new list is shorter.
        viewPager.setCurrentItem(currentPos);
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }

        if (tabs == null || tabs.size() <= 0) {
            return;
        }

        // If the pager ended on a page other than currentPos, the stored pages are only flagged to
        // refresh later. Otherwise only the visible page refreshes now.
        if (currentPos != viewPager.getCurrentItem()) {
            for (int i = 0; i < tabs.size(); i++) {
                FortunePagerFragment fragment = pagerAdapter.fragmentAt(i);
                if (fragment == null) {
                    continue;
                }
                fragment.setRefreshPending(true);
            }
        } else if (currentPos >= 0 && currentPos < tabs.size()) {
            FortunePagerFragment fragment = pagerAdapter.fragmentAt(currentPos);
            if (fragment != null) {
                fragment.refresh();
            }
            // setCurrentItem fires no selection for the page already shown, so for the first tab
            // the listener is called directly to record and report it.
            if (currentPos == 0) {
                pageListener.onPageSelected(0);
            }
        }
    }

    /**
     * Returns -1 when the list is empty or the position is past its end. refreshAfterReward passes
     * this value to FortuneDataManager.
     */
    private int tabTypeAt(int position) {
        if (tabs == null || tabs.isEmpty() || position >= tabs.size()) {
            return -1;
        }
        FortuneTab tab = tabs.get(position);
        return tab == null ? -1 : tab.getType();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPos in step with page changes before the tab event is sent.
            currentPos = position;
            reportCurrentTab();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    static class FortunePagerAdapter extends FragmentStatePagerAdapter {
        private List<FortuneTab> tabs;
        /**
         * Remembers the last fragment made for each position so the host can refresh it. getItem
         * overwrites the entry each time it builds that position again.
         */
        private SparseArray<FortunePagerFragment> fragments = new SparseArray<>();

        public FortunePagerAdapter(FragmentManager fm, List<FortuneTab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        public void setTabs(List<FortuneTab> tabs) {
            this.tabs = tabs;
        }

        public FortunePagerFragment fragmentAt(int pos) {
            return fragments.get(pos);
        }

        @Override
        public Fragment getItem(int position) {
            // A position with no tab falls back to a today page.
            FortuneTab tab = null;
            int type = TAB_TODAY;
            if (tabs != null && (tab = ListUtils.getItem(tabs, position)) != null) {
                type = tab.getType();
            }
            FortunePagerFragment fragment = FortunePagerFragment.newInstance(type);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A reload can bring another set of tabs, so each page is made again for the tab now at its place.
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (tabs != null && position >= 0 && position < tabs.size()) {
                FortuneTab tab = tabs.get(position);
                if (tab != null) {
                    return tab.getTitle();
                }
            }
            return super.getPageTitle(position);
        }
    }

    /**
     * Subscriber for Marker events posted on EventBus. It returns at once when the activity is no
     * longer alive.
     */
    @Subscribe
    public void onRewardVideoPlay(Marker marker) {
        if (!ActivityUtils.isActivityAlive(getActivity())) {
            return;
        }
        // The reward video uses ad position 1404. Of the callbacks, only onAdFail and onAdClosed
        // act, and both run the same refresh.
        RjAdVideoConfig config = new RjAdVideoConfig
                .Builder()
                .setActivity(activity)
                .setAdPos(1404)
                .setCsjAdId("")
                .setGdtAdId("")
                .setHyAdId("")
                .setBdAdId("")
                .setVideoCallback(new RjAdVideoCallback() {
                    @Override
                    public void onReloadDialogShow(int cur) {

                    }

                    @Override
                    public void onReloadDialogClose(int cur) {

                    }

                    @Override
                    public void onAdLoad() {

                    }

                    @Override
                    public void onVideoPlay() {

                    }

                    @Override
                    public void onVideoFinish() {

                    }

                    @Override
                    public void onAdFail(int errCode) {
                        refreshAfterReward();
                    }

                    @Override
                    public void onAdClosed() {
                        refreshAfterReward();
                    }

                    @Override
                    public void onAdClick() {
                    }

                }).build();
        RjAdSdk.showRewardVideo(config);
    }

    /**
     * Tells FortuneDataManager the type of the shown tab, or -1 if currentPos has no tab. It then
     * asks that page's fragment, if one was made, to load when ready.
     */
    private void refreshAfterReward() {
        FortuneDataManager.onRewardVideoEnd(tabTypeAt(currentPos));
        //页面刷新
        if (pagerAdapter == null) {
            return;
        }
        FortunePagerFragment pagerFragment = pagerAdapter.fragmentAt(currentPos);
        if (pagerFragment != null) {
            pagerFragment.loadIfReady();
        }
    }
}
