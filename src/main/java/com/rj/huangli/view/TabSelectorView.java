/*
 * Builds a horizontal row of equal-width text tabs from a list of titles and marks one of them as
 * current. Each tab gets a first, last or middle background, and a corner-style attribute chooses
 * between two drawable sets for the two edges. Tapping a tab restyles every tab through selectTab
 * and notifies the listener. setCurrentPosition restyles through updateTabStyles without
 * notifying. Titles must be set through setTabArray before setCurrentPosition has any effect.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的TabSelectorView
 */
public class TabSelectorView extends LinearLayout
{
    /**
     * 每个TabItem逻辑位置
     */
    private static final int POS_START = 0; // 开始第一个Item
    /**
     * POS_START is an index (the first tab), while the POS_*_EDGE and POS_CENTER values are
     * background codes for applyTabBackground. There, 0 and 2 pick the edge drawables and any
     * other value falls to the middle drawables.
     */
    private static final int POS_CENTER = 1; // 中间Item


    /**
     * 每个TabItem背景位置
     */
    private static final int POS_LEFT_EDGE = 0; // 左边Item
    private static final int POS_RIGHT_EDGE = 2; // 右边Item

    // 切换监听接口
    private OnTabSelectedListener tabSelectedListener;
    private List<String> tabTitles;
    private List<TextView> tabViews;
    /**
     * Starts at 0, so the first tab is highlighted on the first build. The value is not reset when
     * titles change: with currentPosition 3 and a new two-title list, no tab is highlighted.
     */
    private int currentPosition = POS_START;
    /**
     * Stored in pixels and applied with COMPLEX_UNIT_PX. The default is 16dp converted to pixels.
     */
    private float tabTextSize;
    /**
     * 0, the default, selects the drawables with the _5 suffix. Any other value selects the plain
     * edge drawables.
     */
    private int cornerStyle;

    public interface OnTabSelectedListener
    {
        void onTabSelected(int position);
    }

    public TabSelectorView(Context context)
    {
        this(context, null);
    }

