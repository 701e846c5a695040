/*
 * Builds a horizontal row of equally weighted HomeTabView tabs from HomeTabConfig and keeps track
 * of the selected tab type. refresh() and setCurrentIndication() map a requested type to one that
 * exists, mark the matching view selected, and then go through selectTab. User taps on a tab view
 * go through the same selectTab path and are also reported to EventTracker. The current type is
 * written back to HomeTabConfig on each selection update, and the OnTabListener hears about
 * selections, deselections and reselections.
 */
package com.rj.huangli.home.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rj.util.analytics.EventTracker;
import com.rj.huangli.R;
import com.rj.huangli.home.config.HomeTabConfig;
import com.rj.huangli.home.config.entity.TabEntity;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class HomeTabLayout extends LinearLayout implements OnLimitClickListener {

    /**
     * One shared params object for every tab: width 0 with weight 1, so all tabs split the row
     * width equally.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private LinearLayout tabContainer;

    /**
     * Holds a tab type taken from TabEntity.getType(), not a position in the list. It starts at
     * the configured default.
     */
    private int currentIndex = 0;
    private OnTabListener tabListener;
    private List<TabEntity> tabEntities = new ArrayList<>();
    private List<HomeTabView> tabViews = new ArrayList<>();

    public HomeTabLayout(Context context) {
        super(context);
        init(context);
    }

    public HomeTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.home_tab_layout, this);
        tabContainer = findViewById(R.id.home_tab_view_container);
        itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayoutParams.weight = 1;
        currentIndex = HomeTabConfig.getDefaultIndex();
    }

    /**
     * 获取当前Tab信息
     */
    public int getCurrentIndicator() {
        return currentIndex;
    }

    /**
     * 刷新Tab信息
     */
    public void refresh() {
        // Rebuilds from the latest config while trying to keep the current tab selected.
        rebuild(getCurrentIndicator());
    }

    /**
     * 构建Tab列表
     */
    private void rebuild(int safeTabIndicator) {
        // This local list hides the field of the same name. resolveIndex below reads the field,
        // which addTabs has just refilled.
        List<TabEntity> tabEntities = HomeTabConfig.getTabEntities();
        // A missing or empty config keeps the existing tabs in place, because nothing is cleared
        // before this check.
        if (tabEntities == null || tabEntities.size() <= 0 || tabContainer == null) {
            return;
        }
        tabContainer.removeAllViews();
        tabViews.clear();
        this.tabEntities.clear();
        addTabs(tabEntities);
        safeTabIndicator = resolveIndex(safeTabIndicator);
        // Views are marked selected before selectTab, because selectTab changes nothing on screen
        // when the type is already current and only fires onTabReSelect.
        updateSelection(safeTabIndicator);
        selectTab(safeTabIndicator, false);
    }

    /**
     * 设置当前选中
     */
    public void setCurrentIndication(int indicator) {
        // Same steps as the end of rebuild, but against the tabs that are already built.
        indicator = resolveIndex(indicator);
        updateSelection(indicator);
        selectTab(indicator, false);
    }

    /**
     * 解析索引
     */
    private int resolveIndex(int indicator) {
        if (tabEntities == null) {
            return indicator;
        }
        TabEntity firstTab = null;
        for (TabEntity entity : tabEntities) {
            if (firstTab == null) {
                firstTab = entity;
            }
            if (entity.getType() == indicator) {
                return indicator;
            }
        }
        if (firstTab != null) {
            return firstTab.getType();
        }
        return indicator;
    }

    /**
     * Linear search by type. Returns null when no tab has that type.
     */
    private TabEntity findTabEntity(int index) {
        for (TabEntity entity : tabEntities) {
            if (entity.getType() == index) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 增加Tab
     */
    private void addTabs(List<TabEntity> tabEntities) {
        if (tabEntities == null || tabContainer == null) {
            return;
        }
        // A null or invalid entry ends the loop, so the entries after it get no tab either.
        for (TabEntity entity : tabEntities) {
            if (entity == null || !entity.isValid()) {
                return;
            }
            HomeTabView tabView = new HomeTabView(getContext());
            tabView.setTabIndicator(entity.getType());
            tabView.setTabTitle(entity.getTitle());
            // Every tab shares this layout as its click target.
            tabView.setOnClickListener(new ThrottledClickListener(this));
            tabContainer.addView(tabView, itemLayoutParams);
            this.tabEntities.add(entity);
            tabViews.add(tabView);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set, so neither the selection nor the statistics
        // change before that.
        if (v == null
                || tabListener == null
                || !(v instanceof HomeTabView)) {
            return;
        }
        final HomeTabView tabView = (HomeTabView) v;
        selectTab(tabView.getTabIndicator(), true);
        reportStatistic(tabView.getTabIndicator());
    }

    /**
     * 上报统计数据
     */
    private void reportStatistic(int index) {
        TabEntity entity = findTabEntity(index);
        if (entity != null) {
            EventTracker.track(entity.getStatisticEvent());
        }
    }


    private void selectTab(int index, boolean isUserClick) {
        // Selecting the tab that is already current fires only onTabReSelect and leaves the state
        // as it is.
        if (currentIndex == index) {
            if (tabListener != null) {
                tabListener.onTabReSelect(index, isUserClick);
            }
            return;
        }
        final int oldIndex = currentIndex;
        currentIndex = index;
        updateSelection(currentIndex);
        if (tabListener != null) {
            // onTabSelected fires before onTabUnSelect for the old type.
            tabListener.onTabSelected(index, oldIndex, isUserClick);
            tabListener.onTabUnSelect(oldIndex, isUserClick);
        }
    }

    private void updateSelection(int index) {
        // The config is updated even when no view matches the type.
        HomeTabConfig.setCurrentTab(index);
        for (HomeTabView tabView : tabViews) {
            if (tabView.getTabIndicator() != index) {
                tabView.setSelected(false);
            } else {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置Tab选中监听器
     */
    public void setTabListener(OnTabListener listener) {
        tabListener = listener;
    }

    /**
     * Tab 点击监听器
     */
    public interface OnTabListener {

        /**
         * Tab被选中
         *
         * @param index       选中的索引
         * @param oldIndex    之前选中的索引
         * @param isUserClick 是否为用户点击
         */
        void onTabSelected(int index, int oldIndex, boolean isUserClick);

        /**
         * Tab被取消选中
         *
         * @param index       取消选中的索引
         * @param isUserClick 是否为用户点击
         */
        void onTabUnSelect(int index, boolean isUserClick);

        /**
         * Tab被再次选中
         *
         * @param index       选中的索引
         * @param isUserClick 是否为用户点击
         */
        void onTabReSelect(int index, boolean isUserClick);
    }
}
