/*
 * Lets callers ask a ListView to scroll, after its next layout, to an item positioned about a
 * third of the way down from the top. A pending request is consumed once in layoutChildren;
 * targets already visible are ignored, and smooth scrolls to far targets first jump to a nearby
 * item.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView 自动滚动工具：一次布局完成后滚动到指定位置，并保证目标项显示在上方约 33% 处。
 * - 如果目标已在可视区域内，则不滚动。
 * - 支持直接跳转和平滑滚动（距离较远时先跳到目标附近，再平滑滚动）。
 */
@SuppressWarnings("unused")
public class AutoScrollListView extends ListView {

    private static final float SCROLL_RATIO = 0.33f;

    private int pendingPosition = -1;

    private boolean pendingSmooth;

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 外部请求在下一次布局后滚动到指定 position（并保证目标项出现在上方约 33% 的区域）
     *
     * @param position 目标 item position
     * @param smooth   是否平滑滚动
     */
    public void requestScrollToPosition(int position, boolean smooth) {
        pendingPosition = position;
        pendingSmooth = smooth;
        requestLayout();
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        if (pendingPosition == -1) return;

        final int target = pendingPosition;
        pendingPosition = -1;

        // The first visible row counts as off-screen, since it may be only partly shown.
        int firstVisible = getFirstVisiblePosition() + 1;
        final int lastVisible = getLastVisiblePosition();

        if (target >= firstVisible && target <= lastVisible) {
            return;
        }

        // The target's offset from the top; a 900px-tall list gives 297px.
        final int desiredYOffset = (int) (getHeight() * SCROLL_RATIO);

        if (!pendingSmooth) {
            setSelectionFromTop(target, desiredYOffset);
            super.layoutChildren();
        } else {
            // Jumps first when the target is over two screens away: with rows 11..20 visible,
            // offsetPos is 18 and target 100 jumps to item 82 before the smooth scroll.
            int offsetPos = (lastVisible - firstVisible) * 2;
            if (target < firstVisible) {
                int temp = offsetPos + target;
                if (temp >= getCount()) temp = (getCount() - 1);
                if (temp < firstVisible) {
                    setSelection(temp);
                    super.layoutChildren();
                }
            } else {
                int temp = target - offsetPos;
                if (temp < 0) temp = 0;
                if (temp > lastVisible) {
                    setSelection(temp);
                    super.layoutChildren();
                }
            }
            smoothScrollToPositionFromTop(target, desiredYOffset);
        }
    }
}
