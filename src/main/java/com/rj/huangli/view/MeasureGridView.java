/*
 * Grid view that measures the height of all its rows instead of a bounded height, so it can sit
 * inside a scrolling parent.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasureGridView extends GridView {
    public MeasureGridView(Context context) {
        super(context);
    }

    public MeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits;
    // AT_MOST lets the grid report its full content height.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    try {
        super.onMeasure(widthMeasureSpec, expandSpec);
    } catch (Exception | Error e) {
        // 打印异常信息
        e.printStackTrace();
    }
}

}
