/*
 * List view for use inside a scrolling parent: it measures all rows rather than a bounded height
 * and declines focus requests.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureListView extends ListView {
    public MeasureListView(Context context) {
        super(context);
    }

    public MeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //listview嵌套在scrollview等view中显示,不能计算确定listview的高度造成item显示不全的问题
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns true without calling super, so ListView's own focus handling never runs and the list
     * does not pull focus to itself.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        //listview嵌套在scrollview等view中显示,iteam显示不全
        return true;
    }
}
