/*
 * Makes a FrameLayout report the vertical scroll state and offset of a registered inner ScrollView
 * instead of its own, so a parent that queries the container sees where the inner list is. With no
 * ScrollView set, or after it is set to null, both methods fall back to the container's own View
 * behaviour.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * ScrollView容器
 */
public class ScrollViewContainer extends FrameLayout {

    private ScrollView mScrollView;

    public ScrollViewContainer(@NonNull Context context) {
        super(context);
    }

    public ScrollViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null returns both methods to the container's own scroll state.
     */
    public void setChildScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public boolean canScrollVertically(int direction) {

        if (mScrollView != null) {
            // A negative direction asks about scrolling up and a positive one about scrolling
            // down, as in the View contract.
            return mScrollView.canScrollVertically(direction);
        }

        return super.canScrollVertically(direction);
    }

    public int getRealScrollY() {

        if (mScrollView != null) {
            // The inner view's vertical scroll offset in pixels. The container's own getScrollY is
            // used only when no ScrollView is set.
            return mScrollView.getScrollY();
        }

        return getScrollY();
    }
}
