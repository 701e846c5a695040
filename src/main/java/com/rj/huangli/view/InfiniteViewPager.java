/*
 * Pager that imitates endless scrolling by jumping far into its adapter's page range, and that
 * sets its own height. With an InfinitePagerAdapter, setCurrentItem shifts positions by
 * getOffsetAmount(), and toRealPosition folds them back using the real count. onMeasure uses
 * realHeight when it is positive, or else the tallest child with minHeight as a floor. onLayout
 * tells the listener when the layout changed.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.rj.huangli.R;
import com.rj.huangli.adapter.InfinitePagerAdapter;

public class InfiniteViewPager extends CustomViewPager {

    private CalenderViewOnLayoutListener layoutListener;

    /**
     * Floor height from resources, used when realHeight is not positive.
     */
    private int minHeight;

    /**
     * When positive, this is used as the exact height and children are not measured for height.
     */
    private int realHeight;

    private Context context;

    public InfiniteViewPager(Context context) {
        super(context);
        initMinHeight();
        this.context = context;
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMinHeight();
        this.context = context;
    }

    private void initMinHeight() {
        this.minHeight = getResources().getDimensionPixelOffset(R.dimen.week_view_min_height_default);
    }

    /**
     * The position passes through the overridden setCurrentItem, so it is shifted by the offset
     * and set without animation.
     */
    public void setAdapterAt(PagerAdapter adapter, int todayPosition){
        super.setAdapter(adapter);
        this.setCurrentItem(todayPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        this.setCurrentItem(item, false);
    }

    /**
     * With a real count of 12 the offset is 480000, so setCurrentItem(3) goes to 480003 when the
     * adapter count is above 3. toRealPosition(480003) gives 3 again because the offset is a
     * multiple of the real count. An empty adapter passes the position through unchanged.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getAdapter().getCount() == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()), smoothScroll);
    }

    /**
     * Adapters other than InfinitePagerAdapter get the position back unchanged.
     */
    public int toRealPosition(int position) {
        if (getAdapter().getCount() == 0)
            return 0;
        if(getAdapter() instanceof InfinitePagerAdapter){
            position = position % ((InfinitePagerAdapter)getAdapter()).getRealCount();
            return position;
        }
        return position;
    }

    // start far into the virtual page range so the user can scroll both ways
    public int getOffsetAmount() {
        if (getAdapter() == null || getAdapter().getCount() == 0)
            return 0;
        if(getAdapter() instanceof InfinitePagerAdapter) {
            return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 40000;
        }
        return 0;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public int getRealHeight() {
        return realHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (realHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
        }else {
            height = minHeight;
            // Children are measured with unspecified height to get their natural size. Example:
            // minHeight 200 and children of 180 and 260 give 260.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, height);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The listener is told only when the bounds actually changed, not on every layout pass.
        if (layoutListener != null && changed) {
            layoutListener.onCalenderSizeChange();
        }
    }

    public void setCalenderViewOnLayoutListener(CalenderViewOnLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public interface CalenderViewOnLayoutListener {
        void onCalenderSizeChange();
    }
}
