/*
 * Shows a lucky-day inquiry screen with two pages in a ViewPager, built as LuckyDayInquiryView
 * instances with true and false, under two title tabs that switch between them. initViews finds
 * the views, then attaches the listeners, then creates the pages. Both tab clicks and page
 * selections call updateTitleStyle, so the highlighted tab follows whichever page is current.
 */
package com.zalritra.appfleet.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.base.BaseSupportActivity;
import com.zalritra.appfleet.listener.ActivityClickListener;
import com.zalritra.appfleet.inquiry.InquiryDateUtils;
import com.zalritra.appfleet.analytics.AnalyticsEvent;
import com.zalritra.appfleet.analytics.AnalyticsTracker;
import com.zalritra.appfleet.utils.CalendarUtils;
import com.zalritra.appfleet.ui.adapter.CalendarPagerAdapter;
import com.zalritra.appfleet.widget.LuckyDayInquiryView;

import java.util.HashMap;

public class LuckyDayInquiryActivity extends BaseSupportActivity implements ViewPager.OnPageChangeListener, ActivityClickListener.ClickCallback {
    private TextView appropriateTitle;
    private TextView tabooTitle;
    private ViewPager pager;
    /**
     * Index 0 is built with true and index 1 with false; these indexes match the tab handling in
     * onClick and onPageSelected.
     */
    private LuckyDayInquiryView[] views = new LuckyDayInquiryView[2]; // 两个ViewPager显示的页面

    @Override
    protected void initViews() {
        setTransparentStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        getHandler();
        getStatusBarHeight();
        initPages();
    }

    private void getHandler() {
        appropriateTitle = (TextView) findViewById(R.id.lucky_day_title_appropriate);
        tabooTitle = (TextView) findViewById(R.id.lucky_day_title_taboo);
        pager = (ViewPager) findViewById(R.id.all_important_view_pager);
    }

    private void getStatusBarHeight() {
        findViewById(R.id.title_back).setOnClickListener(new ActivityClickListener(this));
        appropriateTitle.setOnClickListener(new ActivityClickListener(this));
        tabooTitle.setOnClickListener(new ActivityClickListener(this));
        pager.addOnPageChangeListener(this);
    }

    private void initPages() {
        // InquiryDateUtils.init is queued through postToUiThread rather than called inline, while
        // the pages are created below.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                InquiryDateUtils.init(LuckyDayInquiryActivity.this);
            }
        });
        views[0] = new LuckyDayInquiryView(this, true);
        views[1] = new LuckyDayInquiryView(this, false);
        pager.setAdapter(new CalendarPagerAdapter<>(this, views));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_luckyday_inquiry;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Page 0 counts as the appropriate tab and any other page as the taboo tab; each selection
        // logs its own analytics event.
        if (position == 0) {
            AnalyticsTracker.onEvent(AnalyticsEvent.ANALYZE_EVENT_APPROPRIATEOFAUSPICIOUDAY.getName());
            updateTitleStyle(true);
        } else {
            AnalyticsTracker.onEvent(AnalyticsEvent.ANALYZE_EVENT_UNAPPROPRIATEOFAUSPICIOUDAY.getName());
            updateTitleStyle(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                dismissLoadingOrFinish();
                break;
            case R.id.lucky_day_title_appropriate:
                // Jumps without animation, and styles the tab directly, because tapping the tab
                // that is already current reports no page change.
                pager.setCurrentItem(0, false);
                updateTitleStyle(true);
                break;
            case R.id.lucky_day_title_taboo:
                pager.setCurrentItem(1, false);
                updateTitleStyle(false);
                break;
        }
    }

    /**
     * Passing true gives the left tab the primary color and its selected background, and the right
     * tab white text with its plain background; false swaps them.
     */
    private void updateTitleStyle(boolean appropriate) {
        int primary = getResources().getColor(R.color.colorPrimary);
        int defaultColor = Color.WHITE;
        int appropriateColor = appropriate ? primary : defaultColor;
        appropriateTitle.setTextColor(appropriateColor);
        int appropriateBg = appropriate ? R.drawable.luckyday_bg_title_left_selected : R.drawable.luckyday_bg_title_left;
        appropriateTitle.setBackgroundResource(appropriateBg);
        int tabooColor = appropriate ? defaultColor : primary;
        tabooTitle.setTextColor(tabooColor);
        int tabooBg = appropriate ? R.drawable.luckyday_bg_title_right : R.drawable.luckyday_bg_title_right_selected;
        tabooTitle.setBackgroundResource(tabooBg);
    }

    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean isPush) {
        // The extras map is left empty; the new screen needs no parameters.
        HashMap<String, Object> params = new HashMap<>();
        CalendarUtils.startActivity(context, LuckyDayInquiryActivity.class, params);
    }
}
