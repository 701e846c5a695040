/*
 * Drives the calendar tab: a month pager built from three reused week lists is the header of a
 * RecyclerView of cards, and a week strip floats over the list while the month scrolls away. A day
 * chosen by tap, floating strip, title date picker, intent or back-to-today goes through
 * onSelectedDayChanged or navigateToDate, which update selectedDate and the page index fields.
 * refreshAll then points the three SimpleWeeksAdapter slots at their months, redraws them and
 * sizes the pager to the month's row count. Card data comes from the presenter through
 * onFetchSuccess, while broadcasts, EventBus events and handler messages trigger partial or full
 * refreshes. initData must run first, because the offsets, adapters and pages read the dates and
 * heights it sets.
 */
package com.rj.huangli.home.calendar.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.rj.huangli.R;
import com.rj.huangli.activity.AllEventsActivity;
import com.rj.huangli.activity.SettingsActivity;
import com.rj.huangli.adapter.CalendarPagerAdapter;
import com.rj.huangli.adapter.InfinitePagerAdapter;
import com.rj.huangli.adapter.SimpleWeeksAdapter;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.c.Stub;
import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.data.DayLabel;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.event.EventDayCache;
import com.rj.huangli.festival.FestivalsInDayActivity;
import com.rj.huangli.holiday.HolidayManager;
import com.rj.huangli.home.base.binder.AdBinder;
import com.rj.huangli.home.base.binder.AdFallbackBinder;
import com.rj.huangli.home.base.model.AdFeedItem;
import com.rj.huangli.home.calendar.CalendarTabHelper;
import com.rj.huangli.home.calendar.model.CalendarCardItem;
import com.rj.huangli.home.calendar.model.FestivalItem;
import com.rj.huangli.home.calendar.model.FestivalMoreItem;
import com.rj.huangli.home.calendar.model.FortuneCardItem;
import com.rj.huangli.home.calendar.model.HuangLiCardItem;
import com.rj.huangli.home.calendar.presenter.CalendarTabPresenterImpl;
import com.rj.huangli.home.calendar.view.binder.FestivalHeaderBinder;
import com.rj.huangli.home.calendar.view.binder.FestivalMoreBinder;
import com.rj.huangli.home.calendar.view.binder.FestivalNormalBinder;
import com.rj.huangli.home.calendar.view.binder.FortuneCardBinder;
import com.rj.huangli.home.calendar.view.binder.HuangLiCardBinder;
import com.rj.huangli.home.calendar.view.binder.ToolsCardBinder;
import com.rj.huangli.home.ui.fragment.BaseTabFragment;
import com.rj.huangli.http.entity.card.CardCommon;
import com.rj.huangli.http.entity.tab.CalendarTabEntity;
import com.rj.huangli.notification.NotiPermGuideManager;
import com.rj.huangli.notification.NotificationHelper;
import com.rj.huangli.permission.PermissionHelper;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.prefs.NewUserPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.CompletableCallback;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.ListUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.AdSideView;
import com.rj.huangli.view.AdTitleView;
import com.rj.huangli.view.AlertTimePicker;
import com.rj.huangli.view.InfiniteViewPager;
import com.rj.huangli.view.MainFloatWeekView;
import com.rj.huangli.view.MeasureListView;
import com.rj.huangli.view.WeekHeaderView;
import com.rj.huangli.weather.WeatherCache;
import com.rj.huangli.widget.multitype.HeaderBinder;
import com.rj.huangli.widget.multitype.MultiTypeAdapter;
import com.app.util.ToastUtils;
import com.rj.util.analytics.EventTracker;
import com.rj.util.thread.ThreadUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for calendar tab.
 */

