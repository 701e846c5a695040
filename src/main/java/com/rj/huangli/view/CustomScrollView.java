/*
 * Extends ScrollView to report three events: every scroll offset change, the lift or cancel of a
 * touch, and the moment the fling after that touch comes to rest. When the touch ends, a runnable
 * is posted that checks every 200 ms, by reflection, whether the internal scroller has finished,
 * and then calls onScrollingEnd once.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 自定义ScrollView，增加滑动监听
 */
public class CustomScrollView extends ScrollView {
    private ScrollListener scrollListener = null;
    private CustomListener customListener = null;
    /**
     * After the finger lifts, this polls every 200 ms until isScrollFinished() returns true. It then
     * reports onScrollingEnd once and stops.
     */
    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first means that several posts, for example from repeated UP
            // and CANCEL events, still lead to only one active polling chain.
            CustomScrollView.this.removeCallbacks(scrollCheckRunnable);
            if (isScrollFinished()) {
                if (customListener != null) {
                    customListener.onScrollingEnd();
                }
            } else {
                postDelayed(scrollCheckRunnable, 200);
            }
        }
    };

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forwards each scroll position change (left/top and their previous values) to the listener
     * after the superclass has handled it.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    // Returns the isFinished() state of ScrollView's internal mScroller, read via reflection
    public boolean isScrollFinished() {
        boolean finished = false;
        try {
            // The private field is looked up at runtime. If it is missing, the Throwable handler
            // below treats scrolling as finished.
            Field mScroller = ScrollView.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Object mScrollerObject = mScroller.get(this);
            Method isFinishedMethod = mScroller.getType().getMethod("isFinished");
            isFinishedMethod.setAccessible(true);
            // If reflection fails, the method returns true, so the polling above stops and
            // reports the end of scrolling.
            finished = (Boolean) isFinishedMethod.invoke(mScrollerObject);
        } catch (Throwable e) {
            e.printStackTrace();
            finished = true;
        }
        return finished;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (customListener != null) {
                    customListener.onTouchEnd();
                }
                // Polling starts 200 ms after the finger lifts, which gives a fling time to begin
                // before the first check.
                postDelayed(scrollCheckRunnable, 200);
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setCustomListener(CustomListener listener) {
        this.customListener = listener;
    }

    public interface CustomListener {
        void onTouchEnd();
        void onScrollingEnd();
    }

    public interface ScrollListener {
        void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt);
    }
}
