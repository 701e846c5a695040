/*
 * Binds the weekly curve card from a FortuneWeekIndex, which carries a title, a list of SubIndex
 * entries shown as category tabs, and one weekly curve per category. bind stores the entry list,
 * builds one tab per recognised tag, then draws the chart for the index's current tag. Choosing a
 * different tab writes the position and tag back into the FortuneWeekIndex, reports the category
 * and redraws the chart. Because the choice is stored in the data object, binding the same object
 * again restores the chosen tab and curve. Exceptions during bind are swallowed, and the card
 * keeps whatever it showed before.
 */
package com.rj.huangli.home.ui.fragment.fortune.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.bean.TextStyle;
import com.rj.huangli.http.entity.tab.fortune.FortuneWeekIndex;
import com.rj.huangli.http.entity.tab.fortune.SubIndex;
import com.rj.huangli.view.CardTitleView;
import com.rj.huangli.view.FortuneTabView;
import com.rj.huangli.view.LineChartView;
import com.rj.util.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 运势-曲线预测
 */

public class CurveFortuneViewHolder extends RecyclerView.ViewHolder {

    private CardTitleView titleView;
    private FortuneTabView tabView;
    private LineChartView chartView;
    private TextView analysisText;

    /**
     * Kept from the last bind so the tab listener can look up the entry for a selected position.
     */
    private List<SubIndex> subIndexes;

