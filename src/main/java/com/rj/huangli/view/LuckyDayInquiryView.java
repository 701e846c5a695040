/*
 * A scrolling panel that shows five categories of activity keywords in grids, styled for one of
 * two modes chosen at construction: "appropriate" or "taboo". Construction inflates the layout and
 * looks up the icon, heading and grid of each category. It then fills them. The mode picks the
 * icon drawables and a label that is formatted into every heading. Each grid gets an adapter over
 * a fixed action list from LuckyDayFinder. Tapping a cell looks up the keyword in the list for
 * that cell's category, hands it and the mode to a registered listener, and records analytics. An
 * ad feed can also be loaded into a container in the layout, and two flags stop overlapping or
 * repeated loads.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.util.Analytics;
import com.rj.huangli.R;
import com.rj.huangli.ad.AdFeedView;
import com.rj.huangli.adapter.LuckyDayTextAdapter;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.data.LuckyDayFinder;
import com.rj.huangli.utils.ListUtils;
import com.rj.huangli.utils.RapidClickGuard;

import java.util.Arrays;
import java.util.List;

/**
 * The view is built only in code: the one constructor takes the mode flag, so the mode cannot
 * change after construction.
 */
public class LuckyDayInquiryView extends ScrollView {

    private Context context;

    private ImageView hotIcon;
    private ImageView lifeIcon;
    private ImageView businessIcon;
    private ImageView buildingIcon;
    private ImageView sacrificeIcon;

    private TextView hotText;
    private TextView lifeText;
    private TextView businessText;
    private TextView buildingText;
    private TextView sacrificeText;

    private MeasureGridView hotGrid;
    private MeasureGridView lifeGrid;
    private MeasureGridView businessGrid;
    private MeasureGridView buildingGrid;
    private MeasureGridView sacrificeGrid;

    private List<String> hotList;
    private List<String> lifeList;
    private List<String> businessList;
    private List<String> buildingList;
    private List<String> sacrificeList;

    private KeyWordClickListener keyClickedListener;

    /**
     * adLoading is true from the start of a request until a callback clears it, and adLoaded is
     * set only on success. A failure resets both, so a later loadAd call can try again. A close
     * resets neither, so an ad that was shown and closed is not requested again.
     */
    private boolean adLoading = false;
    private boolean adLoaded = false;

    /**
     * The mode flag selects between the _yi and _ji icon drawables and between the two label
     * strings. It is also passed to every adapter and to the keyword listener.
     */
    private boolean appropriate = true;

    /**
     * Set in updateContent. It is used both as the format argument of every category heading and
     * as the middle part of the analytics event name built on each click.
     */
    private String suitabilityLabel;

    public LuckyDayInquiryView(Context context, boolean appropriate) {
        super(context);
        init(context, appropriate);
    }

    /**
     * The order matters: updateContent dereferences the icons, texts and grids found by initViews,
     * so swapping the two calls would throw a NullPointerException.
     */
    private void init(Context context, boolean appropriate) {
        this.context = context;
        this.appropriate = appropriate;
        initViews();
        updateContent();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // ScrollView, which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_lucky_day_inquiry, this);
        setVerticalScrollBarEnabled(false);

        hotIcon = (ImageView) findViewById(R.id.iv_lucky_day_hot);
        lifeIcon = (ImageView) findViewById(R.id.iv_lucky_day_life);
        businessIcon = (ImageView) findViewById(R.id.iv_lucky_day_business);
        buildingIcon = (ImageView) findViewById(R.id.iv_lucky_day_building);
        sacrificeIcon = (ImageView) findViewById(R.id.iv_lucky_day_sacrifice);

        hotText = (TextView) findViewById(R.id.tv_lucky_day_hot);
        lifeText = (TextView) findViewById(R.id.tv_lucky_day_life);
        businessText = (TextView) findViewById(R.id.tv_lucky_day_business);
        buildingText = (TextView) findViewById(R.id.tv_lucky_day_building);
        sacrificeText = (TextView) findViewById(R.id.tv_lucky_day_sacrifice);

        // Each grid gets its own listener instance tagged with its category, so one listener class
        // can turn a tapped position into the keyword from the matching list.
        hotGrid = (MeasureGridView) findViewById(R.id.lucky_inquiry_hot_gridview);
        hotGrid.setOnItemClickListener(new GridItemClickListener(
                LuckyInquiryTypeEnum.HOT));

        lifeGrid = (MeasureGridView) findViewById(R.id.lucky_inquiry_life_gridview);
        lifeGrid.setOnItemClickListener(new GridItemClickListener(
                LuckyInquiryTypeEnum.LIFE));

        businessGrid = (MeasureGridView) findViewById(R.id.lucky_inquiry_business_gridview);
        businessGrid.setOnItemClickListener(new GridItemClickListener(
                LuckyInquiryTypeEnum.BUSINESS));

        buildingGrid = (MeasureGridView) findViewById(R.id.lucky_inquiry_building_gridview);
        buildingGrid.setOnItemClickListener(new GridItemClickListener(
                LuckyInquiryTypeEnum.BUILDING));

        sacrificeGrid = (MeasureGridView) findViewById(R.id.lucky_inquiry_sacrifice_gridview);
        sacrificeGrid.setOnItemClickListener(new GridItemClickListener(
                LuckyInquiryTypeEnum.SACRIFICE));
    }

