/*
 * Draws a pull-progress indicator centred in the view: up to half progress a single dot grows, and
 * past half it shrinks while two smaller dots slide out to its left and right. setPercent stores
 * the progress and asks for a redraw, and onDraw derives every radius and offset from that value
 * and the current view size.
 */
package com.zalritra.appfleet.widget.pullextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 随进度由单个圆点展开为三个圆点的动画
 */
public class ExpendPoint extends View {

    /**
     * maxRadius is overwritten with half the view height on every draw; maxDist is how far each
     * side dot travels from the centre at full progress.
     */
    private float maxRadius = 15;
    private float maxDist = 60;
    private Paint mPaint;
    private float percent;

    public ExpendPoint(Context context) {
        this(context, null);
    }

    public ExpendPoint(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpendPoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#cccccc"));

    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setMaxDist(float maxDist) {
        this.maxDist = maxDist;
    }

    /**
     * An equal value returns early, so repeated calls with the same progress cause no redraw.
     */
    public void setPercent(float percent) {
        if (percent == this.percent) {
            return;
        }
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maxRadius = getHeight() / 2f;

        float circlePosX = getWidth() / 2f;
        float circlePosY = getHeight() / 2f;
        // First half: radius = maxRadius * 2 * percent, so percent 0.25 with height 30 (maxRadius
        // 15) gives radius 7.5, and 0.5 reaches the full 15.
        if (percent <= 0.5f) {
            mPaint.setAlpha(255);
            canvas.drawCircle(circlePosX, circlePosY,
                    maxRadius * 2 * percent, mPaint);
        } else {
            // k rescales percent 0.5..1 to 0..1; e.g. percent 0.75 gives k 0.5, a centre radius of
            // 0.75 * maxRadius and side dots maxDist / 2 away.
            float k = (percent - 0.5f) / (1 - 0.5f);
            canvas.drawCircle(circlePosX, circlePosY,
                    maxRadius - maxRadius / 2  * k, mPaint);
            canvas.drawCircle(circlePosX - maxDist * k, circlePosY, maxRadius / 2,
                    mPaint);
            canvas.drawCircle(circlePosX + maxDist * k, circlePosY, maxRadius / 2,
                    mPaint);
        }

    }
}
