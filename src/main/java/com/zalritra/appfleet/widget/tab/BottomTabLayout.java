/*
 * Builds a row of bottom tabs from a list of tab entities and highlights the tab whose type value,
 * called the indicator, is current. refreshTabLayout rebuilds the child views, picks the indicator
 * to show and notifies the listener; setCurrentIndication and tab clicks go through the same
 * notify step. mTabEntities and mBottomTabViews are filled side by side by
 * addHomeTabViewByEntities, and mCurrentIndicator only changes inside notifyTabSelectStateChanged,
 * after the listener has been given the old and new values. Clicks arrive through
 * ActivityClickListener, which calls back onClick.
 */
package com.zalritra.appfleet.widget.tab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.bean.TabEntity;
import com.zalritra.appfleet.common.ActivityClickListener;
import com.zalritra.appfleet.common.TabConfig;
import com.zalritra.appfleet.statistics.AnalyticsTracker;
import com.zalritra.appfleet.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部标签封装
 */

public class BottomTabLayout extends FrameLayout implements ActivityClickListener.ClickCallback {

    /**
     * Indicator of the highlighted tab, seeded from TabConfig's default for the context.
     */
    private int mCurrentIndicator = 0;
    private OnTabListener mTabListener;

    /**
     * Entities that have a tab view, in the same order as mBottomTabViews.
     */
    private List<TabEntity> mTabEntities = new ArrayList<>();
    private List<BottomTabView> mBottomTabViews = new ArrayList<>();

    private TextView mTabTipsView;

    private LinearLayout mTabContainer;
    private LinearLayout.LayoutParams mLayoutParams;

    public BottomTabLayout(Context context) {
        super(context);
        initTabLayout(context);
    }

