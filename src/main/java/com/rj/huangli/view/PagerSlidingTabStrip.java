package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rj.huangli.R;

/**
 * A row of tabs, one per page of a ViewPager (titled by the adapter's page titles), with a line
 * under the current one. A tap on a tab is first offered to the OnTabEventListener: when
 * onTabSelected returns true the listener has handled it, otherwise the pager moves to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabEventListener {
        boolean onTabSelected(int position);

        void onTabReselected(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabEventListener tabEventListener;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the strip. A scroll view skips
        // onDraw unless willNotDraw is cleared.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        // 2dp converted to pixels, e.g. 6 px at density 3.0.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The listener is added, not set, so other listeners on the pager stay. Each call adds one
        // more.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The swipe is tracked so onDraw can slide the line between tabs. Text colours
                // change only in onPageSelected.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // An offset of 0 puts the line squarely under the selected tab.
                currentOffset = 0;
                updateTabStyles();
                if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
            }
        });
        // The tabs are built at once from the pager's current adapter. Call notifyDataSetChanged
        // again when the adapter or its titles change.
        notifyDataSetChanged();
    }

    /**
     * The strip keeps its own pager listener. This one gets every pager event after the strip has
     * updated.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabEventListener(OnTabEventListener listener) {
        this.tabEventListener = listener;
    }

    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch. With no pager or no adapter, the strip is left empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share, e.g. 3 tabs on a 1080 px strip
            // are 360 px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the pager's current page, which need not be 0.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void onTabClick(int position) {
        if (pager == null) return;
        // A tap on the current tab never moves the pager; it is only reported as a reselect.
        if (position == pager.getCurrentItem()) {
            if (tabEventListener != null) tabEventListener.onTabReselected(position);
            return;
        }
        // A listener that returns true keeps the pager where it is.
        if (tabEventListener != null && tabEventListener.onTabSelected(position)) return;
        pager.setCurrentItem(position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Every child is a TextView, since notifyDataSetChanged adds only those.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(getContext(),
                    i == currentPosition ? R.color.main_color : R.color.text_gray1));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A position with no tab, e.g. before any tabs exist, draws no line.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Mid-swipe, the line moves linearly toward the next tab. At offset 0.25, from a tab at
        // 0–360 toward one at 360–720, it spans 90–450.
        if (currentOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Drawn along the bottom edge, indicatorHeight px tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
