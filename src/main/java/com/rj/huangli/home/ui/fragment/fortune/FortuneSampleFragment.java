/*
 * Shows a sample fortune page, taken from FortuneDataManager.getSamplePage, with the
 * user-information header switched to an example state and a button that opens
 * UserInformationActivity. loadIfReady fetches the page and binds two cards: an overall card with
 * a donut score, evaluation and analysis, and a curve card whose category tabs drive a line chart.
 * bindIndexCard builds subIndexes and the tab labels in matching order, the tab listener maps a
 * selected position back into subIndexes, and showSubIndex restyles and fills the chart for that
 * category. The views looked up once in initViews are the ones every bind method writes to, and
 * analytics events fire on showing and clicks.
 */
package com.rj.huangli.home.ui.fragment.fortune;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.bean.TextStyle;
import com.rj.huangli.activity.UserInformationActivity;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.fragment.CalendarBaseFragment;
import com.rj.huangli.http.entity.tab.fortune.FortuneIndex;
import com.rj.huangli.http.entity.tab.fortune.FortunePage;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.huangli.http.entity.tab.fortune.SubIndex;
import com.rj.huangli.utils.ActivityUtils;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.DonutProgress;
import com.rj.huangli.view.FortuneTabView;
import com.rj.huangli.view.LineChartView;
import com.rj.util.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class FortuneSampleFragment extends CalendarBaseFragment implements OnLimitClickListener {

    private LinearLayout sampleRootLayout;

    private RelativeLayout wholeRoot;
    private TextView wholeTitleView;
    private DonutProgress wholeDonut;
    private TextView wholeStateView;
    private TextView wholeAnalysisTitleView;
    private TextView wholeDescView;

    /**
     * Replaced on every loadIfReady; the bind methods read this field instead of taking a
     * parameter and do nothing when it is null.
     */
    private FortunePage page = null;

    private LinearLayout curveRoot;
    private TextView curveTitleView;
    private FortuneTabView tabView;
    private LineChartView lineChart;
    private TextView adTextView;
    /**
     * Category data in the same order as the tabs built by bindIndexCard, so a tab position
     * indexes straight into it; null until bindIndexCard first gets past its early return.
     */
    private List<SubIndex> subIndexes;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_fortune_sample, container, false);
        }
        return null;
    }

    @Override
    protected void initViews(View rootView) {
        // The shared header is put into example mode: the editing control and its divider are
        // hidden and the example label is shown.
        rootView.findViewById(R.id.editInfoTv).setVisibility(View.GONE);
        rootView.findViewById(R.id.userInfoDivideView).setVisibility(View.GONE);
        rootView.findViewById(R.id.exampleTv).setVisibility(View.VISIBLE);

        ImageView headIv = (ImageView)rootView.findViewById(R.id.headIv);
        // Margins are changed on the existing params object, in dp converted to pixels; if the
        // view has no params, nothing is adjusted.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headIv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = DensityUtils.dpToPx(15.0F);
            layoutParams.topMargin = DensityUtils.dpToPx(21.0F);
            layoutParams.bottomMargin = DensityUtils.dpToPx(21.0F);
        }

        sampleRootLayout = (LinearLayout)rootView.findViewById(R.id.sampleRootLayout);

        wholeRoot = (RelativeLayout) rootView.findViewById(R.id.fortune_whole_root);
        // Both cards contain a view with the id tv_card_title, so each title is looked up inside
        // its own card root rather than from rootView.
        wholeTitleView = (TextView) wholeRoot.findViewById(R.id.tv_card_title);
        wholeDonut = (DonutProgress) rootView.findViewById(R.id.fortuneWholeDonutProgress);
        wholeStateView = (TextView) rootView.findViewById(R.id.fortuneWholeStateTv);
        wholeAnalysisTitleView = (TextView) rootView.findViewById(R.id.fortuneWholeTitleTv);
        wholeDescView = (TextView) rootView.findViewById(R.id.fortuneWholeDescTv);

        curveRoot = (LinearLayout) rootView.findViewById(R.id.fortune_curve_root);
        curveTitleView = (TextView) curveRoot.findViewById(R.id.tv_card_title);
        tabView = (FortuneTabView) rootView.findViewById(R.id.fortuneTabView);
        lineChart = (LineChartView) rootView.findViewById(R.id.lineChartView);
        adTextView = (TextView) rootView.findViewById(R.id.textAdTv);

        View openLayout = rootView.findViewById(R.id.openLayout);
        // Clicks on openLayout go through ThrottledClickListener with this fragment as its
        // OnLimitClickListener, ending in onClick below.
        openLayout.setOnClickListener(new ThrottledClickListener(this));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity is inherited from CalendarBaseFragment; the event is tracked only when it is
        // set.
        if(null != activity) {
            EventTracker.trackEvent("");
        }

        // The page is bound once the activity exists because bindIndexCard needs it for its
        // validity check and the tab label strings.
        loadIfReady();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An event is tracked each time the fragment becomes shown again; the data is not reloaded
        // here.
        if (!hidden) {
            EventTracker.trackEvent("");
        }
    }

    public void loadIfReady() {
        // Fetched anew on every call, so calling this again picks up a changed sample page.
        page = FortuneDataManager.getSamplePage();

        // Any exception while binding is printed and swallowed, so a failure part way leaves the
        // cards bound only up to that point instead of ending the screen.
        try{
            if(page != null) {
                sampleRootLayout.setVisibility(View.VISIBLE);
                bindWholeCard();
                bindCurveCard();
            } else {
                sampleRootLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void bindWholeCard() {
        if (page == null) {
            return;
        }
        FortuneWhole whole = page.getWhole();
        if (whole != null) {
            wholeTitleView.setText(whole.getTitle());
            wholeRoot.setVisibility(View.VISIBLE);

            wholeDonut.setProgress(whole.getIndex());
            wholeStateView.setText(whole.getEvaluation());
            // When the analysis title is empty, the view keeps whatever text it already had.
            if (!TextUtils.isEmpty(whole.getAnalysisTitle())) {
                wholeAnalysisTitleView.setText(String.format("", whole.getAnalysisTitle()));
            }
            wholeDescView.setText(whole.getAnalysis());
        } else {
            wholeRoot.setVisibility(View.GONE);
        }
    }

    private void bindCurveCard() {
        // bindIndexCard must run first because it rebuilds subIndexes, which the default selection
        // below reads; if it returns early, subIndexes keeps what an earlier call built or stays
        // null. The default display passes track false, so no analytics event fires for it.
        bindIndexCard();
        // 默认展示第一个分类的数据
        if(subIndexes != null && subIndexes.size() > 0){
            showSubIndex(subIndexes.get(0), false);
        }
    }


    private void bindIndexCard() {
        // Binding is skipped when there is no page or ActivityUtils reports the activity invalid,
        // since the tab labels come from activity resources.
        if (page == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        FortuneIndex index = page.getIndex();
        if (index != null) {
            curveTitleView.setText(index.getTitle());
            curveRoot.setVisibility(View.VISIBLE);

            // Three parallel lists are filled in the fixed order money, health, work, love,
            // skipping null categories, so index i of each refers to the same category. Example:
            // with health null the tabs are money, work, love, and tab position 1 maps to the work
            // SubIndex.
            subIndexes = new ArrayList<>();
            List<String> tabList = new ArrayList<>();
            List<Integer> drwableNumList = new ArrayList<>();

            if (index.getMoney() != null) {
                subIndexes.add(index.getMoney());
                tabList.add(activity.getString(R.string.fortune_category_money));
                drwableNumList.add(R.drawable.shape_fortune_curve_money);
            }
            if (index.getHealth() != null) {
                subIndexes.add(index.getHealth());
                tabList.add(activity.getString(R.string.fortune_category_health));
                drwableNumList.add(R.drawable.shape_fortune_curve_health);
            }
            if (index.getWork() != null) {
                subIndexes.add(index.getWork());
                tabList.add(activity.getString(R.string.fortune_category_work));
                drwableNumList.add(R.drawable.shape_fortune_curve_work);
            }
            if (index.getLove() != null) {
                subIndexes.add(index.getLove());
                tabList.add(activity.getString(R.string.fortune_category_love));
                drwableNumList.add(R.drawable.shape_fortune_curve_love);
            }
            tabView.setTabsWithBackgrounds(tabList, drwableNumList);

            // The listener reads the subIndexes field at the moment of each selection, so a later
            // bindIndexCard call changes what it maps to.
            tabView.setTabListener(new FortuneTabView.OnTabListener() {

                @Override
                public void onTabUnSelect(int position) {

                }

                @Override
                public void onTabSelected(int currentPosition, int lastPositon) {
                    // Selecting the already-selected tab or a position outside subIndexes does
                    // nothing; a real switch re-renders the chart with tracking on.
                    if (currentPosition != lastPositon && currentPosition >= 0 && currentPosition < subIndexes.size()) {

                        SubIndex subIndex = subIndexes.get(currentPosition);
                        if (subIndex != null) {
                            showSubIndex(subIndex, true);
                        }
                    }
                }

                @Override
                public void onTabReSelect(int position) {

                }
            });

        } else {
            curveRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.openLayout) {
            if (activity != null) {
                EventTracker.trackEvent("");
                UserInformationActivity.start(activity);
            }
        }
    }

    /**
     * Restyles the chart by category tag, then loads that category's data, picks a selected point
     * and shows its analysis text; an event is sent only when track is true.
     */
    private void showSubIndex(SubIndex subIndex, boolean track) {
        String label = null;
        if (subIndex == null || activity == null) {
            return;
        }
        // Tags 0 to 3 use the same drawable families as the tabs in bindIndexCard; any other tag
        // keeps the chart's current styling and leaves label null, so no event is tracked for it.
        int type = subIndex.getTag();
        switch (type) {
            // 事业
            case 2:
                label = "";
                lineChart.setLineColor(TextStyle.color("", lineChart.getLineColor()));
                lineChart.setAxisTextColors(TextStyle.color("", lineChart.getAxisTextColor()),
                        TextStyle.color("", lineChart.getAxisTextColorSelected()));
                lineChart.setSelectedPointResId(R.drawable.fortune_curve_work);
                lineChart.setSelectedPointTextBgId(R.drawable.fortune_bubble_work);
                lineChart.setPointColor(TextStyle.color("", lineChart.getPointColor()));
                break;

            // 财运
            case 0:
                label = "";
                lineChart.setLineColor(TextStyle.color("", lineChart.getLineColor()));
                lineChart.setAxisTextColors(TextStyle.color("", lineChart.getAxisTextColor()),
                        TextStyle.color("", lineChart.getAxisTextColorSelected()));
                lineChart.setSelectedPointResId(R.drawable.fortune_curve_rich);
                lineChart.setSelectedPointTextBgId(R.drawable.fortune_bubble_rich);
                lineChart.setPointColor(TextStyle.color("", lineChart.getPointColor()));
                break;

            // 健康
            case 1:
                label = "";
                lineChart.setLineColor(TextStyle.color("", lineChart.getLineColor()));
                lineChart.setAxisTextColors(TextStyle.color("", lineChart.getAxisTextColor()),
                        TextStyle.color("", lineChart.getAxisTextColorSelected()));
                lineChart.setSelectedPointResId(R.drawable.fortune_curve_health);
                lineChart.setSelectedPointTextBgId(R.drawable.fortune_bubble_health);
                lineChart.setPointColor(TextStyle.color("", lineChart.getPointColor()));
                break;

            // 爱情
            case 3:
                label = "";
                lineChart.setLineColor(TextStyle.color("", lineChart.getLineColor()));
                lineChart.setAxisTextColors(TextStyle.color("", lineChart.getAxisTextColor()),
                        TextStyle.color("", lineChart.getAxisTextColorSelected()));
                lineChart.setSelectedPointResId(R.drawable.fortune_curve_love);
                lineChart.setSelectedPointTextBgId(R.drawable.fortune_bubble_love);
                lineChart.setPointColor(TextStyle.color("", lineChart.getPointColor()));
                break;

            default:
                break;
        }

        lineChart.setData(subIndex.getIndexList(), subIndex.getxAxisList());
        // The selected position is computed from the same x-axis list just given to the chart, so
        // it indexes the new data.
        int selected = findSelectedPosition(subIndex.getxAxisList());
        lineChart.setSelectedPosition(selected);
        adTextView.setText(subIndex.getAnalysis());

        if (track) {
            if (!TextUtils.isEmpty(label)) {
                EventTracker.trackEvent(label);
            }
        }
    }

    /**
     * Returns the index of the first entry that TextUtils.equals matches against the constant in
     * the loop, or 0 when the list is null, empty or has no match; null entries are compared
     * without throwing. Example: a three-entry list matching only at its last entry gives 2.
     */
    private int findSelectedPosition(List<String> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String s = list.get(i);
                if (TextUtils.equals(s, "")) {
                    return i;
                }
            }
        }
        return 0;
    }
}