public class CalendarTabFragment extends BaseTabFragment
        implements ViewPager.OnPageChangeListener,
        SimpleWeeksAdapter.OnSelectedDayListener,
        ICalendarTabView, OnLimitClickListener {

    /**
     * 不同月份选中日期时，延迟跳转的时间
     */
    private static final long SWITCH_MONTH_DELAY = 150L;
    /**
     * 页数
     */
    private static final int PAGER_COUNT = 3;
    /**
     * 列表首项位置
     */
    private static final int FIRST_POSITION = 0;
    /**
     * Handler message id. onPageScrollStateChanged queues it 40 ms after the pager goes idle, and
     * onPageSelected sends it after an instant jump; onMessage answers it with refreshAll.
     */
    private static final int MSG_REFRESH_VIEW = 101010;

    private RecyclerView mainRecyclerView;      // 日历中的切片数据表
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter mainAdapter;

    private TextView titleDateText;             // 标题中的日期
    private ImageView titleDateIcon;            // 标题的日期三角标
    private View backToTodayView;               // 返回今日
    private AdTitleView titleAdView;            // 顶部小广告
    private WeekHeaderView weekHeaderView;    // 星期栏
    private InfiniteViewPager infiniteViewPager;          // 日历中的月视图
    /**
     * One list per pager slot, created in initPagerAdapter and handed to CalendarPagerAdapter. The
     * list at index i shows weekAdapters[i].
     */
    private List<ListView> measureListViews = new ArrayList<>(PAGER_COUNT);   // 自定义ListView，用来调整日历的高度
    /**
     * Indexed by pager slot. refreshPagesData gives the shown slot the current month, the next
     * slot the following month and the third slot the previous month. Entries stay null until
     * initPagerAdapter runs, so every loop over them skips nulls.
     */
    private SimpleWeeksAdapter[] weekAdapters = new SimpleWeeksAdapter[PAGER_COUNT];  // 自定义日历适配器
    private MainFloatWeekView floatWeekView;      // 悬停布局
    private AdSideView sideAdView;                // 侧边栏广告

    private CalendarTabPresenterImpl tabPresenter;
    private EventDayCache eventManager;         // 加载标注信息
    /**
     * Read by the cards, the title and the strip thresholds; replaced with a copy whenever a new
     * day is chosen, so callers' Calendar objects are never shared.
     */
    private Calendar selectedDate;              // 当前选中的日期
    /**
     * Pager base: getMonthSpan(initDate, day) gives the pager index for day. It is also compared
     * with the clock to notice that the day has changed.
     */
    private Calendar initDate;                  // 初始化日期，用来做PagerView基准
    /**
     * Built once in initData; updateTitleDate retargets it at the title arrow and restarts it on
     * each page change.
     */
    private ObjectAnimator alphaAnimator;
    /**
     * Set in onCalendarDataLoaded from the server threshold; while true the title and side ads
     * stay off.
     */
    private boolean hasAdHidden;
    /**
     * Set once pages exist; refreshPagesData and the reset in onResume do nothing before that.
     */
    private boolean hasInitPages;
    /**
     * Guards loadEventsInBackground so only one event reload runs at a time.
     */
    private boolean isLoading = false;
    private boolean isRequestingPermission = false;  // 标记是否正在请求权限
    private int weekStartDay;                // 获取每周的首日
    /**
     * Holds CalendarUtil.getMonthOffset of the base date; it is added to pager offsets to get the
     * month index used by getMonthCalendar.
     */
    private int currentWeekIndex;       // 当前选中日期的那个月的索引
    /**
     * Month index of the shown page, passed to CalendarUtil.getMonthCalendar by getPageDate;
     * setCurrentPageIndex keeps it within 0 and getMonthCount.
     */
    private int currentDayIndex;        // 当前页对应月份的索引
    private int floatWeekHeight;        // FloatWeekView的高度
    private int weekRowHeight;          // 每个月的行高
    /**
     * Scroll thresholds in pixels, measured as -infiniteViewPager.getTop() and set by
     * updateFloatWeekOffsets. Below floatWeekHideOffset the strip is hidden, between the two
     * values it is shown in place, and past floatWeekScrollLimit it slides out with the month.
     */
    private int floatWeekHideOffset;              // 顶部隐藏
    private int floatWeekScrollLimit;         // 悬停隐藏
    private int headerHeight;           // 日历中头部布局高度
    /**
     * Pager position of the shown page; currentPageSlot is that position reduced by toRealPosition
     * to the slot that indexes weekAdapters.
     */
    private int currentPage;            // 当前日历设置的position
    private int currentPageSlot;        // 当前日历设置的position对应的适配器位置
    /**
     * How far the pager header has scrolled up (-getTop()), written in onScrolled and read by
     * adjustScrollPosition after a touch ends.
     */
    private int currentScrollOffset;

    private CalendarTabHelper calendarHelper;
    /**
     * Decided each time scrolling stops, and picks which snap rules adjustScrollPosition applies.
     */
    private boolean isFloatWeekPinned = false;       // 悬停是否fix住了
    /**
     * Positions in the card list, not counting the header, and -1 until onCalendarDataLoaded finds
     * the card. festivalCardIndex holds the HuangLiCardItem position. Callers add getHeadersCount
     * before notifying the adapter.
     */
    private int fortuneCardIndex = -1;
    private int festivalCardIndex = -1;
    /**
     * Set by navigateToDate for an instant jump; onPageSelected then sends MSG_REFRESH_VIEW for a
     * full refresh instead of only updating the title.
     */
    private boolean pendingPageScroll;        // 非平滑翻页后需要整体刷新

    /**
     * A day to select once the header row is back in the layout. It is set when getFirstItemView
     * is null and applied when the list next stops scrolling with the header present.
     */
    private Calendar pendingDate = null;

    /**
     * Registered from onCreate and removed in onDestroy, so it also fires while the tab is hidden;
     * each action triggers only the refresh it needs.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            switch (action) {
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIME_TICK:
                    // Clock broadcasts come at least every minute. Only when the clock's day no
                    // longer matches initDate does the tab refresh the weather, go back to today
                    // and update the birthday reminder, so a tab left open past midnight resets on
                    // the next tick.
                    if (!CalendarUtil.isSameDay(Calendar.getInstance(), initDate)) {
                        WeatherCache.INSTANCE.refreshCurrentCityWeather();
                        resetToToday();
                        saveSelectedDate();
                    }
                    break;
                case "com.runji.calendar.action.refresh_main_view":
                    // Thresholds are recomputed first, then the whole month view and the pages are
                    // refreshed.
                    updateFloatWeekOffsets();
                    refreshAll();
                    break;

                case "com.runji.calendar.action.refresh_city_name":
                    NotificationHelper.refreshNotification(context);
                    break;

                case "com.runji.calendar.action.refresh_city_weather":
                    NotificationHelper.refreshNotification(context);
                    // A weather change only redraws the three month lists; the selection is left
                    // as it is.
                    updateWeekAdapters(null);
                    break;
                case "com.runji.calendar.action.update_fortune":
                    // Rebinds the fortune card with the current selectedDate.
                    refreshFortuneItem(fortuneCardIndex);
                    NotificationHelper.refreshNotification(context);
                    break;
                case "com.runji.calendar.action.event_info_changed":
                    // 刷新事件
                    loadEventsInBackground();
                    NotificationHelper.refreshNotification(context);
                    break;
                case "com.runji.calendar.action.refresh_huangli":
                    // Rebinds the card at festivalCardIndex, the HuangLiCardItem position, with
                    // the current selectedDate.
                    refreshFortuneItem(festivalCardIndex);
                    NotificationHelper.refreshNotification(context);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFetchSuccess(Object data) {
        // The cast to Pair throws ClassCastException for any other type; the generic arguments are
        // only checked when onCalendarDataLoaded reads them.
        onCalendarDataLoaded((Pair<CalendarTabEntity, List<?>>) data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData has to come before the views and pages are built, since they read the dates,
        // row height and header height it sets. Both registrations made here are undone in
        // onDestroy.
        super.onCreate(savedInstanceState);
        initData();
        registerDateReceiver();

        EventBus.getDefault().register(this);
    }

    /**
     * @param inflater           布局创建用
     * @param container          父母ViewGroup
     * @param savedInstanceState 保持Fragment状态
     * @return 返回Fragment布局View
     */
    @Override
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns null when no inflater is given.
        return inflater == null ? null : inflater.inflate(R.layout.calendar_tab_fragment_layout, container, false);
    }

    private void initData() {
        // Same setup as resetToToday, so both dates start at the current moment and the month span
        // between them is zero.
        weekStartDay = CalendarUtil.getFirstDayOfWeek(activity);
        // 初始化当日
        initDate = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        // Base month index, matching pager offset zero.
        currentWeekIndex = CalendarUtil.getMonthOffset(selectedDate);
        alphaAnimator = new ObjectAnimator();
        alphaAnimator.setDuration(1000);
        alphaAnimator.setPropertyName("alpha");
        // The title arrow flashes through 0.45, 1, 0.6 and back to full alpha over one second.
        alphaAnimator.setFloatValues(0.45f, 1f, 0.6f, 1f);
        eventManager = new EventDayCache();
        weekRowHeight = DensityUtils.getCalendarRowHeight(activity);
        // Falls back to 20 dp for the header height when the application resources are not
        // available.
        if (CalendarApplication.getInstance().getResources() != null) {
            headerHeight = CalendarApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.calendar_main_week_header_height);
        } else {
            headerHeight = DensityUtils.dp2px(20f);
        }
        calendarHelper = new CalendarTabHelper(getContext());
    }

    /**
     * 设置height的值
     */
    private void updateFloatWeekOffsets() {

        // Needs the strip view and a selected date; returns without changes when the fragment is
        // detached.
        if (!isAdded() || floatWeekView == null || selectedDate == null) return;

        // Example: a 5-week month, 60 px rows and a 20 px header give floatWeekScrollLimit = (5 -
        // 1) * 60 - 20 = 220 px, the scroll at which the last week row reaches the top.
        floatWeekHeight = floatWeekView.getFloatWeekViewHeight();    //获取此布局高度

        // 到达翻页月日期
        floatWeekScrollLimit = (CalendarUtil.getWeekCount(selectedDate.getTimeInMillis(), weekStartDay) - 1)
                * weekRowHeight - headerHeight;

        // 滑动到该月日期高度(第N行)
        floatWeekHideOffset = CalendarUtil.getWeekOfMonth(activity, selectedDate);
        // getWeekOfMonth gives the row of the selected day counting from 1; for row 3 with the
        // numbers above, the strip appears after (3 - 1) * 60 - 20 = 100 px, when the selected row
        // slides under the week header.
        floatWeekHideOffset = (floatWeekHideOffset - 1) * weekRowHeight - headerHeight;
    }

    /**
     * 初始化视图并请求数据
     */
    @Override
    protected void setupViews(View rootView) {
        // Views and thresholds are ready before the presenter starts fetching, because
        // onCalendarDataLoaded writes into mainAdapter and the ad views.
        initViews(rootView);
        updateFloatWeekOffsets();
        tabPresenter = new CalendarTabPresenterImpl(this);
        tabPresenter.fetchCalendarTabData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages need the pager created in initViews; initPagerAdapter guards itself with
        // hasInitPages, so a second call does nothing.
        initPagerAdapter();
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the tab comes back on a later day it is reset to today; hasInitPages keeps this
        // from running before the pages exist. Every resume then refreshes the helper, redraws the
        // month and updates the birthday reminder.
        if (hasInitPages && !CalendarUtil.isSameDay(initDate, Calendar.getInstance())) {
            resetToToday();
        }
        refreshCalendarHelper();
        refreshAll();
        saveSelectedDate();
    }

    @Override
    protected void refreshData() {
        // Fetches again only once setupViews has created the presenter.
        if (tabPresenter != null) {
            tabPresenter.fetchCalendarTabData();
        }
    }

    /**
     * 页面被展示
     */
    @Override
    public void onSupportVisible() {
        // Side ad playback follows tab visibility: resumed here and paused in onSupportInvisible.
        super.onSupportVisible();
        // 恢复侧边栏广告
        resumeSideAd();
    }

    /**
     * 页面不再展示
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // 暂停侧边栏广告
        pauseSideAd();
    }
    

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        FragmentActivity activity = getActivity();
        // isRequestingPermission blocks a second request until the callback clears it, so repeated
        // intents open only one dialog.
        if (activity == null || isRequestingPermission) {
            return;  // 避免重复请求
        }

        isRequestingPermission = true;

        // 首页权限请求
        EventTracker.onEvent("\u5b9a\u4f4d\u6743\u9650\u8bf7\u6c42");
        PermissionHelper.INSTANCE.requestLocationPermissions(activity, new IPermissionCallback() {
            @Override
            public void onRequestPermissionResult(com.galdetix.permissionsdk.model.PermissionConfig[] acceptedPermissions,
                    com.galdetix.permissionsdk.model.PermissionConfig[] deniedPermissions, boolean isFinish) {
                isRequestingPermission = false;  // 权限回调完成

                // Weather is refreshed only when at least one permission was granted and none was
                // denied. Any denial refreshes the notification instead, and a result with neither
                // list filled does nothing.
                if (null != acceptedPermissions && acceptedPermissions.length > 0 && (deniedPermissions == null || deniedPermissions.length <= 0)) {
                    EventTracker.onEvent("\u5b9a\u4f4d\u6743\u9650\u5141\u8bb8");
                    refreshWeatherItem();
                } else if (null != deniedPermissions && deniedPermissions.length > 0) {
                    EventTracker.onEvent("\u5b9a\u4f4d\u6743\u9650\u62d2\u7edd");
                    NotificationHelper.refreshNotification(activity);
                }
            }
        });
    }

    /**
     * Registered on the host activity and not exported, so the custom actions are received only
     * from this app. Any exception during registration is swallowed, which leaves the tab without
     * these refreshes.
     */
    protected void registerDateReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction("com.runji.calendar.action.refresh_main_view");
            intentFilter.addAction("com.runji.calendar.action.city_db_updated");
            intentFilter.addAction("com.runji.calendar.action.dream_db_updated");
            intentFilter.addAction("com.runji.calendar.action.refresh_city_weather");
            intentFilter.addAction("com.runji.calendar.action.update_fortune");
            intentFilter.addAction("com.runji.calendar.action.event_info_changed");
            intentFilter.addAction("com.runji.calendar.action.refresh_huangli");
            intentFilter.addAction("com.runji.calendar.action.refresh_city_name");
            if (activity != null) {
                ContextCompat.registerReceiver(activity, refreshReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Exceptions, such as the IllegalArgumentException for a receiver that was never registered,
     * are swallowed.
     */
    protected void unregisterDateReceiver() {
        try {
            if (activity != null) {
                activity.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate, after the side ad view is paused.
        super.onDestroy();
        releaseSideAd();
        unregisterDateReceiver();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onMessage(Message msg) {
        // Only MSG_REFRESH_VIEW is handled; other message ids are ignored.
        if (msg == null) {
            return;
        }

        if (msg.what == MSG_REFRESH_VIEW) {
            refreshAll();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View rootView) {
        // Without a root view or host activity every view field stays null; the rest of the class
        // null-checks most of them.
        if (rootView == null || activity == null) return;
        // 标题布局闭包内边距设置
        View layoutTitleBar = rootView.findViewById(R.id.activity_title_bar);
        activity.setClipPaddingView(layoutTitleBar);

        // 星期栏与列表
        weekHeaderView = rootView.findViewById(R.id.calendar_main_week_header_view);
        mainRecyclerView = rootView.findViewById(R.id.rv_tab_calendar_main);
        // create header view for later usage
        infiniteViewPager = new InfiniteViewPager(getContext());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.setMargins(0, headerHeight, 0, DensityUtils.dp2px(10f));
        infiniteViewPager.setLayoutParams(params);
        infiniteViewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // 创建并设置Adapter
        initAdapter();
        // 监听月历滚动
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the pinned flag is set from the pager's top: a top equal
                // to headerHeight means unscrolled and unpinned, and a scroll of at least
                // floatWeekScrollLimit means pinned. Offsets in between keep the previous value.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (sideAdView != null) {
                        sideAdView.onScrollStop();
                    }
                    if (infiniteViewPager != null) {
                        // fix悬停
                        int marginViewPager = infiniteViewPager.getTop();

                        if (marginViewPager == headerHeight) {
                            isFloatWeekPinned = false;
                        } else if (-marginViewPager >= floatWeekScrollLimit) {
                            isFloatWeekPinned = true;
                        }
                    }

                    // 执行pending
                    if (pendingDate != null && getFirstItemView() != null) {
                        // A day chosen while the header was off screen is applied now that the
                        // header is laid out again.
                        updateWeekAdapters(pendingDate);

                        pendingDate = null;
                    }


                } else {
                    if (sideAdView != null) {
                        sideAdView.onScrollStart();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Over-scroll glow is on while the content moves up and off while it moves back
                // down, so pulling at the top edge shows no glow.
                if (dy > 0 && mainRecyclerView != null && mainRecyclerView.getOverScrollMode() != View.OVER_SCROLL_ALWAYS) {
                    mainRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

                } else if (dy < 0 && mainRecyclerView != null && mainRecyclerView.getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                    mainRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }

                if (weekHeaderView == null || floatWeekView == null) return;
                // 对View的高度值进行具体计算，比如星期栏和悬停布局的距离，还有日历表可以滑动，这个时候星期栏和悬停布局需不需要跟着移动
                View firstItemView = getFirstItemView();   // 获取列表首项（日历头部）
                if (infiniteViewPager != null && firstItemView != null) {
                    // Because of the top margin, an unscrolled list gives getTop() = headerHeight,
                    // so the offset starts at -headerHeight and grows as the month scrolls up.
                    currentScrollOffset = -infiniteViewPager.getTop();

                    // 如果滑动距离小于行高，完全隐藏
                    if (currentScrollOffset <= floatWeekHideOffset) {
                        // With thresholds 100 and 220: offset 80 hides the strip; 150 shows it in
                        // place with its divider line; 260 moves both the strip and the week
                        // header up by 220 - 260 = -40 px.
                        if (floatWeekView.getVisibility() != View.GONE) {

                            floatWeekView.setVisibility(View.GONE);
                        }
                        weekHeaderView.setTranslationY(0);

                    } else if (currentScrollOffset < floatWeekScrollLimit) {     // 如果滑动距离小于日历表，显示星期栏和悬停布局

                        if (floatWeekView.getVisibility() != View.VISIBLE) {
                            floatWeekView.setVisibility(View.VISIBLE);
                        }
                        floatWeekView.setDrawLine(true);
                        floatWeekView.setTranslationY(0);
                        weekHeaderView.setTranslationY(0);
                    } else {    // 悬停布局跟随日历表移出

                        if (floatWeekView.getVisibility() != View.VISIBLE) {
                            floatWeekView.setVisibility(View.VISIBLE);
                        }
                        floatWeekView.setDrawLine(false);
                        floatWeekView.setTranslationY(floatWeekScrollLimit - currentScrollOffset);
                        weekHeaderView.setTranslationY(floatWeekScrollLimit - currentScrollOffset);
                    }
                }
                // 日历头部已不在屏幕中
                else {
                    // With the header item out of the layout, both bars are parked fully above:
                    // the week header by its own height, and the strip by both heights.
                    weekHeaderView.setTranslationY(-headerHeight);
                    floatWeekView.setTranslationY(-(headerHeight + floatWeekHeight));
                }
            }
        });

        mainRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After the finger lifts, adjustScrollPosition runs 50 ms later so that the list
                // can snap; returning false leaves the touch to RecyclerView's own scrolling.
                if (event != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    // 表示触摸事件结束，尝试调整星期栏和悬停布局的位置
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustScrollPosition();
                        }
                    }, 50);
                }
                return false;
            }
        });

        //  初始化标题布局
        titleDateText = rootView.findViewById(R.id.tv_title_date);
        titleDateIcon = rootView.findViewById(R.id.iv_title_date);
        backToTodayView = rootView.findViewById(R.id.iv_title_back_today);
        titleAdView = rootView.findViewById(R.id.view_ad_title);
        // Title date, back-to-today and settings clicks all go through ThrottledClickListener to
        // this fragment's onClick.
        rootView.findViewById(R.id.ll_title_date).setOnClickListener(new ThrottledClickListener(this));
        backToTodayView.setOnClickListener(new ThrottledClickListener(this));

        // 初始化悬停布局
        floatWeekView = rootView.findViewById(R.id.calendar_main_floating_view);
        // The strip starts shifted up by one row; onScrolled sets its real translation as soon as
        // the list scrolls.
        floatWeekView.setTranslationY(-weekRowHeight);
        // 必须设置此属性，否则无法点击
        floatWeekView.setClickable(true);
        // Days chosen in the strip go through onSelectedDayChanged like taps in the month pages;
        // the ActionType passed with them decides whether the month lists are reselected too.
        floatWeekView.setOnSelectedDayListener(this);

        floatWeekView.setOnHorizontalSlidelListener(new MainFloatWeekView.OnHorizontalSlidelListener() {
            @Override
            public void horizontalSlide() {
                // A horizontal swipe on the strip does not change the week; it only shows a tip
                // toast.
                ToastUtils.showResource(R.string.calendar_style_week_slide_tip);
            }
        });

        sideAdView = rootView.findViewById(R.id.view_ad_side);

        // 设置按钮点击
        View settingView = rootView.findViewById(R.id.iv_setting);
        settingView.setOnClickListener(new ThrottledClickListener(this));
    }

    private void initAdapter() {
        // With the item animator removed, the notifyItemChanged calls with payloads redraw cards
        // without change animations.
        layoutManager = new LinearLayoutManager(getContext());
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setItemAnimator(null);

        mainAdapter = new MultiTypeAdapter();
        // 注册绑定Item
        // 注册HeaderItem
        mainAdapter.registerHeader(new HeaderBinder() {
            @Override
            protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup parent) {
                return infiniteViewPager;
            }
        });
        // 黄历卡片
        mainAdapter.register(HuangLiCardItem.class, new HuangLiCardBinder());
        // 运势卡片
        mainAdapter.register(FortuneCardItem.class, new FortuneCardBinder());
        // 其它
        ToolsCardBinder toolsCardBinder = new ToolsCardBinder();
        toolsCardBinder.setActivity(getActivity());
        toolsCardBinder.setFilterType("index_hot_fortune_telling_card");
        mainAdapter.register(CardCommon.class, toolsCardBinder);
        // 绑定信息流item
        AdBinder nativeAdBinder = new AdBinder();
        AdFallbackBinder adFallbackBinder = new AdFallbackBinder();
        // One AdFeedItem type maps to two binders; getAdBinderClass picks one per item.
        mainAdapter.register(AdFeedItem.class)
                .to(nativeAdBinder, adFallbackBinder)
                .withClassLinker(adFeedItem ->
                        getAdBinderClass(adFeedItem));

        // 加载节日Item
        FestivalNormalBinder festivalNormalBinder = new FestivalNormalBinder();
        FestivalHeaderBinder festivalHeaderBinder = new FestivalHeaderBinder();
        // Festival items are split into header and normal rows by getFestivalBinderClass.
        mainAdapter.register(FestivalItem.class)
                .to(festivalNormalBinder, festivalHeaderBinder)
                .withClassLinker(festivalItem ->
                        getFestivalBinderClass(festivalItem));
        // 加载节日更多Item
        mainAdapter.register(FestivalMoreItem.class, new FestivalMoreBinder());

        // Until the presenter delivers cards, the list holds a single HuangLiCardItem for the
        // selected date.
        List<Object> items = new ArrayList<>();
        HuangLiCardItem huangliItem = new HuangLiCardItem(selectedDate);
        items.add(huangliItem);
        mainAdapter.setItems(items);
        mainRecyclerView.setAdapter(mainAdapter);
    }

    /**
     * 得到View对应的Binder
     *
     * @param adFeedItem adModel
     * @return Binder
     */
    private static Class getAdBinderClass(AdFeedItem adFeedItem) {
        // Only ad position 1302 goes to AdBinder; every other position uses AdFallbackBinder.
        boolean isAdSlot = adFeedItem.getAdPos() == 1302;
        if (isAdSlot) {
            return AdBinder.class;
        } else {
            return AdFallbackBinder.class;
        }
    }

    /**
     * 得到节日卡片对应的Binder
     *
     * @param festivalItem Item对象
     * @return 返回具体的Binder
     */
    private static Class getFestivalBinderClass(FestivalItem festivalItem) {
        // Header rows go to FestivalHeaderBinder and all others to FestivalNormalBinder.
        return festivalItem.isHeader() ? FestivalHeaderBinder.class : FestivalNormalBinder.class;
    }

    private void adjustScrollPosition() {
        if (!isAdded()) return;

        // If the header is not laid out, the bars are parked above as in onScrolled and no
        // snapping is done.
        if (getFirstItemView() == null || infiniteViewPager == null) {
            if (weekHeaderView != null) {
                weekHeaderView.setTranslationY(-headerHeight);
            }
            if (floatWeekView != null) {
                floatWeekView.setTranslationY(-(headerHeight + floatWeekHeight));
            }
        } else {
            if (mainRecyclerView == null) return;
            // Example: 5 weeks at 60 px rows gives 240. When pinned with a 20 px header, an offset
            // of at most 200 scrolls back to the top, and 210 scrolls up 240 - 210 - 20 = 10 px to
            // 220. When unpinned, an offset of at most 40 (row minus header) goes back to the top,
            // and any offset below 220 snaps up to 220.
            int maxScrollOffset = (CalendarUtil.getWeekCount(selectedDate.getTimeInMillis(), weekStartDay) - 1) * weekRowHeight;
            if (isFloatWeekPinned) {

                if (currentScrollOffset <= maxScrollOffset - (headerHeight * 2)) {
                    mainRecyclerView.smoothScrollBy(0, -(currentScrollOffset + headerHeight));
                } else if (currentScrollOffset < maxScrollOffset - headerHeight) {
                    mainRecyclerView.smoothScrollBy(0, maxScrollOffset - currentScrollOffset - headerHeight);
                }
            } else {
                // 如果滑动距离小于行高，组件完全隐藏
                if (currentScrollOffset <= weekRowHeight - headerHeight) {
                    mainRecyclerView.smoothScrollBy(0, -(currentScrollOffset + headerHeight));
                }
                // 否则，如果隐藏状态未触发
                else if (currentScrollOffset < maxScrollOffset - headerHeight) {
                    // 向上滑动
                    mainRecyclerView.smoothScrollBy(0, maxScrollOffset - currentScrollOffset - headerHeight);
                }
            }
        }
    }

    @Override
    public void onRefreshRequest(boolean isTriggerByClick) {
        // Only a refresh triggered by a click scrolls the list; other refresh requests are ignored
        // here.
        if (isTriggerByClick && mainRecyclerView != null) {
            scrollToTopIfNeeded();
        }
    }

    private void scrollToTopIfNeeded() {
        // View is not at the top, scroll to the top
        if (mainRecyclerView.canScrollVertically(-1)) {
            // canScrollVertically(-1) is true only when the list is not already at its top.
            scrollToPage(FIRST_POSITION);
        }
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // One intent can ask for the location permission, jump to a date string parsed by
        // CalendarUtil.parseDate, and scroll the list; every scrollTo value, "top" or any other,
        // scrolls to the first position.
        if (intent == null) return;

        // 判断是否需要弹出权限管理开启引导
        if (intent.getBooleanExtra("permission", false)) {
            requestLocationPermission();
        }

        String dateText = intent.getStringExtra("date");
        if (!TextUtils.isEmpty(dateText)) {
            // Jumps without animation, so onPageSelected will do a full refresh.
            navigateToDate(CalendarUtil.parseDate(dateText), false);
        }

        String scrollTo = intent.getStringExtra("scrollTo");
        if (!TextUtils.isEmpty(scrollTo)) {
            switch (scrollTo) {
                case "top":
                default:
                    scrollToPage(FIRST_POSITION);
                    break;
            }
        }
    }

    /**
     * Lunar text is switched on first, then events load in the background and redraw the lists
     * when done.
     */
    protected void initContent() {
        // 更新每一行（星期）适配器，用于更新文字
        invalidateWeekAdapters();
        // 后台加载
        loadEventsInBackground();
    }

    /**
     * 后台加载事件
     */
    private void loadEventsInBackground() {
        // 正在加载或activity为空时不处理
        if (isLoading || activity == null) return;

        // Further calls return early until the reload completes. The reload runs on an io thread,
        // and the adapters are refreshed back on the main thread.
        isLoading = true;
        // 子线程加载事件标注，完成后在主线程刷新adapter，关闭isLoading
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter completableEmitter) {
                if (eventManager != null) eventManager.reload(activity);
                //事件分发后的回调
                completableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableCallback() {
                    @Override
                    public void onComplete() {
                        if (isAdded()) {
                            refreshWeekAdapters();
                            isLoading = false;
                        }
                    }
                });
    }

    private void refreshWeekAdapters() {
        for (SimpleWeeksAdapter adapter : weekAdapters) {
            if (adapter == null) continue;
            // Hands the reloaded cache to each list before redrawing, so event marks match the new
            // data.
            adapter.setEventProvider(eventManager);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveSelectedDate() {
        // 设置生日信息
        UserInformationPrefs.showBirthdayReminder(activity, initDate);
    }

    private void refreshCalendarHelper() {
        if (calendarHelper != null) {
            calendarHelper.refresh();
        }
    }

    private void resetToToday() {
        // Needs the pager; when detached nothing is reset.
        if (!isAdded() || infiniteViewPager == null) return;

        weekStartDay = CalendarUtil.getFirstDayOfWeek(activity);
        // 初始化当日
        initDate = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        currentWeekIndex = CalendarUtil.getMonthOffset(selectedDate);

        // Both dates were just set to the current moment, so the month span is normally zero and
        // the pager returns to its base page. The page fields are set before refreshAll, so the
        // slots get the right months before setCurrentItem shows them.
        int sum = CalendarUtil.getMonthSpan(initDate.getTimeInMillis(), selectedDate.getTimeInMillis());
        updatePagerPosition(sum);
        refreshAll();
        infiniteViewPager.setCurrentItem(sum);

        // With the header off screen the new day waits in pendingDate until the list next stops
        // scrolling.
        if (getFirstItemView() == null) {
            pendingDate = CalendarUtil.copyCalendar(selectedDate);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result 10001 with showAlarmedDialog set shows the notification permission guide
                // with arguments 5 and true; any other result is ignored.
                case 10001:
                    if (data != null) {
                        boolean showAlarmedDialog = data.getBooleanExtra("showAlarmedDialog", false);
                        if (showAlarmedDialog) {
                            NotiPermGuideManager.Companion.show(activity, 5, true, null);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 按选中日期刷新指定位置的卡片
     */
    private void refreshFortuneItem(int position) {
        // The position is in card-list terms and is ignored when negative, for example when the
        // card has not loaded. Only CalendarCardItem entries are updated, and payload 1 is passed
        // so that the binder receives a partial rebind.
        if (!isAdded()) return;

        if (mainAdapter == null || position < 0) return;
        Object oriItem = ListUtils.getItem(mainAdapter.getItems(), position);
        if (oriItem instanceof CalendarCardItem) {
            CalendarCardItem hlItem = (CalendarCardItem) oriItem;
            hlItem.setSelectedDate(selectedDate);
            mainAdapter.notifyItemChanged(position + mainAdapter.getHeadersCount(), 1);
        }
    }


    /**
     * 刷新城市天气Item
     */
    private void refreshWeatherItem() {
        if (!isAdded()) return;

        if (mainAdapter == null || festivalCardIndex < 0) return;
        // Rebinds the card at festivalCardIndex with payload 2 after location permission is
        // granted.
        mainAdapter.notifyItemChanged(festivalCardIndex + mainAdapter.getHeadersCount(), 2);
    }

    private void pauseSideAd() {
        if (sideAdView != null) {
            sideAdView.pause();
        }
    }

    private void resumeSideAd() {
        if (sideAdView != null) {
            sideAdView.resume();
        }
    }

    /**
     * Called from onDestroy; it pauses the side ad view.
     */
    private void releaseSideAd() {
        if (sideAdView != null) {
            sideAdView.pause();
        }
    }

    private void scrollToPage(int pageIndex) {
        // Position 0 is the pager header and is reached with a smooth scroll. Any other position
        // jumps at once, after the week header is moved up and the strip hidden, since the header
        // will be off screen.
        if (pageIndex < 0 || layoutManager == null || mainRecyclerView == null) return;

        if (pageIndex != 0) {
            if (weekHeaderView != null) {
                weekHeaderView.setTranslationY(-headerHeight);
            }
            if (floatWeekView != null) {
                floatWeekView.setVisibility(View.GONE);
            }

            layoutManager.scrollToPositionWithOffset(pageIndex, 0);


        } else {
            mainRecyclerView.smoothScrollToPosition(pageIndex);

        }
    }

    private View findItemView(int position) {
        if (layoutManager == null || position < 0 || mainAdapter == null) {
            return null;
        }

        // Converts a card-list position to an adapter position by adding the header count.
        return layoutManager.findViewByPosition(position + mainAdapter.getHeadersCount());
    }

    private View getFirstItemView() {

        if (layoutManager == null) return null;

        // Adapter position 0 is the pager header, so null means the month view is not laid out,
        // usually because it has scrolled off screen.
        return layoutManager.findViewByPosition(0);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_setting) {
            SettingsActivity.Companion.start(activity);
            EventTracker.onEvent("\u9996\u9875-\u53f3\u4e0a\u89d2-\u8bbe\u7f6e-\u70b9\u51fb");
        } else if (id == R.id.iv_title_back_today) {
            // 返回今天
            navigateToDate(Calendar.getInstance(), false);
            // Back-to-today selects today without paging animation, then scrolls to the month
            // view.
            scrollToPage(0);
            EventTracker.onEvent("\u4e3b\u9875-\u8fd4\u56de\u4eca\u5929");
        } else if (id == R.id.ll_title_date) {
            showDatePicker();
            EventTracker.onEvent("\u4e3b\u9875\u5207\u6362-\u65e5\u671f");
        }
    }

    /**
     * When paging (smooth), the title shows the month of the shown page and the arrow flashes.
     * Otherwise it shows selectedDate, and the back-to-today button appears unless today is
     * selected.
     */
    private void updateTitleDate(boolean smooth) {
        Calendar title = selectedDate;
        if (smooth) {
            title = getPageDate();
        }
        String text = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(title.getTime());
        if (titleDateText != null) {
            titleDateText.setText(text);
        }
        if (smooth) {
            alphaAnimator.setTarget(titleDateIcon);
            alphaAnimator.start();
        } else {
            // The title ad is shown only when today is selected and ads are hidden neither by the
            // paid-user setting nor by hasAdHidden; otherwise it stays gone.
            if (!CommonConfigPrefs.INSTANCE.isPayUserHidden() && !hasAdHidden) {
                if (CalendarUtil.isSameDay(title, Calendar.getInstance())) {
                    backToTodayView.setVisibility(View.INVISIBLE);
                    titleAdView.setAdVisibility(View.VISIBLE);
                } else {
                    backToTodayView.setVisibility(View.VISIBLE);
                    titleAdView.setAdVisibility(View.GONE);
                }
            } else {
                if (CalendarUtil.isSameDay(title, Calendar.getInstance())) {
                    backToTodayView.setVisibility(View.INVISIBLE);
                } else {
                    backToTodayView.setVisibility(View.VISIBLE);
                }
                titleAdView.setAdVisibility(View.GONE);
            }
        }
    }

    private void refreshAll() {

        // The week start is read again first, because the header, the page months and the row
        // count all depend on it. The slots are given their months before they are redrawn, and
        // the height is animated last using the new row count.
        weekStartDay = CalendarUtil.getFirstDayOfWeek(activity);
        // 重置星期栏日期
        if (weekHeaderView != null) {
            weekHeaderView.updateFirstDay();
        }
        refreshPagesData();
        // 刷新月历适配器
        updateWeekAdapters(null);
        // 调整日历高度
        adjustPagerHeight();
    }

    private void initPagerAdapter() {
        if (hasInitPages || activity == null || infiniteViewPager == null) return;

        hasInitPages = true;
        // Month span from initDate to selectedDate; both are set in initData, so this is normally
        // 0.
        int dayOffset = CalendarUtil.getMonthSpan(initDate.getTimeInMillis(), selectedDate.getTimeInMillis());
        // measure views
        for (int i = 0; i < PAGER_COUNT; i++) {
            MeasureListView pageView = new MeasureListView(activity);
            pageView.setVerticalScrollBarEnabled(false);
            // set divider height to zero for each row views of list
            pageView.setDivider(null);
            pageView.setDividerHeight(0);
            pageView.setSelector(android.R.color.transparent);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pageView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            measureListViews.add(pageView);
            // Each adapter starts from initDate and reports taps to this fragment.
            SimpleWeeksAdapter weekAdapter = new SimpleWeeksAdapter(activity, initDate, null);
            weekAdapter.setOnSelectedDayListener(this);
            weekAdapters[i] = weekAdapter;

            pageView.setAdapter(weekAdapter);
        }

        // add pager adapter
        PagerAdapter pagerAdapter = new CalendarPagerAdapter<>(measureListViews);
        // The three lists are wrapped in CalendarPagerAdapter and then InfinitePagerAdapter, and
        // the pager starts at dayOffset.
        infiniteViewPager.setAdapterAt(new InfinitePagerAdapter(pagerAdapter), dayOffset);
        // add calendar page change handler
        infiniteViewPager.addOnPageChangeListener(this);
        // Page fields are set before refreshPagesData so that each slot gets the right month
        // before the first page is shown.
        updatePagerPosition(dayOffset);
        refreshPagesData();

        infiniteViewPager.setCurrentItem(dayOffset);
    }

    private void updatePagerPosition(int match) {
        if (infiniteViewPager == null) return;

        // match counts months from initDate. For match 2, currentPage is getOffsetAmount() + 2,
        // and currentDayIndex is the base month index + 2, two months after initDate.
        currentPage = infiniteViewPager.getOffsetAmount() + match;
        currentPageSlot = infiniteViewPager.toRealPosition(currentPage);
        currentDayIndex = match + currentWeekIndex;
    }

    /**
     * 这里传入一个Calendar对象刷新界面
     * 1.如果传入null对象，只是进行页面的更新
     * 2.如果传入Calendar对象，会设置好3个适配器的当前时间，刷新界面
     *
     * @param calendar 日历对象
     */
    private void updateWeekAdapters(Calendar calendar) {
        // A null calendar only redraws; a non-null one is selected in all three slots first.
        for (SimpleWeeksAdapter adapter : weekAdapters) {
            if (adapter == null) continue;

            if (calendar != null) {
                adapter.selectDay(calendar);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void invalidateWeekAdapters() {
        // 设置农历显示
        for (SimpleWeeksAdapter adapter : weekAdapters) {
            if (adapter == null) continue;
            adapter.setShowLunar(true);
            adapter.notifyDataSetChanged();
        }
        // 星期周数view刷新
        if (floatWeekView != null) {
            // The strip is redrawn with the current events and selection.
            floatWeekView.updateWeek(eventManager, selectedDate, true);
        }
    }

    /**
     * 刷新3个Adapter里的内容，主要还是执行SimpleWeeksAdapter中的setDateAndSelection方法
     */
    private void refreshPagesData() {
        // Does nothing before initPagerAdapter has built the slots.
        if (!hasInitPages) return;

        Calendar current = getPageDate();
        int monthOfCurrent = current.get(Calendar.MONTH);
        boolean setted = false;
        // At the last month of the range the following month does not exist. The shown slot gets
        // the last month, the next slot wraps to the first month and the third slot gets the month
        // before the last.
        if (CalendarUtil.isMaxMonth(current)) {
            // 最大月份时，下一个月会超出范围，三页单独设置
            setted = true;

            Calendar calendar = Calendar.getInstance();
            calendar.set(2099, Calendar.DECEMBER, 1);
            weekAdapters[currentPageSlot % weekAdapters.length].
                    setDateAndSelection(calendar, weekStartDay, monthOfCurrent, selectedDate);
            //左滑把上一页的头移过来
            calendar.set(1901, Calendar.FEBRUARY, 1);
            weekAdapters[(currentPageSlot + 1) % weekAdapters.length].
                    setDateAndSelection(calendar, weekStartDay, monthOfCurrent, selectedDate);
            // 前一页补上11月
            calendar.set(2099, Calendar.NOVEMBER, 1);
            weekAdapters[(currentPageSlot + 2) % weekAdapters.length].
                    setDateAndSelection(calendar, weekStartDay, monthOfCurrent, selectedDate);
        } else if (CalendarUtil.isMinMonth(current)) {
            // 最小月份时，上一个月会超出范围，三页单独设置
            setted = true;

            Calendar calendar = Calendar.getInstance();
            calendar.set(1901, Calendar.FEBRUARY, 1);
            weekAdapters[currentPageSlot % weekAdapters.length].
                    setDateAndSelection(calendar, weekStartDay, monthOfCurrent, selectedDate);
            //左滑把上一页的头移过来
            calendar.set(1901, Calendar.MARCH, 1);
            weekAdapters[(currentPageSlot + 1) % weekAdapters.length].
                    setDateAndSelection(calendar, weekStartDay, monthOfCurrent, selectedDate);
            // 前一页补上12月
            calendar.set(2099, Calendar.DECEMBER, 1);
            weekAdapters[(currentPageSlot + 2) % weekAdapters.length].
                    setDateAndSelection(calendar, weekStartDay, monthOfCurrent, selectedDate);
        }
        //For循环，遍历3个Adapter，执行SimpleWeeksAdapter中的setDateAndSelection方法
        if (!setted) {
            for (int i = 0; i < weekAdapters.length; i++) {
                // Example: slot 1 and month index 10 give slot 1 month 10, slot 2 month 11 and
                // slot 0 month 9, because the last iteration takes currentDayIndex - 1.
                int position = (currentPageSlot + i) % weekAdapters.length;
                int offset = currentDayIndex + i;
                if (i == weekAdapters.length - 1) offset = currentDayIndex - 1;

                SimpleWeeksAdapter weeksAdapter = weekAdapters[position];
                if (weeksAdapter != null) {
                    weeksAdapter.setDateAndSelection(CalendarUtil.getMonthCalendar(offset), weekStartDay, monthOfCurrent, selectedDate);
                }
            }
        }
        // 自定义周数View更新标记点
        if (floatWeekView != null) {
            floatWeekView.updateWeek(eventManager, selectedDate, true);
        }
    }

    /**
     * Reset日历的高度
     */
    private void adjustPagerHeight() {
        if (infiniteViewPager == null || selectedDate == null) return;

        //确认当前页周数，遍历的时候，只是修改当前的Height
        int monthWeeksCount = CalendarUtil.getWeekCount(
                selectedDate.getTimeInMillis(), CalendarUtil.getFirstDayOfWeek(activity));

        // Example: 6 weeks at 60 px rows gives 360 px. A pager now 300 px high animates from 300
        // to 360 over 100 ms; one not yet measured, or already 360, gets the height at once.
        int destHeight = DensityUtils.getCalendarRowHeight(activity) * monthWeeksCount;
        int currentHeight = infiniteViewPager.getRealHeight();
        if (currentHeight <= 0) {
            currentHeight = infiniteViewPager.getHeight();
        }
        if (currentHeight > 0 && currentHeight != destHeight) {

            ValueAnimator va = ValueAnimator.ofInt(currentHeight, destHeight).setDuration(100);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    //设置修改后的Height，和更新界面
                    infiniteViewPager.setRealHeight(currentValue);
                    infiniteViewPager.requestLayout();
                }
            });
            va.start();
            infiniteViewPager.requestLayout();
        } else {
            infiniteViewPager.setRealHeight(destHeight);
            infiniteViewPager.requestLayout();
        }
    }

    /**
     * 当前页对应的月份
     */
    private Calendar getPageDate() {
        // Month of the shown page, not of the selected day; the two differ while the user pages.
        return CalendarUtil.getMonthCalendar(currentDayIndex);
    }

    private void setCurrentPageIndex(int index) {
        if (infiniteViewPager == null) return;

        currentPage = index;
        currentPageSlot = infiniteViewPager.toRealPosition(index);
        // Maps a pager position back to a month index modulo getMonthCount. Java's % keeps the
        // sign, so a negative remainder gets getMonthCount() added once. Example: offset amount
        // 1000, base index 0 and position 998 give -2, which becomes getMonthCount() - 2.
        currentDayIndex = (index - infiniteViewPager.getOffsetAmount() + currentWeekIndex) % CalendarUtil.getMonthCount();
        if (currentDayIndex < 0) {
            currentDayIndex += CalendarUtil.getMonthCount();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 数据加载比较卡，所以不放在这里处理，否则频率过高
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores a position already recorded in currentPage.
        if (position == currentPage) return;

        setCurrentPageIndex(position);
        EventTracker.onEvent("\u4e3b\u9875-\u6708\u5386\u8868\u6ed1\u52a8");
        // After an instant jump the whole view is refreshed; after a swipe only the title changes
        // here, and the refresh waits for the pager to go idle.
        if (pendingPageScroll) {
            pendingPageScroll = false;
            sendMessage(MSG_REFRESH_VIEW);
        } else {
            // 设置当前标题栏日期
            updateTitleDate(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every state change cancels a queued refresh, and only the idle state queues a new one 40
        // ms later, so one fling gives a single refreshAll after it settles.
        removeMessages(MSG_REFRESH_VIEW);
        if (state == InfiniteViewPager.SCROLL_STATE_IDLE) {
            // set delay to measure and reset when scroll ends
            sendDelayedMessage(MSG_REFRESH_VIEW, 40L);
        }
    }

    @Override
    public void onSelectedDayChanged(final Calendar selectDay, SimpleWeeksAdapter.ActionType type) {
        // A null day is ignored.
        if (selectDay == null) {
            return;
        }

        // 判断一下当前页
        if (CalendarUtil.isSameMonth(getPageDate(), selectDay)) {
            // A day in the shown month is applied in place: thresholds, title, both cards and the
            // strip use the new selection.
            Calendar oldDate = selectedDate;
            selectedDate = CalendarUtil.copyCalendar(selectDay);
            updateFloatWeekOffsets();
            updateTitleDate(false);
            refreshFortuneItem(festivalCardIndex);
            refreshFortuneItem(fortuneCardIndex);
            // 周数View更新标记点
            if (floatWeekView != null) {
                floatWeekView.updateWeek(eventManager, selectedDate, true);
            }

            if (SimpleWeeksAdapter.ActionType.FLOAT == type) {
                // Only a choice from the strip also pushes the day into the three month lists.
                updateWeekAdapters(selectDay);
            }
            //  当前动作是 点击时或者浮动
            if (SimpleWeeksAdapter.ActionType.TAPPED == type || SimpleWeeksAdapter.ActionType.FLOAT == type) {
                // A second tap on the day already selected opens AllEventsActivity when the day
                // has an event title. Otherwise it opens the festival page when the DayLabel
                // level, or failing that its kind, is 2, 3 or 5.
                if (CalendarUtil.isSameDay(oldDate, selectDay)) {
                    EventTracker.onEvent("\u6708\u5386\u8868-\u4e8c\u6b21\u70b9\u51fb");
                    // 如果有记事备忘，优先跳转记事界面
                    if (eventManager != null && !TextUtils.isEmpty(eventManager.getTitleForDay(selectDay))) {
                        EventTracker.onEvent("\u6708\u5386\u8868-\u4e8c\u6b21\u70b9\u51fb-\u8bb0\u4e8b\u63d0\u9192-\u8df3\u8f6c");
                        AllEventsActivity.start(activity);
                    } else {

                        // 其它强提醒，跳转
                        HolidayManager.getHolidayStatus(selectDay);
                        // DayInfoCache may return null; then no page opens.
                        DayLabel label = DayInfoCache.getDayInfo(activity, selectDay);
                        if (label != null && (
                                label.getLevel() == 3
                                        || label.getLevel() == 2
                                        || label.getLevel() == 5)) {
                            EventTracker.onEvent("\u6708\u5386\u8868-\u4e8c\u6b21\u70b9\u51fb-\u8282\u65e5\u8be6\u60c5-\u8df3\u8f6c");
                            FestivalsInDayActivity.start(activity, selectDay);
                        } else if (label != null && (label.getKind() == 3
                                || label.getKind() == 2
                                || label.getKind() == 5)) {
                            EventTracker.onEvent("\u6708\u5386\u8868-\u4e8c\u6b21\u70b9\u51fb-\u8282\u65e5\u8be6\u60c5-\u8df3\u8f6c");
                            FestivalsInDayActivity.start(activity, selectDay);
                        }
                    }
                }

            }

        } else {
            // 不同月的时候，需要先回到首屏，再跳转到那一页的那一天
            scrollToPage(FIRST_POSITION);
            // 不同月，setCurrentItem需要一定时间才能display完毕
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs SWITCH_MONTH_DELAY (150 ms) after the list starts scrolling back to the
                    // month view, then pages smoothly to the chosen day's month; the strip is
                    // redrawn with the new selection.
                    navigateToDate(selectDay, true);
                    if (floatWeekView != null) {
                        floatWeekView.updateWeek(eventManager, selectedDate, true);
                    }
                }
            }, SWITCH_MONTH_DELAY);
        }
    }

    private void navigateToDate(Calendar day, boolean smoothScroll) {
        // A day in the shown month only updates the selection, or waits in pendingDate when the
        // header is off screen; paging is done only for other months.
        if (!isAdded() || day == null) return;
        // 当前月视图里的直接跳转
        if (CalendarUtil.isSameMonth(day, getPageDate())) {
            // 当前有首个子项视图
            if (getFirstItemView() != null) {
                updateWeekAdapters(day);
                // 否则pending之后再更新
            } else {
                pendingDate = CalendarUtil.copyCalendar(day);
            }
            return;
        }

        // Days outside the supported range show a toast and change nothing.
        if (!CalendarUtil.isInRange(day)) {
            ToastUtils.showShort(CalendarApplication.getInstance().getString(R.string.main_query_date_out_of_range, 1901, 2099));
            return;
        }

        // 数据直接刷新和更新offset
        selectedDate = CalendarUtil.copyCalendar(day);
        // 将更新UI翻页操作放数据刷新，界面刷新的后面执行
        pendingPageScroll = !smoothScroll;
        // 将初始化的日历，和选中的日历，差值计算出当前所在月数，然后跳转到指定的月视图
        if (initDate != null && infiniteViewPager != null) {
            // The pager index is the month span from initDate, so a day three months after
            // initDate goes to index 3. For an instant jump, pendingPageScroll was set before this
            // call so that onPageSelected does a full refresh.
            infiniteViewPager.setCurrentItem(
                    CalendarUtil.getMonthSpan(initDate.getTimeInMillis(),
                            day.getTimeInMillis()), smoothScroll);
        }

        // NOTE: 不完美解决方案
        if (getFirstItemView() == null) {
            // If the header is off screen the day waits in pendingDate; otherwise the strip
            // thresholds are recomputed for the new selection.
            pendingDate = CalendarUtil.copyCalendar(day);
        } else {
            updateFloatWeekOffsets();
        }
    }

    /**
     * 标题栏日期选择跳转
     */
    private void showDatePicker() {
        // The picker opens on selectedDate; a confirmed pick jumps without animation and scrolls
        // back to the month view.
        AlertTimePicker dialog = new AlertTimePicker(activity, AlertTimePicker.TimePickerTypeEnum.YEAR_MONTH_DAY);
        dialog.setOnTimePickerEventListener(new AlertTimePicker.OnTimePickerEventListener() {
            @Override
            public void onTimePick(AlertTimePicker picker, AlertTimePicker.DateResult result) {
                // 选中日期跳转
                Calendar date = Calendar.getInstance();
                // Only year, month and day are set, so the picked date keeps the current time of
                // day.
                date.set(result.getYear(), result.getMonth(), result.getDay());
                navigateToDate(date, false);
                scrollToPage(0);
                EventTracker.onEvent("\u4e3b\u9875\u5207\u6362-\u786e\u5b9a");
            }

            @Override
            public void onCancel(AlertTimePicker picker) {

            }

            @Override
            public void onDismiss(AlertTimePicker picker) {

            }
        });
        dialog.setDateFromCalendar(selectedDate);
        dialog.show();
    }

    /**
     * 卡片数据加载完成
     */
    public void onCalendarDataLoaded(Pair<CalendarTabEntity, List<?>> data) {
        // Ignored when detached, when no data arrives or before the presenter exists.
        if (!isAdded() || data == null || tabPresenter == null) return;

        // 记录刷新时间，用于进入后台超过一定时间后刷新当前标签页数据
        refreshTime = System.currentTimeMillis();
        CalendarTabEntity entity = data.first;
        if (entity == null) return;

        List<?> cards = data.second;
        if (mainAdapter != null && cards != null) {
            // Indices come from indexOf, so each points at the first equal card; a list without
            // such a card keeps the previous index.
            for (Object cardItem : cards) {
                if (cardItem instanceof HuangLiCardItem) {
                    festivalCardIndex = cards.indexOf(cardItem);
                } else if (cardItem instanceof FortuneCardItem) {
                    fortuneCardIndex = cards.indexOf(cardItem);
                }
            }
            // Replaces the placeholder list from initAdapter with the loaded cards.
            mainAdapter.setItems(cards);
            mainAdapter.notifyDataSetChanged();
        }

        CalendarTabEntity.ExtraConfig extraConfig = entity.getExtraConfig();
        // Ads are hidden while getStartTimes() is at most the configured threshold; with a
        // threshold of 3, starts 1 to 3 hide them and start 4 shows them.
        hasAdHidden = extraConfig != null
                && NewUserPrefs.INSTANCE.getStartTimes() <= extraConfig.getHideSpecifiedAdTimes();

        if (titleAdView != null && !hasAdHidden
                && CalendarUtil.isSameDay(selectedDate, Calendar.getInstance())) {
            // The title ad loads only when today is selected, matching what updateTitleDate shows.
            titleAdView.showAd(1501);
        }

        if (sideAdView != null && !hasAdHidden) {
            sideAdView.loadAd(1502);
        }

        // A full refresh follows so that pages and lists match the new state.
        refreshAll();
    }


    /**
     * 刷新日历数据
     *
     * @param stub stub
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCalendarDb(Stub stub) {
        // EventBus delivers this on the main thread; the Stub payload is not read, and a detached
        // fragment ignores it.
        if (!isAdded()) return;

        refreshAll();
    }

}
