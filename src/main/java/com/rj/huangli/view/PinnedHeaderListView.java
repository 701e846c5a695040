/*
 * A list view that draws one extra header view over its rows and keeps it pinned at the top while
 * the list scrolls. The adapter must implement PinnedHeaderAdapter, because it decides for each
 * position whether the header is gone, fully shown or being pushed up, and it fills in the
 * header's content and alpha. Measuring and layout size the header and place it at the top-left,
 * then updatePinnedHeader moves it and sets the visibility flag. dispatchDraw paints the header
 * after the rows, and dispatchTouchEvent sends touches inside its area to it.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.rj.huangli.utils.DensityUtils;

/**
 * 自定义的带有固定项的ListView
 */
public class PinnedHeaderListView extends AutoScrollListView {
    private static final int OPAQUE_ALPHA = 255; // 不透明

    /**
     * Not added as a child; it is only measured, laid out and drawn by this list.
     */
    private View pinnedHeaderView; // 头部固定项
    private PinnedHeaderAdapter headerAdapter; // 固定条目的Adapter

    private boolean pinnedHeaderVisible; // 固定View是否可见
    /**
     * Touch area for the header, taken from its measured size in onMeasure and not moved when the
     * header is pushed up.
     */
    private float headerRightBound;    // 点击范围
    private float headerBottomBound;    // 點擊範圍
    private int headerWidth;    // 寬
    private int headerHeight;   // 高

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 给当前的List设置固定Header项
     *
     * @param view View
     */
    public void setPinnedHeaderView(View view) {
        // Null removes the header: measuring, layout and updatePinnedHeader then skip it.
        this.pinnedHeaderView = view;
        if (this.pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // Triggers onMeasure and onLayout, which size the new header and place it.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for an adapter that does not implement
        // PinnedHeaderAdapter; a null adapter passes and makes updatePinnedHeader return early.
        headerAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // Uses the list's own measure specs, so the header can be as wide as the list.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeaderView.getMeasuredWidth();
            headerHeight = pinnedHeaderView.getMeasuredHeight();
            headerRightBound = headerWidth;
            headerBottomBound = headerHeight;
        }
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            // Runs after every layout so the header matches the current first visible row.
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public void updatePinnedHeader(int itemPosition) {
        if (pinnedHeaderView == null || headerAdapter == null) {
            return;
        }
        int state = headerAdapter.getPinnedHeaderState(itemPosition);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                pinnedHeaderVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                headerAdapter.configurePinnedHeader(pinnedHeaderView, itemPosition, OPAQUE_ALPHA);
                // Lays out again only when the top moved, so repeated calls do no extra layout
                // work.
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
                }
                pinnedHeaderVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int top = 0;
                int height = pinnedHeaderView.getHeight();
                if (firstView != null) {
                    // The bottom edge of the first visible row limits how far down the header may
                    // sit; with no rows, top stays 0 and the header goes fully above the view.
                    top = firstView.getBottom();
                }
                // 顶部的位置
                int y = 0;
                int alpha = OPAQUE_ALPHA;
                // Example: height 40 and first row bottom 25 give y = -15 and alpha = 25*255/40 =
                // 159; a bottom of 40 or more leaves y = 0 and alpha 255.
                if (top < height) {
                    y = top - height;
                    alpha = (height + y) * OPAQUE_ALPHA / height;
                }
                headerAdapter.configurePinnedHeader(pinnedHeaderView, itemPosition, alpha);
                if (pinnedHeaderView.getTop() != y) {
                    pinnedHeaderView.layout(0, y, headerWidth, headerHeight + y);
                }
                pinnedHeaderVisible = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pinnedHeaderVisible && pinnedHeaderView != null) {
            // A touch inside the header area goes only to the header and is consumed, so the rows
            // below never receive it.
            if (ev.getX() <= headerRightBound && ev.getY() <= headerBottomBound) {
                pinnedHeaderView.dispatchTouchEvent(ev);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 固定header的Adapter
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;

        int PINNED_HEADER_VISIBLE = 1;

        int PINNED_HEADER_PUSHED_UP = 2;


        /**
         * 根据当前的item的position获得是否显示Header
         *
         * @param position Integer
         * @return Integer
         */
        int getPinnedHeaderState(int position);

        /**
         * 配置header的，滚动的时候，　为内容可见条目减去透明度，隔离内容和other条目
         *
         * @param header View
         * @param position    int
         * @param alpha       Integer
         */
        void configurePinnedHeader(View header, int position, int alpha);

    }

}