    public TabSelectorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TabSelectorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // 初始化默认样式
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabTimeSelector);
        tabTextSize = ta.getDimensionPixelSize(R.styleable.TabTimeSelector_tab_text_size, DensityUtils.dpToPx(16.0F));
        cornerStyle = ta.getInt(R.styleable.TabTimeSelector_tab_corner_style, 0);
        ta.recycle();

        this.tabTitles = new ArrayList<>();
        this.tabViews = new ArrayList<>();

        // 初始化 LinearLayout
        setOrientation(HORIZONTAL);
    }

    /**
     * 填充tab的标题
     *
     * @param tabTitles tab的标题
     */
    public void setTabArray(List<String> tabTitles)
    {
        // A null or empty list is ignored and the existing tabs stay.
        if(null == tabTitles || tabTitles.size() <= 0)
        {
            return;
        }
        // Keeps the caller's list reference. Later size checks in addTab and setCurrentPosition
        // read that list.
        this.tabTitles = tabTitles;
        refreshTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener)
    {
        this.tabSelectedListener = listener;
    }

    /**
     * 刷新tabs
     */
    private void refreshTabs()
    {
        if(null == this.tabTitles || this.tabTitles.size() <= 0)
        {
            return;
        }
        // Rebuilds from scratch, so the views and tabViews must be cleared together to keep
        // indexes in step with child order.
        removeAllViews(); // 清除之前的 TabItem
        tabViews.clear();
        int size = tabTitles.size();
        for(int i = 0; i < size; i++)
        {
            addTab(tabTitles.get(i), i);
        }
        invalidate();
    }

    /**
     * 添加TabItem
     */
    private void addTab(String title, int position)
    {
        // Zero width with weight 1 splits the row equally. For example, three tabs each get a
        // third of the width.
        TextView tab = new TextView(getContext());

        // 初始化 TextView 的 LayoutParams
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tab.setGravity(Gravity.CENTER);

        // 计算逻辑位置并应用背景
        int pos;
        int tabCount = tabTitles.size();
        // With a single tab, position 0 matches here first, so it only ever gets the left-edge
        // drawable. With two tabs, the row is left edge and then right edge, with no middle tab.
        if(position == POS_START)
        {
            pos = POS_LEFT_EDGE; // 第一个Item
        }
        else if(position == tabCount - 1)
        { // 最后一个Item
            pos = POS_RIGHT_EDGE;
        }
        else
        { // 中间Item
            pos = 1;
        }
        applyTabBackground(tab, pos, currentPosition == position);

        tab.setText(TextUtils.isEmpty(title) ? "" : title);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        // The lambda captures this tab's index, which stays valid because tabs are rebuilt
        // whenever the titles change.
        tab.setOnClickListener((v) -> {
            onTabClick(position, v);
        });

        addView(tab, params);  // 将 TextView 添加到 LinearLayout 中
        tabViews.add(tab); // 保存新的 TextView
    }

    /**
     * 点击事件处理
     */
    private void onTabClick(int position, View v)
    {
        selectTab(position); // 调用选择方法
    }

    /**
     * 选择事件
     */
    private void selectTab(int position)
    {
        // The listener fires even when the already-current tab is tapped again.
        currentPosition = position; // 更新当前位置
        int size = tabViews.size();
        for(int i = 0; i < size; i++)
        { // 遍历所有 TextView
            TextView tab = tabViews.get(i);
            int pos;
            if(i == 0)
            { // 第一个Item
                pos = POS_LEFT_EDGE;
            }
            else if(i == size - 1)
            { // 最后一个Item
                pos = POS_RIGHT_EDGE;
            }
            else
            { // 中间Item
                pos = POS_CENTER;
            }
            applyTabBackground(tab, pos, i == position); // 应用背景样式
        }

        // 触发 tab 选择事件监听
        if(null != tabSelectedListener)
        {
            tabSelectedListener.onTabSelected(position);
        }
    }

    private void updateTabStyles()
    {
        // Applies the same first, last and middle mapping as selectTab, but does not call the
        // listener.
        for(int i = 0; i < tabViews.size(); i++)
        {
            TextView tab = tabViews.get(i);
            int pos;
            if(i == 0)
            { // 第一个Item
                pos = POS_LEFT_EDGE;
            }
            else if(i == tabViews.size() - 1)
            { // 最后一个Item
                pos = POS_RIGHT_EDGE;
            }
            else
            { // 中间Item
                pos = POS_CENTER;
            }
            applyTabBackground(tab, pos, i == currentPosition);
        }
    }

    /**
     * 设置当前选中的索引
     *
     * @param position 被选中索引
     */
    public void setCurrentPosition(int position)
    {
        // Positions are checked against tabTitles. Before setTabArray that list is empty, so every
        // position is rejected.
        if(position < 0 || position >= tabTitles.size())
        {
            return;
        }
        this.currentPosition = position;
        updateTabStyles();
    }

    /**
     * 应用Tab背景样式
     */
    private void applyTabBackground(TextView tab, int pos, boolean selected)
    {
        if(null == tab)
        {
            return;
        }
        switch(pos)
        {
            case POS_LEFT_EDGE: // 左边Item
                int drawableId = 0;
                if(this.cornerStyle == 0)
                {
                    drawableId = selected ?
                            R.drawable.tabselector_bg_item_left_selected_5 : R.drawable.tabselector_bg_item_left_normal_5;
                }
                else
                {
                    drawableId = selected ?
                            R.drawable.tabselector_bg_item_left_selected : R.drawable.tabselector_bg_item_left_normal;
                }
                tab.setBackgroundResource(drawableId);
                break;
            case POS_RIGHT_EDGE:  // 右边Item
                int dId = 0;
                if(this.cornerStyle == 0)
                {
                    dId = selected ?
                            R.drawable.tabselector_bg_item_right_selected_5 : R.drawable.tabselector_bg_item_right_normal_5;
                }
                else
                {
                    dId = selected ?
                            R.drawable.tabselector_bg_item_right_selected : R.drawable.tabselector_bg_item_right_normal;
                }
                tab.setBackgroundResource(dId);
                break;
            // POS_CENTER and any unknown code use the middle drawables, which do not depend on
            // cornerStyle.
            default: // 中间Item
                tab.setBackgroundResource(selected ?
                        R.drawable.tabselector_bg_item_middle_selected : R.drawable.tabselector_bg_item_middle_normal);
                break;
        }
        // -1 is the colour int 0xFFFFFFFF, which is opaque white, for the selected tab. Unselected
        // tabs take the colour resource.
        tab.setTextColor(
                selected ? -1 : getResources().getColor(R.color.tab_selector_item_selected_text_color));
    }
}
