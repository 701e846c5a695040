package com.rj.huangli.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rj.huangli.R;
import com.rj.huangli.ad.AdIds;
import com.rj.huangli.ad.VideoUnlockDialog;
import com.rj.huangli.adapter.CalendarPagerAdapter;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.data.LuckyDayFinder;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.LuckyDayInquiryView;
import com.rj.util.thread.ThreadUtils;

import java.util.Arrays;

/**
 * Lucky-day search (吉日查询): two pages, days suitable (宜) and days to avoid (忌), each a grid of
 * keywords; a keyword opens {@link LuckyDayInquiryResultActivity} (behind the video-unlock gate). Ported from
 * com.zalritra.appfleet.ui.activity.LuckyDayInquiryActivity onto this app's classes.
 */
public class LuckyDayInquiryActivity extends CalendarBaseActivity implements ViewPager.OnPageChangeListener, OnLimitClickListener {
    private TextView appropriateTitle;
    private TextView tabooTitle;
    private ViewPager pager;
    /**
     * Index 0 is the suitable page and index 1 the avoid page. Pager positions index this array
     * directly, so the order must match the adapter's list.
     */
    private LuckyDayInquiryView[] views = new LuckyDayInquiryView[2]; // 两个ViewPager显示的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckyday_inquiry);
        initStatusBar();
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
        findViewById(R.id.title_back).setOnClickListener(new ThrottledClickListener(this));
        appropriateTitle.setOnClickListener(new ThrottledClickListener(this));
        tabooTitle.setOnClickListener(new ThrottledClickListener(this));
        pager.addOnPageChangeListener(this);
    }

    private void initPages() {
        // This runs off the main thread. The pages are built without waiting for it.
        ThreadUtils.runInBackground(() -> LuckyDayFinder.preloadActions(getApplicationContext()));
        // The true flag builds the suitable page. It must stay at position 0, because
        // onPageSelected and the title taps treat position 0 as suitable.
        views[0] = new LuckyDayInquiryView(this, true);
        views[1] = new LuckyDayInquiryView(this, false);
        for (LuckyDayInquiryView view : views) {
            view.setKeyClickedListener(this::search);
        }
        pager.setAdapter(new CalendarPagerAdapter<>(Arrays.asList(views)));
        // ViewPager does not call onPageSelected for the first page when the adapter is set, so
        // that page's ad is loaded here. Other pages load theirs when they are selected.
        views[0].loadAd();
    }

    /** As DreamDetailActivity does for a dream: when the search count reaches the configured times, the result waits for the video unlock. */
    private void search(String key, boolean appropriate) {
        // The unlock state is read again on every keyword click. The key and the page it came from
        // are passed unchanged to the result screen.
        VideoUnlockDialog.INSTANCE.openBehindGate(this, CommonConfigPrefs.INSTANCE.isLuckyDayUnlocked(), AdIds.AD_POS_1401,
                CommonConfigPrefs.INSTANCE::resetLuckyDaySearchTimes, () -> LuckyDayInquiryResultActivity.start(this, key, appropriate));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Swipes change the tab style as well as taps, so the titles always follow the page shown.
        updateTitleStyle(position == 0);
        views[position].loadAd();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.lucky_day_title_appropriate) {
            // Without a smooth scroll, a change of page still calls onPageSelected. The style call
            // after it also covers a tap on the tab already shown.
            pager.setCurrentItem(0, false);
            updateTitleStyle(true);
        } else if (id == R.id.lucky_day_title_taboo) {
            pager.setCurrentItem(1, false);
            updateTitleStyle(false);
        }
    }

    /**
     * The selected tab gets the main color and its selected background; the other gets white text
     * on its plain background. The suitable tab uses the left-side shapes and the avoid tab the
     * right-side ones.
     */
    private void updateTitleStyle(boolean appropriate) {
        int primary = getResources().getColor(R.color.huangli_tab_main);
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
        CalendarUtil.startActivity(context, LuckyDayInquiryActivity.class);
    }
}
