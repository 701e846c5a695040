/*
 * LinearLayout that consumes every touch reaching its own onTouchEvent, meaning touches no child
 * handled, so they do not pass on to its parent.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class InterceptWhenTouchInNullChildViewLayout extends LinearLayout {

    public InterceptWhenTouchInNullChildViewLayout(Context context) {
        super(context);
    }

    public InterceptWhenTouchInNullChildViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptWhenTouchInNullChildViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN also makes this view receive the rest of that gesture.
        return true;
    }
}
