/*
 * Draws a horizontal progress bar: a rounded track, a rounded filled bar whose length is the inner
 * width scaled by progress / max, and an integer percentage label. The constructor reads colors,
 * sizes, progress, max and a text-display flag from styled attributes, then builds the three
 * paints. Every draw recomputes the bar rectangle, label text, label position and label color from
 * the current size and progress. Because of that, the setters only need to store a value and
 * invalidate.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.utils.DensityUtils;

import java.util.Locale;

public class KiiProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private boolean showText = true;
    private float progressBarHeight;
    private float frameHeight;

    private RectF progressRect = new RectF(0, 0, 0, 0);
    private RectF frameRect = new RectF(0, 0, 0, 0);
    private int progressBarColor;
    private int progressFrameColor;
    private int textColor;
    private int textColorOnProgress;

    private float textSize;
    private Paint progressPaint;
    private Paint framePaint;
    private Paint textPaint;
    private String text;
    private float textWidth;
    private float textX;
    private float textY;

    /**
     * Recomputed on each draw and false only when progress is 0, so no empty rounded bar is
     * painted.
     */
    private boolean drawProgress;

    public KiiProgressBar(Context context) {
        this(context, null);
    }

    public KiiProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KiiProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the styleable array, so each number below selects an
        // entry by its position in the KiiProgressBar declaration.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KiiProgressBar, defStyleAttr, 0);
        progressBarColor = typedArray.getColor(0,
                Color.parseColor("#e04f4c"));
        progressFrameColor = typedArray.getColor(3,
                Color.parseColor("#efefef"));
        textColor = typedArray.getColor(6,
                Color.WHITE);
        textColorOnProgress = typedArray.getColor(7,
                Color.parseColor("#333333"));


        textSize = typedArray.getDimension(8, DensityUtils.sp2px(10.0F));

        progressBarHeight = typedArray.getDimension(1,
                DensityUtils.dp2px(12.0F));
        frameHeight = typedArray.getDimension(4,
                DensityUtils.dp2px(12.0F));

        // Any nonzero text-display value hides the percentage label; the default 0 keeps it.
        int textDisplay = typedArray.getInt(9, 0);
        if (textDisplay != 0) {
            this.showText = false;
        }

        // Progress is applied before max, so it is checked against the max in effect at that
        // moment, the default 100; a value outside 0..100 is dropped and progress stays 0.
        setProgress(typedArray.getInt(2, 0));
        setMax(typedArray.getInt(5, 100));

        typedArray.recycle();

        // Paints are built only after every color and size has been read, because they take their
        // initial color and text size from those fields.
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressBarColor);

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(progressFrameColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    public void setProgress(int progress) {
        // Values outside 0..max are ignored and the previous progress is kept.
        if (progress <= getMax() && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setMax(int max) {
        // Zero or negative max is ignored, which keeps the divisions by max in drawing from
        // dividing by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (int) textSize;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The tallest of text size, bar height and frame height, so by default neither the label
        // nor either rounded shape is clipped.
        return Math.max((int) textSize, Math.max((int) progressBarHeight, (int) frameHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureDimension(widthMeasureSpec, true);
        int measureHeight = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Returns the exact size when the parent fixes it. Otherwise it returns padding plus the
     * suggested minimum; under AT_MOST the width then grows to the limit, while the height shrinks
     * only if the minimum exceeds it. Example: an AT_MOST width of 300 with textSize 30 and 20
     * padding gives 50, raised to 300. An AT_MOST height of 500 with a 36 px bar gives 36 plus
     * padding.
     */
    private int measureDimension(int origin, boolean isWidth) {
        int result;

        int mode = MeasureSpec.getMode(origin);
        int size = MeasureSpec.getSize(origin);

        int padding = 0;
        if (isWidth) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
            if (mode == MeasureSpec.AT_MOST) {
                // size是限制的大小
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry and label are rebuilt before painting, so size, progress and color changes
        // since the last frame are picked up.
        updateDrawRects();

        // The track is drawn first so the bar and label paint over it; a corner radius of half the
        // height gives fully rounded ends.
        canvas.drawRoundRect(frameRect, frameHeight / 2, frameHeight / 2, framePaint);

        if (drawProgress) {
            canvas.drawRoundRect(progressRect, progressBarHeight / 2, progressBarHeight / 2, progressPaint);
        }

        if (showText) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    private void updateDrawRects() {
        // Integer percent with truncation: progress 37 of max 200 gives 3700 / 200 = 18.
        text = String.format(Locale.getDefault(), "%d", getProgress() * 100 / getMax());
        textWidth = textPaint.measureText(text);

        if (getProgress() == 0) {
            drawProgress = false;
            // With no bar, the label starts half a bar height in from the left edge and uses the
            // color meant for text over the track.
            textX = getPaddingLeft() + progressBarHeight / 2;
            textPaint.setColor(textColorOnProgress);
        } else {
            drawProgress = true;
            progressRect.left = getPaddingLeft();
            progressRect.top = getHeight() / 2.0f - progressBarHeight / 2;
            // The right edge scales the inner width by progress / max: width 400, no padding, max
            // 100 and progress 25 give 100.
            progressRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
            progressRect.bottom = getHeight() / 2.0f + progressBarHeight / 2;

            // If the label does not fit inside the bar with half a bar height spare on each side,
            // it moves to the left start and takes the track-text color. Otherwise it is centered
            // in the bar in textColor.
            if (textWidth > progressRect.width() - progressBarHeight) {
                textX = getPaddingLeft() + progressBarHeight / 2;
                textPaint.setColor(textColorOnProgress);
            } else {
                textX = getPaddingLeft() + (progressRect.width() - textWidth) / 2;
                textPaint.setColor(textColor);
            }
        }
        // Ascent is negative, so subtracting half of descent + ascent puts the baseline where the
        // glyphs are vertically centered on the view's middle.
        textY = (int) ((getHeight() / 2.0f) - ((textPaint.descent() + textPaint.ascent()) / 2));

        frameRect.left = getPaddingLeft();
        // The track always spans the full inner width, whatever the progress.
        frameRect.right = getWidth() - getPaddingRight();
        frameRect.top = getHeight() / 2.0f - frameHeight / 2;
        frameRect.bottom = getHeight() / 2.0f + frameHeight / 2;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public float getProgressBarHeight() {
        return progressBarHeight;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // No paint update is needed: each draw sets textPaint's color from textColor or
        // textColorOnProgress.
        invalidate();
    }

    public void setTextColorP(int textColorOnProgress) {
        this.textColorOnProgress = textColorOnProgress;
        invalidate();
    }

    public void setProgressFrameColor(int progressFrameColor) {
        this.progressFrameColor = progressFrameColor;
        framePaint.setColor(this.progressFrameColor);
        invalidate();
    }

    public void setProgressBarColor(int progressBarColor) {
        this.progressBarColor = progressBarColor;
        progressPaint.setColor(this.progressBarColor);
        invalidate();
    }
}