    private void updateContent() {

        // 文字标签 影响下面文字的描述
        if (appropriate) {
            // Whichever label is chosen here is later passed as the single format argument to all
            // five heading strings.
            suitabilityLabel = CalendarApplication.getInstance()
                    .getString(R.string.huangli_appropriate);

            hotIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_hot_yi));

            lifeIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_life_yi));

            businessIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_business_yi));

            buildingIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_building_yi));

            sacrificeIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_sacrifice_yi));
        } else {
            suitabilityLabel = CalendarApplication.getInstance()
                    .getString(R.string.huangli_taboo);

            hotIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_hot_ji));

            lifeIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_life_ji));

            businessIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_business_ji));

            buildingIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_building_ji));

            sacrificeIcon.setImageDrawable(CalendarApplication.getInstance()
                    .getDrawable(R.drawable.luckyday_icon_sacrifice_ji));
        }

        // 文字
        hotText.setText(CalendarApplication.getInstance()
                .getString(R.string.huangli_hot, suitabilityLabel));

        lifeText.setText(CalendarApplication.getInstance()
                .getString(R.string.huangli_life, suitabilityLabel));

        businessText.setText(CalendarApplication.getInstance()
                .getString(R.string.huangli_business, suitabilityLabel));

        buildingText.setText(CalendarApplication.getInstance()
                .getString(R.string.huangli_building, suitabilityLabel));

        sacrificeText.setText(CalendarApplication.getInstance()
                .getString(R.string.huangli_sacrifice, suitabilityLabel));

        // 列表
        hotList = Arrays.asList(LuckyDayFinder.ACTIONS_SET_A);
        // Arrays.asList returns a fixed-size list backed by the finder's array. The same list
        // object goes to the grid's adapter and is read again by the click listener, so a grid
        // position and a list index refer to the same action.
        lifeList = Arrays.asList(LuckyDayFinder.ACTIONS_SET_B);
        businessList = Arrays.asList(LuckyDayFinder.ACTIONS_SET_C);
        buildingList = Arrays.asList(LuckyDayFinder.ACTIONS_SET_D);
        sacrificeList = Arrays.asList(LuckyDayFinder.ACTIONS_SET_E);

        hotGrid.setAdapter(new LuckyDayTextAdapter(getContext(), hotList, appropriate));

        lifeGrid.setAdapter(new LuckyDayTextAdapter(getContext(), lifeList, appropriate));

        businessGrid.setAdapter(new LuckyDayTextAdapter(getContext(), businessList, appropriate));

        buildingGrid.setAdapter(new LuckyDayTextAdapter(getContext(), buildingList, appropriate));

        sacrificeGrid.setAdapter(new LuckyDayTextAdapter(getContext(), sacrificeList, appropriate));
    }

    /**
     * Does nothing if there is no context, a request is already in flight, or an ad has already
     * loaded. Otherwise it adds a new AdFeedView to the ad container and requests an ad, and the
     * outcome of the request decides whether the container and its divider are shown.
     */
    public void loadAd() {
        if (context == null || adLoading || adLoaded) {
            return;
        }

        adLoading = true;
        // Both views are final because the anonymous callback below changes their visibility.
        final ViewGroup adContainer = (ViewGroup) findViewById(R.id.fl_mob_ad);
        final View divider = findViewById(R.id.view_mob_ad_divider);
        AdFeedView mAdFeedView = new AdFeedView(context);
        adContainer.addView(mAdFeedView);
        AdFeedView.AdFeedParams mAdFeedParams = new AdFeedView.AdFeedParams(
                1310, "YOUR_AD_CODE_ID", "YOUR_AD_POS_ID");
        // On success, the container and divider become visible. On failure, both are hidden and
        // the flags are reset. On close, both are hidden but adLoaded stays true.
        mAdFeedView.showAd(mAdFeedParams, null, new AdFeedView.AdFeedCallback() {
            @Override
            public void onAdFeedSuccess() {
                adLoading = false;
                adLoaded = true;
                adContainer.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);
            }

            @Override
            public void onAdFeedFail() {
                adLoading = false;
                adLoaded = false;
                adContainer.setVisibility(GONE);
                divider.setVisibility(GONE);
            }

            @Override
            public void onAdFeedClose() {
                adContainer.setVisibility(GONE);
                divider.setVisibility(GONE);
            }
        });
    }

    /**
     * The listener is optional. With none set, clicks still pass the guards and are still tracked.
     * Each call replaces the previous listener.
     */
    public void setKeyClickedListener(KeyWordClickListener keyClickedListener) {
        this.keyClickedListener = keyClickedListener;
    }

    /**
     * A non-static inner class, so it reads the outer view's lists, mode, label and listener at
     * click time rather than copying them.
     */
    private class GridItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        private LuckyInquiryTypeEnum inquiryType;

        GridItemClickListener(LuckyInquiryTypeEnum inquiryType) {
            this.inquiryType = inquiryType;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            /* 上下文为空时不响应 */
            if (context == null) {
                return;
            }

            /* 限制快击 */
            if (RapidClickGuard.isRapidClick()) {
                return;
            }

            // The switch has no default, so a category without a case leaves keyWord null, and the
            // emptiness check below then ends the click.
            String keyWord = null;

            switch (inquiryType) {
                case HOT:
                    // The tapped position is used as the index into the hot list. The other cases
                    // do the same with their own lists.
                    keyWord = ListUtils.getItem(hotList, position);
                    break;
                case LIFE:
                    keyWord = ListUtils.getItem(lifeList, position);
                    break;
                case BUSINESS:
                    keyWord = ListUtils.getItem(businessList, position);
                    break;
                case BUILDING:
                    keyWord = ListUtils.getItem(buildingList, position);
                    break;
                case SACRIFICE:
                    keyWord = ListUtils.getItem(sacrificeList, position);
                    break;
            }

            // A null or empty keyword stops the click before both the listener and the analytics
            // events run.
            if (TextUtils.isEmpty(keyWord)) {
                return;
            }

            // The listener is notified before the analytics events are recorded. The first event
            // name joins the inquiry string, the label and the keyword with underscores: label L
            // and keyword K give "<inquiry>_L_K". The second event is a fixed name for detail
            // clicks.
            if (keyClickedListener != null) {
                keyClickedListener.onKeyWordClicked(keyWord, appropriate);
            }

            /* 统计事件：吉日查询——宜&忌 */
            Analytics.EventTracker.trackEvent(
                    CalendarApplication.getInstance().getString(
                            R.string.huangli_luckyday_inquiry)
                            + "_" + LuckyDayInquiryView.this.suitabilityLabel 
                            + "_" + keyWord);

            /* 统计事件：吉日查询详情-点击 */
            Analytics.EventTracker.trackEvent("吉日查询详情-点击");
        }

    }

    /**
     * Each constant tags one grid's click listener. The switch in onItemClick maps the constant to
     * that grid's keyword list.
     */
    public enum LuckyInquiryTypeEnum {
        HOT, /* 热点 */
        LIFE, /* 民生 */
        BUSINESS, /* 营业 */
        BUILDING, /* 工程 */
        SACRIFICE, /* 祭祀 */
    }

    /**
     * Receives the tapped keyword together with the view's mode flag, so the receiver can tell
     * whether the keyword came from the appropriate view or the taboo view.
     */
    public interface KeyWordClickListener {
        void onKeyWordClicked(String key, boolean appropriate);
    }
}