    public BottomTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTabLayout(context);
    }

    public BottomTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabLayout(context);
    }

    private void initTabLayout(Context context) {
        inflate(context, R.layout.home_tab_layout, this);

        mTabContainer = (LinearLayout) findViewById(R.id.home_tab_view_container);
        mTabTipsView = (TextView) findViewById(R.id.home_tab_tips_view);

        // Width 0 with weight 1 gives every tab an equal share of the container width; this one
        // params object is reused for each tab.
        mLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParams.weight = 1;
        mLayoutParams.bottomMargin = DensityUtil.dipToPx(context, 5f);
        mCurrentIndicator = TabConfig.getDefaultIndicator(context);
    }

    /**
     * Replaces the stored entity list only; no tab views are added or removed here.
     */
    public void updateData(List<TabEntity> tabEntities) {
        if (mTabEntities != null) {
            mTabEntities.clear();
        } else {
            mTabEntities = new ArrayList<>();
        }
        mTabEntities.addAll(tabEntities);
    }

    public List<TabEntity> getTabEntities() {
        return mTabEntities;
    }

    public int getCurrentIndicator() {
        return this.mCurrentIndicator;
    }

    public int getTotalShowTabCount() {
        return mTabEntities != null ? mTabEntities.size() : 0;
    }

    /**
     * Position of the first entity whose type equals indicator, or -1 if none; e.g. types [3, 5]
     * and indicator 5 give 1.
     */
    public int getIndicatorTabPosition(int indicator) {
        if (mTabEntities == null) {
            return -1;
        }

        TabEntity entity;
        for (int i = 0; i < mTabEntities.size(); i++) {
            entity = mTabEntities.get(i);
            if (entity != null && entity.getSpecificType() == indicator) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null or empty list leaves the current tabs in place; otherwise the views and both lists
     * are cleared first because addHomeTabViewByEntities appends to them.
     */
    public void refreshTabLayout(List<TabEntity> tabEntities) {
        if (tabEntities == null || tabEntities.size() <= 0) {
            return;
        }
        if (mTabContainer == null) {
            return;
        }

        mTabContainer.removeAllViews();
        mBottomTabViews.clear();
        mTabEntities.clear();

        addHomeTabViewByEntities(tabEntities);

        // If the current indicator is not among the rebuilt tabs, the first tab's type is used;
        // fromUser is false because the change is programmatic.
        int suggestIndicator = getSuggestShowTabIndicator(getCurrentIndicator());
        // Highlighting here matters when the indicator is unchanged, since notify then only
        // reports a reselect and does not touch the views.
        refreshAllHomeTabViewSelectState(suggestIndicator);
        notifyTabSelectStateChanged(suggestIndicator, false);
    }

    public void setCurrentIndication(int indication) {
        int suggestIndicator = getSuggestShowTabIndicator(indication);
        refreshAllHomeTabViewSelectState(suggestIndicator);
        notifyTabSelectStateChanged(suggestIndicator, false);
    }

    /**
     * Keeps originalIndicator if any entity has that type, else falls back to the first entity's
     * type; e.g. types [3, 5]: 5 stays 5, 7 becomes 3, and an empty list returns 7.
     */
    private int getSuggestShowTabIndicator(int originalIndicator) {
        if (mTabEntities == null) {
            return originalIndicator;
        }
        TabEntity defEntity = null;
        for (TabEntity temp : mTabEntities) {
            if (defEntity == null) {
                defEntity = temp;
            }
            if (temp.getSpecificType() == originalIndicator) {
                return originalIndicator;
            }
        }
        return defEntity != null ? defEntity.getSpecificType() : originalIndicator;
    }

    private TabEntity getTabEntityByIndicator(int indicator) {
        for (TabEntity temp : mTabEntities) {
            if (temp.getSpecificType() == indicator) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Stops at the first null or invalid entity, so entities after it are neither shown nor
     * stored; each valid entity and its view are appended together to keep the two lists aligned
     * by position.
     */
    private void addHomeTabViewByEntities(List<TabEntity> entities) {
        if (entities != null && mTabContainer != null) {
            for (TabEntity entity : entities) {
                if (entity != null && entity.isValid()) {
                    BottomTabView tabView = new BottomTabView(getContext());
                    tabView.setTabIndicator(entity.getSpecificType());
                    tabView.setTabName(entity.getName());
                    tabView.setTabImages(entity.getImageNormal(), entity.getImageSelect());
                    tabView.setImageMode(entity.getImageMode());
                    tabView.setCornerSignText(entity.getCornerSignText());
                    // Each tab gets its own ActivityClickListener that calls back this layout's
                    // onClick.
                    tabView.setOnClickListener(new ActivityClickListener(this));
                    mTabContainer.addView(tabView, mLayoutParams);
                    mTabEntities.add(entity);
                    mBottomTabViews.add(tabView);
                } else {
                    return;
                }
            }
        }


    }

    /**
     * Sends the tab's statistic event only when an entity with that indicator exists and carries
     * one.
     */
    private void onAnalyseEventAction(int indicator) {
        TabEntity analyseEntity = getTabEntityByIndicator(indicator);
        if (analyseEntity != null && analyseEntity.getStatisticEvent() != null) {
            AnalyticsTracker.track(analyseEntity.getStatisticEvent());
        }
    }

    /**
     * Same indicator: only onTabReSelect fires. Otherwise views are re-highlighted, onTabSelected
     * gets the new and previous indicator and onTabUnSelect the previous one, and only then is
     * mCurrentIndicator overwritten; assigning earlier would hand both callbacks the new value.
     */
    private void notifyTabSelectStateChanged(int indicator, boolean fromUser) {
        if (mCurrentIndicator == indicator) {
            if (mTabListener != null) {
                mTabListener.onTabReSelect(indicator, fromUser);
            }
        } else {
            refreshAllHomeTabViewSelectState(indicator);
            if (mTabListener != null) {
                mTabListener.onTabSelected(indicator, mCurrentIndicator, fromUser);
                mTabListener.onTabUnSelect(mCurrentIndicator, fromUser);
            }
            mCurrentIndicator = indicator;
        }
    }

    /**
     * BottomTabView.setSelected also refreshes each tab's label colour, icon and badge, so this
     * redraws every tab.
     */
    private void refreshAllHomeTabViewSelectState(int highlightIndicator) {
        for (BottomTabView view : mBottomTabViews) {
            if (view.getTabIndicator() != highlightIndicator) {
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setTabListener(OnTabListener mTabListener) {
        this.mTabListener = mTabListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks change neither the highlight nor the analytics.
        if (v == null || mTabListener == null || !(v instanceof BottomTabView)) {
            return;
        }

        BottomTabView bottomTabView = (BottomTabView) v;
        // Selection is updated before the event is tracked; reselect clicks are tracked too.
        notifyTabSelectStateChanged(bottomTabView.getTabIndicator(), true);
        onAnalyseEventAction(bottomTabView.getTabIndicator());
    }

    /**
     * Receives select, reselect and unselect notifications with a flag telling whether a click
     * caused them.
     */
    public interface OnTabListener {

        void onTabReSelect(int indicator, boolean fromUser);

        void onTabSelected(int currentIndication, int lastIndication, boolean fromUser);

        void onTabUnSelect(int indication, boolean fromUser);
    }

}
