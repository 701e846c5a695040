/*
 * Hosts a three-page pager for adding a note, a birthday or an anniversary. Each page is an editor
 * view built once in parseIntent and kept in pageViews for the life of the activity. onCreate must
 * run parseIntent before initViews and setupViewPager, because the adapter reads pageViews and the
 * pager opens on the start position clamped there. Tab taps and page swipes both retitle the bar
 * and send tracking events keyed by the TAB_ constants. The editor views call back through
 * notifyToast and notifyExit, and notifyExit finishes with RESULT_OK and a flag for the caller.
 */
package com.rj.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.notification.NotiPermGuideManager;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.EditEventBirthdayView;
import com.rj.huangli.view.EditEventMemoriseView;
import com.rj.huangli.view.EditEventNormalView;
import com.rj.huangli.view.EditEventViewInterface;
import com.rj.huangli.view.PagerSlidingTabStrip;
import com.rj.huangli.view.SimpleTitleBar;
import com.app.util.ToastUtils;
import com.rj.util.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditEventMainActivity extends CalendarBaseActivity implements
        EditEventViewInterface {

    public static final int REQUEST_CODE_ADD_EVENT = 10001;

    /**
     * Set to true in the result intent only by notifyExit.
     */
    public static final String EXTRA_SHOW_ALARMED_DIALOG = "showAlarmedDialog";

    /**
     * Page indices; they must match the order in which parseIntent adds views to pageViews, since
     * page titles and tracking switch on these values.
     */
    public static final int TAB_NORMAL = 0;
    public static final int TAB_BIRTHDAY = 1;
    public static final int TAB_MEMORISE = 2;

    /**
     * Bounds used by parseIntent to clamp the requested start page.
     */
    private static final int TAB_MIN = 0;
    private static final int TAB_MAX = 2;

    /**
     * Intent extra choosing the opening page; the launch methods here never set it, so they open
     * on TAB_NORMAL.
     */
    private static final String DIRECT_TO_POSITION_KEY = "direct_to_position";

    private SimpleTitleBar titleBar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Holds the three editor views in TAB_ order. It is filled once, and the adapter only attaches
     * and detaches these same instances, so a page keeps its entered state when scrolled out of
     * view.
     */
    private List<View> pageViews = new ArrayList<>();
    private EditEventPagerAdapter pagerAdapter;

    private int currentPosition;

    /**
     * Null until the tips view is clicked; kept so onResume can forward onHostResume to the guide
     * shown last.
     */
    private NotiPermGuideManager permGuideManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_event_main);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // Must come before setupViewPager: it fills pageViews and sets currentPosition, which the
        // adapter and setCurrentItem read.
        parseIntent(getIntent());
        initViews();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permGuideManager != null) {
            permGuideManager.onHostResume();
        }
    }

    private void parseIntent(Intent intent) {
        // Out-of-range values are clamped, e.g. 7 becomes TAB_MAX (2) and -1 becomes TAB_MIN (0).
        currentPosition = getIntent().getIntExtra(DIRECT_TO_POSITION_KEY, 0);
        if (currentPosition < TAB_MIN) {
            currentPosition = TAB_MIN;
        }
        if (currentPosition > TAB_MAX) {
            currentPosition = TAB_MAX;
        }

        // Long.MIN_VALUE marks "no time given"; only larger values are passed on, so a missing
        // extra leaves each view with its own default time.
        long eventTime = Long.MIN_VALUE;
        if (intent != null) {
            eventTime = intent.getLongExtra("event_time", Long.MIN_VALUE);
        }

        EditEventNormalView eventNormalView = new EditEventNormalView(this);
        eventNormalView.setEditEventViewInterface(this);
        if (eventTime > Long.MIN_VALUE) {
            eventNormalView.setEventTime(eventTime);
        }

        pageViews.add(eventNormalView);

        // Only the normal and memorise views receive the event time; the birthday view does not.
        EditEventBirthdayView eventBirthdayView = new EditEventBirthdayView(
                this);
        eventBirthdayView.setEditEventViewInterface(this);
        pageViews.add(eventBirthdayView);

        EditEventMemoriseView eventMemoriseView = new EditEventMemoriseView(
                this);
        eventMemoriseView.setEditEventViewInterface(this);
        if (eventTime > Long.MIN_VALUE) {
            eventMemoriseView.setEventTime(eventTime);
        }
        pageViews.add(eventMemoriseView);
    }

    private void initViews() {
        titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(this::onBackClicked);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.edit_event_main_title_tabs);

        viewPager = (ViewPager) findViewById(R.id.edit_event_main_view_pager);

        findViewById(R.id.edit_event_tips).setOnClickListener(
                new ThrottledClickListener(new OnLimitClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPermGuide();
                    }
                }));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void showPermGuide() {
        permGuideManager = NotiPermGuideManager.Companion.show(this, 5, false, null);
    }

    private void setupViewPager() {
        pagerAdapter = new EditEventPagerAdapter();
        // The adapter is set before the strip is bound, so the strip can read the page count and
        // titles from it.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnTabEventListener(new PagerSlidingTabStrip.OnTabEventListener() {

            @Override
            public boolean onTabSelected(int position) {
                // The title fills the event_add format with the page title, so it follows the
                // selected tab.
                titleBar.setTitleText(getString(R.string.event_add,
                        pagerAdapter.getPageTitle(position)));

                trackTabClick(position);
                return false;
            }

            @Override
            public void onTabReselected(int position) {
                trackTabClick(position);
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes retitle the bar the same way as tab taps but log a swipe event instead of
                // a click event.
                titleBar.setTitleText(getString(R.string.event_add,
                        pagerAdapter.getPageTitle(position)));
                switch (position) {
                    case TAB_NORMAL:
                        EventTracker.track("记事提醒-添加-记事-滑动");
                        break;
                    case TAB_BIRTHDAY:
                        EventTracker.track("记事提醒-添加-生日-滑动");
                        break;
                    case TAB_MEMORISE:
                        EventTracker.track("记事提醒-添加-纪念日-滑动");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Done last so the listeners above are already attached when the pager moves to the start
        // page.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Positions other than the three TAB_ values log nothing.
     */
    private void trackTabClick(int position) {
        switch (position) {
            case TAB_NORMAL:
                EventTracker.track("记事提醒-添加-记事-点击");
                break;
            case TAB_BIRTHDAY:
                EventTracker.track("记事提醒-添加-生日-点击");
                break;
            case TAB_MEMORISE:
                EventTracker.track("记事提醒-添加-纪念日-点击");
                break;
        }
    }

    @Override
    public void notifyExit() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SHOW_ALARMED_DIALOG, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void notifyToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /**
     * Serves the fixed views in pageViews instead of inflating pages; instantiateItem returns the
     * view itself, which is why isViewFromObject compares by identity.
     */
    private class EditEventPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_NORMAL:
                    return getString(R.string.edit_event_main_normal_title);

                case TAB_BIRTHDAY:
                    return getString(R.string.edit_event_main_birthday_title);

                case TAB_MEMORISE:
                    return getString(R.string.edit_event_main_memorial_title);
            }
            // Unknown positions fall back to the normal-page title.
            return getString(R.string.edit_event_main_normal_title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return addPage(container, position);
        }

        /**
         * Returns null without touching the container when it or pageViews is null or pos is
         * outside 0..size-1, e.g. pos 3 with three pages.
         */
        public View addPage(ViewGroup container, int pos) {
            if (container == null || pageViews == null) {
                return null;
            }

            if (pos < 0 || pos >= pageViews.size()) {
                return null;
            }

            final View v = pageViews.get(pos);
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container == null || pageViews == null) {
                return;
            }

            if (position < 0 || position >= pageViews.size()) {
                return;
            }

            // The view is only detached; it stays in pageViews, so a later instantiateItem adds
            // back the same instance.
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Passes eventTime as the event_time extra read by parseIntent; the no-argument overload uses
     * the current time, so the editors receive a time whenever they are started through these
     * methods.
     */
    public static void launch(Context context, long eventTime) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("event_time", eventTime);
        CalendarUtil.startActivityWithExtras(context, EditEventMainActivity.class, extras);
    }

    public static void launch(Context context) {
        launch(context, System.currentTimeMillis());
    }
}
