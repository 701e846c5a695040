/*
 * Extends ScrollView with two kinds of callbacks. Every change in scroll position is forwarded to
 * a ScrollListener. After the finger lifts or the touch is cancelled, a delayed runnable polls
 * every 200 ms until scrolling has stopped, then reports it through CustomListener. Whether
 * scrolling has stopped is read by reflection from ScrollView's private scroller field.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Title: CustomScrollView
 * Description: 自定义监听scrollView 滚动事件的滚动监听类
 */

public class CustomScrollView extends ScrollView {

    public interface ScrollListener {
        /* 滚动坐标改变时回调该方法 */
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    public interface CustomListener {
        /* 手指触摸 scrollView 后，抬起会回调该方法 */
        void onTouchEnd();
        /* scrollView 滚动停止时会置回调该方法 */
        void onScrollingEnd();
    }

    private ScrollListener mScrollListener = null;
    private CustomListener mCustomListener = null;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setCustomListener(CustomListener customListener) {
        this.mCustomListener = customListener;
    }

    // 所有的滚动坐标的改变都会回调该方法
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (null != mScrollListener) {
            mScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    /**
     * 判断ScrollView是否已经滑动完成[反射实现]
     */
    public boolean isfinishScroll() {
        // Returns false while scrolling; when reflection fails it returns true, so the stop
        // check ends instead of rescheduling itself.
        boolean finished = false;
        try {
            // This reads ScrollView's private field by name and calls isFinished on it; if the
            // field name or its method is not found, the catch below handles it.
            Field field = ScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Object result = field.get(this);
            Method method = field.getType().getMethod("isFinished");
            method.setAccessible(true);
            finished = (Boolean) method.invoke(result);
        } catch (Throwable t) {
            t.printStackTrace();
            finished = true;
        }

        return finished;
    }

    // 重写 onTouchEvent，抬起或取消时延时检查ScrollView是否滚动结束
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            // Both lift and cancel end the touch; the first stop check runs 200 ms later and keeps
            // re-posting while a fling is still running.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mCustomListener != null) {
                    mCustomListener.onTouchEnd();
                }
                // 每隔 200 毫秒检查一次 scrollView 是否滚动结束。
                postDelayed(handleStopRunnable, 200);
            }
        }
        // The event still goes to ScrollView, which does the dragging and starts any fling.
        return super.onTouchEvent(ev);
    }

    private Runnable handleStopRunnable = new Runnable() {
        @Override
        public void run() {
            // This removes any other queued copy of the runnable, so several lifts in a row leave
            // only one polling chain.
            removeCallbacks(handleStopRunnable);
            // 判断 scrollView 是否在滚动
            if (isfinishScroll()) {
                if (mCustomListener != null ) {
                    mCustomListener.onScrollingEnd();
                }
            } else {
                // Still scrolling, so check again in 200 ms; polling ends only once isfinishScroll
                // returns true.
                postDelayed(handleStopRunnable, 200);
            }
        }
    };
}
