/*
 * Draws a row of outlined dots plus a filled block that marks the current page, and can report
 * taps on a dot. Measuring, drawing, scroll tracking and hit testing all use the same layout rule.
 * Dot i starts at the left padding plus half the indicator's extra width plus the stroke width,
 * plus i steps, where one step is the dot width, two strokes and the spacing. The host forwards
 * page callbacks: onPageScrolled slides the block while follow-touch is on, otherwise
 * onPageSelected jumps it to a dot. After setCircleCount, call notifyDataSetChanged so the view is
 * measured again.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.rj.huangli.utils.DensityUtils;

/**
 * 自定义指示器
 */
public class CircleNavigator extends View {

    // 圆点的宽度
    private int mNormalWidth;
    // 圆点颜色(实心)
    private int mNormalFillColor;
    // 圆点边框宽度
    private int mNormalStrokeWidth;
    // 圆点边框颜色
    private int mNormalStrokeColor;
    // 圆点圆角，默认为宽度的一半
    private float mNormalCorners;

    // 指示器色块的宽度
    private int mIndicatorWidth;
    // 默认的高，就是圆的直径
    private int mCircleHeight;
    // 指示器颜色
    private int mIndicatorColor;
    // 指示器圆角，默认为宽度的一半
    private float mIndicatorCorners;

    // 两个圆点之间的间距
    private int mCircleSpacing;

    // 圆点个数
    private int mTotalCount;
    // 当前选中的序号
    private int mCurrentIndex;
    // 指示器的x坐标
    private float mIndicatorX;

    // 指示器是否跟随页面滑动移动
    private boolean mFollowTouch;

    // 指示器移动的插值器
    private Interpolator mStartInterpolator = new LinearInterpolator();

    // 画笔
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleNavigator(Context context) {
        super(context);
        init(context);
    }

    // 相关数据初始化
    private void init(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        mFollowTouch = true;
        // By default dots are 4dp wide and tall with a 1 px stroke and 4dp spacing. The indicator
        // starts with the dot's width and corners, so it exactly covers one dot.
        mNormalWidth = DensityUtils.dp2px(4.0F);
        mNormalCorners = mNormalWidth * 0.5f;
        mCircleSpacing = DensityUtils.dp2px(4.0F);
        mNormalFillColor = Color.parseColor("#22e54545");
        mNormalStrokeWidth = 1;
        mNormalStrokeColor = Color.parseColor("#e54545");
        mCurrentIndex = 0;
        mIndicatorColor = Color.parseColor("#e54545");
        mIndicatorCorners = mNormalCorners;
        mIndicatorWidth = mNormalWidth;
        mCircleHeight = DensityUtils.dp2px(4.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    // 精确模式使用给定宽度，否则按圆点内容计算宽度
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;

        int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int specSize = View.MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == View.MeasureSpec.AT_MOST
                || specMode == View.MeasureSpec.UNSPECIFIED) {
            // Zero dots give a width of 0, and one dot gives only the indicator width. Example
            // with 12 px dots, 12 px spacing, a 1 px stroke, no padding and a 12 px indicator: two
            // dots give (12+2)*2+12 = 40, and three give 36+24+6 = 66. Only the branch for three
            // or more dots adds the left and right padding.
            if (mTotalCount <= 0) {
                result = 0;
            } else if (mTotalCount == 1) {
                result = mIndicatorWidth;
            } else if (mTotalCount == 2) {
                result = (mNormalWidth + mNormalStrokeWidth * 2) * 2
                        + mCircleSpacing // 两个圆点中间间距
                        + (mIndicatorWidth - mNormalWidth); // 色块比一个圆点多出的宽度
            } else {
                int internalContent = mTotalCount * mNormalWidth // 总共N个圆点的宽度
                        + (mTotalCount - 1) * mCircleSpacing // total - 1个间隔宽度
                        + getPaddingLeft() + getPaddingRight() // 左右padding值
                        + 2 * mNormalStrokeWidth * mTotalCount // 所有圆点的边框宽度
                        + (mIndicatorWidth - mNormalWidth); // 色块比一个圆点多出的宽度
                result = internalContent;
            }
        } else if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    // 精确模式使用给定高度，否则按圆点内容计算高度
    private int measureHeight(int heightMeasureSpec) {
        int result = 0;

        int specMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int specSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == View.MeasureSpec.AT_MOST
                || specMode == View.MeasureSpec.UNSPECIFIED){
            // Height is one dot plus the stroke above and below plus the vertical padding, for
            // example 12+2 = 14 px with no padding.
            int internalContent = mCircleHeight + mNormalStrokeWidth * 2 + getPaddingTop() + getPaddingBottom();
            result = internalContent;
        } else if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCircles(canvas);
        drawIndicator(canvas);
    }