    public CurveFortuneViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.card_title_fortune_curve);
        tabView = itemView.findViewById(R.id.fortuneTabView);
        chartView = itemView.findViewById(R.id.lineChartView);
        analysisText = itemView.findViewById(R.id.textAdTv);
    }

    public void bind(Object data) {
        try {
            if (data instanceof FortuneWeekIndex) {
                FortuneWeekIndex index = (FortuneWeekIndex) data;

                titleView.setTitleText(index.getTitle());

                subIndexes = index.getWeekCurveList();
                // subIndexes must be assigned before bindTabs, which reads it.
                bindTabs(index);

                bindChart(index);
            }
        } catch (Exception ignored) {
        }
    }

    private void bindTabs(FortuneWeekIndex weekIndex) {
        // With no tab view, no data or no entries, the earlier tabs and listener are left in
        // place.
        if (tabView == null || weekIndex == null || subIndexes == null || subIndexes.size() <= 0) {
            return;
        }

        List<String> tabs = new ArrayList<>();
        List<Integer> tabIndice = new ArrayList<>();
        // Null entries and tags outside 0–3 add no tab. Tags 0–3 add the money, health, work and
        // love labels and their matching backgrounds to two parallel lists.
        for (SubIndex subIndex : subIndexes) {
            if (subIndex == null) {
                continue;
            }

            switch (subIndex.getTag()) {
                case 0:
                    tabs.add(tabView.getContext().getString(R.string.fortune_category_money));
                    tabIndice.add(R.drawable.shape_fortune_curve_money);
                    break;

                case 1:
                    tabs.add(tabView.getContext().getString(R.string.fortune_category_health));
                    tabIndice.add(R.drawable.shape_fortune_curve_health);
                    break;

                case 2:
                    tabs.add(tabView.getContext().getString(R.string.fortune_category_work));
                    tabIndice.add(R.drawable.shape_fortune_curve_work);
                    break;

                case 3:
                    tabs.add(tabView.getContext().getString(R.string.fortune_category_love));
                    tabIndice.add(R.drawable.shape_fortune_curve_love);
                    break;
            }
        }

        tabView.setTabsWithBackgrounds(tabs, tabIndice);
        // Restores the tab position saved in the FortuneWeekIndex by an earlier selection.
        tabView.selectTab(weekIndex.getCurTabSelPos());

        tabView.setTabListener(new FortuneTabView.OnTabListener() {
            @Override
            public void onTabSelected(int position, int lastPosition) {
                // Reselecting the same position does nothing. Otherwise the position is saved, and
                // if it indexes a non-null entry, that entry's tag becomes the index's tag and the
                // chart is redrawn. For example, tapping position 2 whose entry has tag 3 stores
                // position 2 and tag 3 and draws the love curve.
                if (position != lastPosition) {
                    weekIndex.setCurTabSelPos(position);
                    if (subIndexes != null && position >= 0 && position < subIndexes.size()) {
                        SubIndex subIndex = subIndexes.get(position);
                        if (subIndex != null) {
                            reportCategory(subIndex.getTag());
                            weekIndex.setTag(subIndex.getTag());
                            bindChart(weekIndex);
                        }
                    }
                }
            }

            @Override
            public void onTabReSelect(int tabPosition) {
            }

            @Override
            public void onTabUnSelect(int position) {
            }
        });
    }

    /**
     * The tag chooses which of the four weekly indices to draw and which drawables mark the
     * selected point and its bubble. Colours are recomputed with the chart's current colours as
     * defaults. A tag outside 0–3 leaves subIndex null, so the chart keeps its old data.
     */
    private void bindChart(FortuneWeekIndex index) {
        if (index == null) {
            return;
        }

        SubIndex subIndex = null;
        switch (index.getTag()) {
            case 0:
                subIndex = index.getMoneyWeekIndex();
                chartView.setLineColor(TextStyle.color("", chartView.getLineColor()));
                chartView.setAxisTextColors(TextStyle.color("", chartView.getAxisTextColor()), TextStyle.color("", chartView.getAxisTextColorSelected()));
                chartView.setSelectedPointResId(R.drawable.fortune_curve_rich);
                chartView.setSelectedPointTextBgId(R.drawable.fortune_bubble_rich);
                chartView.setPointColor(TextStyle.color("", chartView.getPointColor()));
                break;

            case 1:
                subIndex = index.getHealthWeekIndex();
                chartView.setLineColor(TextStyle.color("", chartView.getLineColor()));
                chartView.setAxisTextColors(TextStyle.color("", chartView.getAxisTextColor()), TextStyle.color("", chartView.getAxisTextColorSelected()));
                chartView.setSelectedPointResId(R.drawable.fortune_curve_health);
                chartView.setSelectedPointTextBgId(R.drawable.fortune_bubble_health);
                chartView.setPointColor(TextStyle.color("", chartView.getPointColor()));
                break;

            case 2:
                subIndex = index.getWorkWeekIndex();
                chartView.setLineColor(TextStyle.color("", chartView.getLineColor()));
                chartView.setAxisTextColors(TextStyle.color("", chartView.getAxisTextColor()), TextStyle.color("", chartView.getAxisTextColorSelected()));
                chartView.setSelectedPointResId(R.drawable.fortune_curve_work);
                chartView.setSelectedPointTextBgId(R.drawable.fortune_bubble_work);
                chartView.setPointColor(TextStyle.color("", chartView.getPointColor()));
                break;

            case 3:
                subIndex = index.getLoveWeekIndex();
                chartView.setLineColor(TextStyle.color("", chartView.getLineColor()));
                chartView.setAxisTextColors(TextStyle.color("", chartView.getAxisTextColor()), TextStyle.color("", chartView.getAxisTextColorSelected()));
                chartView.setSelectedPointResId(R.drawable.fortune_curve_love);
                chartView.setSelectedPointTextBgId(R.drawable.fortune_bubble_love);
                chartView.setPointColor(TextStyle.color("", chartView.getPointColor()));
                break;
        }
        if (subIndex != null) {
            chartView.setData(subIndex.getIndexList(), subIndex.getxAxisList());
            // The selected point is found by scanning the x-axis labels.
            chartView.setSelectedPosition(findSelectedPosition(subIndex.getxAxisList()));

            // The analysis text is replaced only when the new one is non-empty, so an empty
            // analysis leaves the previous text in place.
            if (!TextUtils.isEmpty(subIndex.getAnalysis())) {
                analysisText.setText(subIndex.getAnalysis());
            }
        }
    }

    /**
     * Returns the index of the first x-axis label equal to the fixed string. A null or empty list,
     * or no match, gives position 0.
     */
    private int findSelectedPosition(List<String> xList) {
        if (xList != null && xList.size() > 0) {
            for (int i = 0; i < xList.size(); i++) {
                if ("".equals(xList.get(i))) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Maps tags 0–3 to an analytics event; any other tag leaves event null, and it is still passed
     * to EventTracker.
     */
    private void reportCategory(int tag) {
        String event = null;
        switch (tag) {
            case 0:
                event = "";
                break;
            case 1:
                event = "";
                break;
            case 2:
                event = "";
                break;
            case 3:
                event = "";
                break;
        }

        EventTracker.onEvent(event);
    }

}
