package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A ring showing a score of 0..100 with the score in its middle and a short text under it (the
 * donut of com.github.lzyzsd:circleprogress, as far as the fortune cards use it).
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private String innerBottomText;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#d0312d"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 130 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public String getInnerBottomText() {
        return innerBottomText;
    }

    public void setInnerBottomText(String text) {
        this.innerBottomText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. width 120 gives a stroke of 10 and a ring from 10 to 110. The ring is inset by a
        // full stroke so it is never clipped.
        float stroke = getWidth() / 12f;
        ringPaint.setStrokeWidth(stroke);
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#d0312d"));
        // Starts at the top (-90°) and runs clockwise at 3.6° per point, so 100 closes the ring.
        canvas.drawArc(ring, -90, progress * 3.6f, false, ringPaint);
        textPaint.setTextSize(getHeight() / 4f);
        // The text baseline is at the middle, so the number sits above the centre.
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, getHeight() / 2f, textPaint);
        if (innerBottomText != null) {
            textPaint.setTextSize(getHeight() / 7f);
            canvas.drawText(innerBottomText, getWidth() / 2f, getHeight() * 0.7f, textPaint);
        }
    }
}
