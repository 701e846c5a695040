/*
 * Builds a vertical column of tabs, one per section string, each inflated from a layout and
 * captioned with its string. A tap on a tab compares the tap with mCurrentPosition and calls the
 * listener's onTabSelected or onTabReselected, then stores the new index and repaints the
 * backgrounds. mCurrentPosition is shared by the click handlers, setCurrentPosition and
 * updateTabStyles, and it is the only thing that decides which tab shows the selected background.
 * setSections must run before any tab exists. setListener can be called at any time, because each
 * click reads mListener when it happens.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.listener.ActivityClickListener;
import com.zalritra.appfleet.util.DensityUtil;

/**
 * 快速定位的侧边bar
 */
public class QuickPositionSideBar extends LinearLayout {

    /**
     * Starts as an empty array, so calling notifyDataSetChanged before setSections builds no tabs,
     * and setCurrentPosition rejects every index.
     */
    private String[] mSections = new String[0];

    private OnTabActionListener mListener;

    /**
     * Not reset when the sections change, so after a shorter list it can point past the last tab
     * and then no tab gets the selected background.
     */
    private int mCurrentPosition = 0;

    /**
     * Held in pixels and applied with COMPLEX_UNIT_PX, so the sp default is converted only once,
     * here.
     */
    private int itemTextSize;

    private int itemBgNormal;

    private int itemBgSelected;

    private LayoutParams mTabLayoutParams;

    public QuickPositionSideBar(Context context) {
        this(context, null);
    }

    public QuickPositionSideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickPositionSideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QuickPositionSideBar);


        // The defaults are assigned first and then passed as fallbacks to the TypedArray getters,
        // so an XML attribute overrides a value only when it is actually set.
        itemTextSize = DensityUtil.sp2px(13.0F);
        itemBgNormal = R.drawable.festival_bg_tab;
        itemBgSelected = R.drawable.festival_bg_tab_selected;

        itemTextSize = ta.getDimensionPixelSize(R.styleable.QuickPositionSideBar_tabSize, itemTextSize);
        itemBgNormal = ta.getResourceId(R.styleable.QuickPositionSideBar_tabNormal, itemBgNormal);
        itemBgSelected = ta.getResourceId(R.styleable.QuickPositionSideBar_tabSelected, itemBgSelected);
        // Every attribute is read before recycle, since a recycled TypedArray must not be read
        // again.
        ta.recycle();

        initSideBarView();

    }

    private void initSideBarView() {

        setOrientation(VERTICAL);

        // One LayoutParams object is passed to every tab's addView, so changing these margins
        // later would affect all the tabs together.
        mTabLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTabLayoutParams.topMargin = DensityUtil.dp2px(getContext(), 5.0F);
        mTabLayoutParams.bottomMargin = DensityUtil.dp2px(getContext(), 5.0F);

    }

    public void setSections(String[] sections) {

        // Null or empty input is ignored and the existing tabs stay as they are.
        if (sections == null || sections.length <= 0) {
            return;
        }

        this.mSections = sections;

        notifyDataSetChanged();
    }

    public void setListener(OnTabActionListener listener) {
        this.mListener = listener;
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, inflating mSections.length new views on each call.
        removeAllViews();

        for (int i = 0; i < mSections.length; i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_quick_pos_side_tab, QuickPositionSideBar.this, false);
            addTab(i, mSections[i], tabView);
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence text, View view) {


        if (null == view) {
            return;
        }
        // If the layout has no title view, or the text is null, the tab stays without text or
        // size.
        TextView item = (TextView) view.findViewById(R.id.common_tab_title_view);

        if (item != null && text != null) {
            item.setText(text);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
        }


        view.setFocusable(true);
        view.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                // The check runs before mCurrentPosition is updated. For example, with current 2,
                // tapping tab 2 gives onTabReselected(2), while tapping tab 4 gives
                // onTabSelected(4) and then current becomes 4.
                if (mCurrentPosition != position) {
                    if (mListener != null) {
                        mListener.onTabSelected(position);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onTabReselected(position);
                    }
                }

                mCurrentPosition = position;

                updateTabStyles();
            }
        }));

        // The index is the loop index, so the order of the children matches the order of mSections
        // and the child index equals the tab position.
        addView(view, position, mTabLayoutParams);
    }


    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            // Each child is first reset to the normal background, so only the child at
            // mCurrentPosition ends up highlighted.
            v.setBackgroundResource(itemBgNormal);

            if (i == mCurrentPosition) {
                v.setBackgroundResource(itemBgSelected);
            }
        }
    }

    public void setCurrentPosition(int position) {

        // An index out of range is ignored, and a valid one only repaints; neither case calls the
        // listener.
        if (position < 0 || position >= mSections.length) {
            return;
        }

        mCurrentPosition = position;

        updateTabStyles();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }


    public interface OnTabActionListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }
}
