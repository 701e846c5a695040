/*
 * A view pager that sets its height to fit the tallest of its children, instead of taking the
 * height its parent offers.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rj.huangli.R;
import com.rj.huangli.view.CustomViewPager;

public class AlmanacViewPager extends CustomViewPager {
    private int mSuggestMinHeight;
    private Context mContext;

    public AlmanacViewPager(Context context) {
        super(context);
        initVariables();
        mContext = context;
    }

    public AlmanacViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariables();
        mContext = context;
    }

    private void initVariables() {
        mSuggestMinHeight = getResources().getDimensionPixelOffset(R.dimen.default_almanac_height);
    }

    // 子View根据内容自动撑开，简单来讲就是根据内容改变高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with the given width and an unbounded height to get its natural
        // height, and the running maximum becomes an exact height spec. With no children, the
        // incoming height spec is passed on unchanged. Example: children of 300 and 420 px give an
        // exact height of 420.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;

                // 高度取所有子View中最高的
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
