package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager base (of {@link InfiniteViewPager}).
 */
public class CustomViewPager extends ViewPager {

    /**
     * Behaves exactly as ViewPager; both constructors only pass through.
     */
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
