/*
 * Shows a row of equal-width text tabs built from a list of strings and tracks which tab is
 * selected. setTabArray stores the list and rebuilds one TextView per entry, giving the first and
 * last tabs left and right backgrounds and the rest middle ones. A click restyles every tab in
 * mTabViews and notifies the OnTabSelectedListener, while setCurrentPosition restyles without
 * notifying. setCurrentPosition only takes effect after setTabArray, because the list starts
 * empty.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab选择器
 */
public class TabSelectorView extends LinearLayout {

    private static final int TAB_TYPE_LEFT = 0;
    private static final int TAB_TYPE_MIDDLE = 1;
    private static final int TAB_TYPE_RIGHT = 2;

    private List<String> mTabArray;
    private List<TextView> mTabViews;
    /**
     * Starts as 27 and is replaced in initializeView by DensityUtil.dp2px(27). The result is the
     * height in pixels given to each tab's layout params.
     */
    private int mDefaultHeight = 27;

    /**
     * Index of the highlighted tab. It is not reset when the tabs are rebuilt, so a value past the
     * end of a new, shorter list leaves no tab highlighted.
     */
    private int mCurrentSelectTab = 0;

    public interface OnTabSelectedListener {

        void onTabSelected(int position);

    }

    private OnTabSelectedListener mListener;

    public TabSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    public TabSelectorView(Context context) {
        this(context, null);
    }

    public TabSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initializeView(Context context) {
        mTabArray = new ArrayList<>();
        mTabViews = new ArrayList<>();
        mDefaultHeight = DensityUtil.dp2px(mDefaultHeight);
        setBackgroundResource(R.drawable.tabselector_bg);
        setOrientation(HORIZONTAL);
    }

    /**
     * Null or empty input is ignored and the current tabs stay. Otherwise the list is kept by
     * reference and the views are rebuilt at once.
     */
    public void setTabArray(List<String> tabArray) {
        if (tabArray == null || tabArray.size() <= 0) {
            return;
        }
        mTabArray = tabArray;
        refreshTabSelector();
    }


    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Clears both the child views and mTabViews before adding, so indexes in mTabViews match the
     * positions that click handling uses.
     */
    private void refreshTabSelector() {
        if (mTabArray == null || mTabArray.size() <= 0) {
            return;
        }
        removeAllViews();
        mTabViews.clear();
        int size = mTabArray.size();
        for (int i = 0; i < size; i++) {
            addTab(mTabArray.get(i), i);
        }
        invalidate();
    }

    private void addTab(String text, final int position) {
        TextView textView = new TextView(getContext());
        // A width of 0 with weight 1 splits the row equally; for example, three tabs each get a
        // third of the width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, mDefaultHeight, 1);
        textView.setGravity(Gravity.CENTER);
        int size = mTabArray.size();
        // The first tab is LEFT, the last is RIGHT and the rest are MIDDLE. With a single tab,
        // position 0 is also size - 1, but the first check wins, so that tab is LEFT.
        int tabType = TAB_TYPE_MIDDLE;
        if (position == 0) {
            tabType = TAB_TYPE_LEFT;
        } else if (position == size - 1) {
            tabType = TAB_TYPE_RIGHT;
        }
        setTextViewState(textView, tabType, mCurrentSelectTab == position);
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured for each tab when it is built and stays valid until
                // refreshTabSelector rebuilds the tabs.
                onTabClicked(position);
            }
        });
        addView(textView, params);
        mTabViews.add(textView);
    }

    /**
     * Restyles all tabs, not only the old and new ones, and calls the listener even when the
     * clicked tab was already selected.
     */
    private void onTabClicked(int position) {
        mCurrentSelectTab = position;
        int size = mTabViews.size();
        for (int i = 0; i < size; i++) {
            TextView currentTab = mTabViews.get(i);
            int tabType = TAB_TYPE_MIDDLE;
            if (i == 0) {
                tabType = TAB_TYPE_LEFT;
            } else if (i == size - 1) {
                tabType = TAB_TYPE_RIGHT;
            }
            setTextViewState(currentTab, tabType, i == position);
        }
        if (mListener != null) {
            mListener.onTabSelected(position);
        }
    }

    private void refreshTabState() {
        int size = mTabViews.size();
        for (int i = 0; i < size; i++) {
            TextView currentTab = mTabViews.get(i);
            int tabType = TAB_TYPE_MIDDLE;
            if (i == 0) {
                tabType = TAB_TYPE_LEFT;
            } else if (i == size - 1) {
                tabType = TAB_TYPE_RIGHT;
            }
            setTextViewState(currentTab, tabType, i == mCurrentSelectTab);
        }
    }

    /**
     * Out-of-range positions are ignored. The bound is mTabArray, which stays empty until
     * setTabArray succeeds, so earlier calls have no effect. The listener is not called.
     */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < mTabArray.size()) {
            mCurrentSelectTab = position;
            refreshTabState();
        }
    }

    /**
     * Picks the left, right or middle drawable pair by type, then the selected or normal variant.
     * Selected text is white and the others use colorPrimary.
     */
    private void setTextViewState(TextView textView, int type, boolean isSelect) {
        if (textView == null) {
            return;
        }
        switch (type) {
            case TAB_TYPE_LEFT:
                textView.setBackgroundResource(isSelect ? R.drawable.tabselector_bg_item_left_selected : R.drawable.tabselector_bg_item_left_normal);
                break;
            case TAB_TYPE_RIGHT:
                textView.setBackgroundResource(isSelect ? R.drawable.tabselector_bg_item_right_selected : R.drawable.tabselector_bg_item_right_normal);
                break;
            default:
                textView.setBackgroundResource(isSelect ? R.drawable.tabselector_bg_item_middle_selected : R.drawable.tabselector_bg_item_middle_normal);
                break;
        }
        textView.setTextColor(isSelect ? Color.WHITE : getResources().getColor(R.color.colorPrimary));
    }


}
