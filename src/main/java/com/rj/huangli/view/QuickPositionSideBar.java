/*
 * A vertical side bar that shows one clickable tab for each section string and highlights the
 * selected one. setSections stores the strings and rebuildTabs inflates a tab for each, setting
 * its title and text size. A tab click tells the listener whether the tab is newly selected or
 * tapped again, then records the position and repaints all backgrounds. setCurrentPosition changes
 * only the highlight and never calls the listener. Text size and both background drawables come
 * from XML attributes, with defaults.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

/**
 * 侧边栏选择indicator
 */
public class QuickPositionSideBar extends LinearLayout {
    private OnTabActionListener tabActionListener;
    private String[] sections = new String[0];
    private int textSize;
    private int normalBackgroundRes;
    private int selectedBackgroundRes;

    private int currentPosition = 0;
    private LayoutParams childLayoutParams;

    /**
     * 设置数据源
     *
     * @param sections 数据源
     */
    public void setSections(String[] sections) {
        // Null or empty input is ignored, so the previous tabs stay on screen.
        if (null == sections || sections.length <= 0) {
            return;
        }
        this.sections = sections;
        rebuildTabs();
    }

    public QuickPositionSideBar(Context context) {
        this(context, null);
    }

    public QuickPositionSideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickPositionSideBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.QuickPositionSideBar);
        textSize = DensityUtils.spToPx(14.0F);
        normalBackgroundRes = R.drawable.festival_side_bar_normal;
        selectedBackgroundRes = R.drawable.festival_side_bar_selected;
        // Indices 2, 0 and 1 are positions in the QuickPositionSideBar styleable array; a missing
        // attribute keeps the default set above, for example 14sp for text.
        textSize = mTypedArray.getDimensionPixelSize(2, textSize);
        normalBackgroundRes = mTypedArray.getResourceId(0, normalBackgroundRes);
        selectedBackgroundRes = mTypedArray.getResourceId(1, selectedBackgroundRes);
        mTypedArray.recycle();
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // This single LayoutParams instance is shared by every tab added without params of its
        // own, giving each a 5dp margin above and below.
        childLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLayoutParams.topMargin = DensityUtils.dpToPx(5.0F);
        childLayoutParams.bottomMargin = DensityUtils.dpToPx(5.0F);
    }

    public void setListener(OnTabActionListener listener) {
        this.tabActionListener = listener;
    }

    public void rebuildTabs() {
        // currentPosition is kept across rebuilds; if it is past the new tab count, no tab gets
        // the selected background.
        this.removeAllViews();
        for (int i = 0; i < sections.length; i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_quick_pos_side_tab, this, false);
            addTab(i, sections[i], itemView);
        }
        updateTabBackgrounds();
    }

    private void addTab(int index, CharSequence tabText, View customView) {
        if (customView == null) {
            return;
        }
        TextView commonTitleView = customView.findViewById(R.id.common_tab_title_view);
        if (commonTitleView != null && tabText != null) {
            commonTitleView.setText(tabText);
            commonTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        customView.setFocusable(true);
        customView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before currentPosition changes, so getCurrentPosition in
                // the callback still returns the old tab. Example: with tab 2 current, tapping tab
                // 2 calls onTabReselected(2), while tapping tab 4 calls onTabSelected(4) and then
                // moves to 4.
                if (currentPosition != index) {
                    if (tabActionListener != null) {
                        tabActionListener.onTabSelected(index);
                    }
                } else {
                    if (tabActionListener != null) {
                        tabActionListener.onTabReselected(index);
                    }
                }
                currentPosition = index;
                updateTabBackgrounds();
            }
        }));
        // Tabs inflated without layout params get the shared margins; ones that have params keep
        // them.
        if (customView.getLayoutParams() == null) {
            addView(customView, index, childLayoutParams);
        } else {
            addView(customView, index);
        }
    }

    // 更新 tab 背景
    private void updateTabBackgrounds() {
        for (int index = 0; index < getChildCount(); index++) {
            View viewItem = getChildAt(index);
            // Every tab is reset to normal first, so the tab selected before loses its highlight.
            viewItem.setBackgroundResource(normalBackgroundRes);
            if (index == currentPosition) {
                viewItem.setBackgroundResource(selectedBackgroundRes);
            }
        }
    }

    /**
     * 设置当前选中的position
     *
     * @param position position
     */
    public void setCurrentPosition(int position) {
        // Out-of-range positions are ignored, and the range is the sections array length.
        if (position < 0 || position >= sections.length) {
            return;
        }
        currentPosition = position;
        updateTabBackgrounds();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public interface OnTabActionListener {
        /**
         * tab选中
         *
         * @param position position
         */
        void onTabSelected(int position);


        /**
         * 再次选中当前项
         *
         * @param position position
         */
        void onTabReselected(int position);
    }
}