    // 画所有圆点的边框和填充，指示器在其后绘制，保证在最上层
    private void drawCircles(Canvas canvas) {
        // 先画边框
        mPaint.setStrokeWidth(mNormalStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mNormalStrokeColor);
        // Both passes draw the same rectangles, first as outlines and then filled, so the
        // translucent fill is laid over the inner half of each outline.
        drawRectWithPaint(canvas, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mNormalFillColor);
        // 画实心圆
        drawRectWithPaint(canvas, mPaint);
    }

    // 画圆角矩形(宽高相等且圆角为一半时就是圆点)
    private void drawRectWithPaint(Canvas canvas, Paint paint) {
        // offset shifts every dot right by half the indicator's extra width, so a wider block
        // centered on the first dot stays inside the left padding. Example: the step is 1+12+12+1
        // = 26 px, which gives dot left edges of 1, 27 and 53 with no padding and equal widths.
        int offset = (mIndicatorWidth - mNormalWidth) / 2;
        int startLeft = getPaddingLeft() + offset + mNormalStrokeWidth;
        int itemStep = mNormalStrokeWidth * 2 +  mNormalWidth + mCircleSpacing;
        int top = getPaddingTop() + mNormalStrokeWidth;
        for (int i = 0; i < mTotalCount; i++) {
            // 每个圆点的初始x轴坐标
            int start = startLeft + i * itemStep;
            RectF oval = new RectF(start, top, start + mNormalWidth, top + mCircleHeight);
            canvas.drawRoundRect(oval, mNormalCorners, mNormalCorners, paint);
        }
    }

