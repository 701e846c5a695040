/*
 * Lets a NestedScrollView hand horizontal swipes to its children when fixGesture is on. During a
 * move, if the horizontal distance from the last recorded point exceeds the vertical one, it
 * declines to intercept and moves that point to the current position. For example, with the last
 * point at (100,100), a move to (130,110) gives 30 > 10, so it returns false and the point becomes
 * (130,110). Vertical-dominant moves are left to the superclass.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class DefNestedScrollView extends NestedScrollView {

    private boolean fixGesture = false;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;

    public DefNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public DefNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixGesture(boolean fixGesture) {
        this.fixGesture = fixGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev != null && fixGesture) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                moveX = ev.getX();
                moveY = ev.getY();
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    // Resetting the baseline makes the next comparison measure only the movement
                    // since this event, not the whole gesture.
                    downX = moveX;
                    downY = moveY;
                    return false;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                downX = 0;
                downY = 0;
                moveX = 0;
                moveY = 0;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