    // 画指示器色块
    private void drawIndicator(Canvas canvas) {
        // The paint is set before the empty check, and with no dots nothing is drawn. The block
        // uses the same top as the dots, so only mIndicatorX moves it.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIndicatorColor);
        if (mTotalCount <= 0) {
            return;
        }
        int top = getPaddingTop() + mNormalStrokeWidth;
        RectF oval = new RectF(mIndicatorX, top, mIndicatorX + mIndicatorWidth, top + mCircleHeight);
        canvas.drawRoundRect(oval, mIndicatorCorners, mIndicatorCorners, mPaint);

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(mFollowTouch) {
            // With one dot or none, there is nowhere for the block to move.
            if (mTotalCount <= 1) {
                return;
            }
            // Both positions are clamped, so on the last page nextPosition equals currentPosition
            // and the block stays still.
            int currentPosition = Math.min(mTotalCount - 1, position);
            int nextPosition = Math.min(mTotalCount - 1, position + 1);

            // The base x is the left edge of dot currentPosition, moved left by half the extra
            // indicator width so the block is centered over that dot. The block then advances by
            // the fraction of one step given by the interpolator. Example with the numbers above:
            // position 1 and offset 0.5 with a linear interpolator give 27 + 13 = 40.
            float currentPositionOffset = (getPaddingLeft() + (mIndicatorWidth - mNormalWidth) / 2 + mNormalStrokeWidth) + (mNormalStrokeWidth * 2 + mNormalWidth + mCircleSpacing) * currentPosition - (mIndicatorWidth - mNormalWidth) / 2.0f;

            float nextPositionOffset = (nextPosition - currentPosition) * (mNormalStrokeWidth * 2 + mNormalWidth + mCircleSpacing) * mStartInterpolator.getInterpolation(positionOffset);
            mIndicatorX = currentPositionOffset + nextPositionOffset;
            invalidate();
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    // 圆点的位置点击监听
    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    private boolean mTouchable;
    private OnCircleClickListener mCircleClickListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true here when touchable keeps the rest of the gesture, including the
                // up event, coming to this view. Otherwise handling falls to the default view.
                if(mTouchable) {
                    mDownX = x;
                    mDownY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger stayed within the touch slop on both axes. The
                // dot whose center x is nearest wins, with y ignored, and a tie keeps the lower
                // index. With no dots, the listener still receives index 0.
                if(mCircleClickListener != null
                        && Math.abs(x - mDownX) <= mTouchSlop
                        && Math.abs(y - mDownY) <= mTouchSlop) {
                    float minDis = Float.MAX_VALUE;
                    int closestIndex = 0;
                    for(int i = 0; i < mTotalCount; i++) {
                        int offset = (mIndicatorWidth - mNormalWidth) / 2;
                        // The center uses integer half width; for example, dot 1 in the example
                        // above is at 27 + 6 = 33.
                        float circleX = getPaddingLeft() + offset + mNormalStrokeWidth + i * (mNormalWidth + 2 * mNormalStrokeWidth + mCircleSpacing) + mNormalWidth / 2;
                        float dis = Math.abs(circleX - x);
                        if(dis < minDis) {
                            minDis = dis;
                            closestIndex = i;
                        }
                    }
                    mCircleClickListener.onClick(closestIndex);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // The block jumps only when follow-touch is off, since onPageScrolled otherwise owns its
        // position. An out-of-range index updates mCurrentIndex but leaves the block where it was.
        if(!mFollowTouch) {
            if(mCurrentIndex >= 0 && mCurrentIndex < mTotalCount) {
                int offset = (mIndicatorWidth - mNormalWidth) / 2;
                mIndicatorX = (getPaddingLeft() + offset + mNormalStrokeWidth) + (mNormalStrokeWidth * 2 + mNormalWidth + mCircleSpacing) * mCurrentIndex - (mIndicatorWidth - mNormalWidth) / 2.0f;
                invalidate();
            }

        }
    }

    public void onAttachToMagicIndicator() {

    }

    public void onDetachFromMagicIndicator() {

    }

    /**
     * Every setter other than setCircleSpacing only stores its value. This call requests a new
     * measure and layout, which is needed after changing the count so the width is recomputed.
     */
    public void notifyDataSetChanged() {
        requestLayout();
    }

    public int getCircleSpacing() {
        return mCircleSpacing;
    }

    public void setCircleSpacing(int circleSpacing) {
        mCircleSpacing = circleSpacing;
        invalidate();
    }

    public Interpolator getStartInterpolator() {
        return mStartInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
        // A null interpolator is replaced with a linear one, so onPageScrolled can always call it.
        if(mStartInterpolator == null) {
            mStartInterpolator = new LinearInterpolator();
        }
    }

    public int getCircleCount() {
        return mTotalCount;
    }

    public void setCircleCount(int CircleCount) {
        mTotalCount = CircleCount;
    }

    public boolean isTouchable() {
        return mTouchable;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public boolean isFollowTouch() {
        return mFollowTouch;
    }

    public void setFollowTouch(boolean followTouch) {
        mFollowTouch = followTouch;
    }

    public OnCircleClickListener getCircleClickListener() {
        return mCircleClickListener;
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        // Registering a listener also turns on touch handling; without it, taps would never reach
        // the up branch of onTouchEvent.
        if(!mTouchable) {
            mTouchable = true;
        }
        mCircleClickListener = circleClickListener;
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
    }

    public float getIndicatorCorners() {
        return mIndicatorCorners;
    }

    public void setIndicatorCorners(float indicatorCorners) {
        mIndicatorCorners = indicatorCorners;
    }

    public int getIndicatorWidth() {
        return mIndicatorWidth;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        mIndicatorWidth = indicatorWidth;
    }

    public int getNormalFillColor() {
        return mNormalFillColor;
    }

    public void setNormalFillColor(int normalFillColor) {
        mNormalFillColor = normalFillColor;
    }

    public int getNormalStrokeColor() {
        return mNormalStrokeColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        mNormalStrokeColor = normalStrokeColor;
    }

    public float getNormalCorners() {
        return mNormalCorners;
    }

    public void setNormalCorners(float normalCorners) {
        mNormalCorners = normalCorners;
    }

    public int getNormalWidth() {
        return mNormalWidth;
    }

    public void setNormalWidth(int normalWidth) {
        mNormalWidth = normalWidth;
    }

    public int getNormalStrokeWidth() {
        return mNormalStrokeWidth;
    }

    public void setNormalStrokeWidth(int normalStrokeWidth) {
        mNormalStrokeWidth = normalStrokeWidth;
    }

    public int getCircleHeight() {
        return mCircleHeight;
    }

    public void setCircleHeight(int circleHeight) {
        mCircleHeight = circleHeight;
    }
}
