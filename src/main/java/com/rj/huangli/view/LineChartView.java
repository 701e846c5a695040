/*
 * Draws a score line chart with five grade labels up the left side, one x label per column along
 * the bottom, and a smooth curve through one point per value. The selected column gets guide
 * lines, a marker image and a bubble showing its score. Each value is bucketed into one of five
 * bands that line up with the grade rows. The constructor fills in default labels, bubble and
 * marker sizes and colors, then measures labels to fix chartLeft and chartBottom; setData replaces
 * the data and repeats that measurement. Every draw recomputes the points and then paints labels,
 * guides, curve and selected point in that order.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {

    private int lineColor, axisTextColor, axisLineColor, pointColor, selectedTextColor;
    private int axisTextColorSelected;
    private Paint linePaint, textPaint, axisPaint, pointPaint, selectedTextPaint;

    private Context context;

    private List<Integer> values = new ArrayList<>();
    private List<String> yLabels = new ArrayList<>();
    private List<String> xLabels = new ArrayList<>();

    private int gridSpacingHeight = 60;

    private int yLabelSpacing = DensityUtils.dp2px(20.0F);
    /**
     * Column width in pixels. 0 means not yet known: the first draw with data sets it from the
     * measured width, and it is kept after that.
     */
    private int xSpacing = 0;
    private int axisPadding = 20;

    private float labelTextSize = DensityUtils.dp2px(11.0F);
    private int labelPadding = 10;

    /**
     * Band values (0, 10, ... 40) are divided by this to get a row count, so each band step of 10
     * equals one yLabelSpacing.
     */
    private int valueScale = 10;

    private Rect textBounds = new Rect();

    private Rect yLabelBounds;
    private Rect xLabelBounds;
    private int labelHeight;
    private int labelWidth;

    /**
     * chartLeft is the x where plotting starts after the y labels; chartBottom is the y of the
     * lowest grade row. Both are set in initPaintsAndSizes.
     */
    private int chartLeft, chartBottom;

    private int pointRadius, pointStrokeWidth, selectedTextSize;
    private Point[] points;
    private Bitmap selectedPointBitmap;
    private Rect selectedPointRect;
    private RectF selectedPointRectF;
    private Bitmap selectedPointTextBg;

    private Rect selectedTextBgRect;
    private RectF selectedTextBgRectF;

    private Point currentPoint, nextPoint;

    private int totalWidthSpan, totalHeightSpan;

    /**
     * Index of the highlighted column, starting at 0.
     */
    private int selectedPosition;
    private int chartPadding;


    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // initDefaults must run first: it fills yLabels and creates the bubble and marker
        // rectangles that initPaintsAndSizes reads to compute chartBottom.
        initDefaults();
        initPaintsAndSizes();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first; under EXACTLY or UNSPECIFIED the spec sizes are then used
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;

        if (heightMode == MeasureSpec.AT_MOST) {
            // Wrap-content height stacks the grade rows, label height and padding above and below,
            // the bubble and the marker.
            height = (ListUtils.getSize(yLabels) - 1) * yLabelSpacing + labelHeight * 2
                    + labelPadding * 2 + selectedTextBgRect.height() + selectedPointRect.height();
        }

        if (widthMode == MeasureSpec.AT_MOST) {
            // xSpacing is still 0 until the first draw, so before then this term adds nothing and
            // the width is chartLeft plus labelWidth.
            width = chartLeft + (ListUtils.getSize(values) - 1) * xSpacing + labelWidth;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Builds all paints from the current color and size fields, then derives label metrics and
     * chart offsets. setData calls it again, and colors set through setters survive because they
     * are stored in fields first.
     */
    private void initPaintsAndSizes() {
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        axisPaint = new Paint();
        axisPaint.setColor(axisLineColor);
        axisPaint.setStrokeWidth(2);
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);

        // 绘制Text的画笔
        textPaint = new Paint();
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(axisTextColor);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1);

        // 点的画笔
        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setStrokeWidth(2);
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.STROKE);

        // 被选中的文字画笔
        selectedTextPaint = new Paint();
        selectedTextPaint.setColor(selectedTextColor);
        selectedTextPaint.setTextSize(selectedTextSize);
        selectedTextPaint.setAntiAlias(true);

        yLabelBounds = new Rect();
        xLabelBounds = new Rect();
        // Only the last label of each list is measured, and its bounds stand for all labels; with
        // no x labels yet, xLabelBounds stays empty and contributes zero.
        if (yLabels.size() > 0) {
            textPaint.getTextBounds(yLabels.get(yLabels.size() - 1), 0, yLabels.get(yLabels.size() - 1).length(), yLabelBounds);
        }

        if (xLabels != null && xLabels.size() > 0) {
            textPaint.getTextBounds(xLabels.get(xLabels.size() -1), 0, xLabels.get(xLabels.size() - 1).length(), xLabelBounds);
        }

        Rect maxBounds = yLabelBounds.width() > xLabelBounds.width() ? yLabelBounds : xLabelBounds;
        labelWidth = maxBounds.width();

        Rect maxHeightBounds = yLabelBounds.height() > xLabelBounds.height() ? yLabelBounds : xLabelBounds;
        labelHeight = maxHeightBounds.height();

        // The y labels are right-aligned at chartLeft - axisPadding - labelPadding, which equals
        // labelWidth, so plotting starts axisPadding plus labelPadding to the right of them.
        chartLeft = labelWidth + labelPadding + axisPadding;
        // The top row sits yLabelSpacing * (count - 1) above this, so the bottom row is pushed
        // down far enough to leave room above the top row for label height, the bubble drawn from
        // y 0, and half the marker. Example: five labels at 60 px spacing put the top row 240 px
        // above chartBottom.
        chartBottom = yLabelSpacing * (yLabels.size() - 1) + labelHeight + selectedTextBgRect.height()+ selectedPointRect.height() / 2;

        totalWidthSpan = (ListUtils.getSize(values) - 1) * xSpacing;
        totalHeightSpan = (ListUtils.getSize(yLabels) - 1) * yLabelSpacing;
    }

    /**
     * Maps each value to a screen point; returns null only when values is null, and an empty array
     * when there are no values.
     */
    private Point[] computePoints() {
        if (values == null) {
            return null;
        }

        Point[] points = new Point[values.size()];

        for (int i = 0; i < values.size(); i++) {
            int value = values.get(i);

            int gradeBottom = 60;
            int gradeNormal = 70;
            int gradeOk = 80;
            int gradeCool = 90;

            int yValue = 0;

            // Bands: below 60 gives 0, 60-69 gives 10, 70-79 gives 20, 80-89 gives 30, and 90 or
            // more, including anything above 100, gives 40.
            if (value < gradeBottom) {
                yValue = 0;
            } else if (gradeBottom <= value && value < gradeNormal) {
                yValue = 10;
            } else if (gradeNormal <= value && value < gradeOk) {
                yValue = 20;
            } else if (gradeOk <= value && value < gradeCool) {
                yValue = 30;
            } else {
                yValue = 40;
            }
            // 使用截距式求直线
            int y = (int) (chartBottom * 1.0 - yLabelSpacing * yValue * 1.0 / valueScale);
            // Points sit at column centers: with chartLeft 100 and xSpacing 60, index 2 is at 100
            // + 30 + 120 = 250.
            int x = chartLeft + xSpacing / 2 + xSpacing * i;
            points[i] = new Point(x, y);
        }

        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Computed once, on the first draw that has data, by splitting the width right of
        // chartLeft evenly among the values: width 700, chartLeft 100 and 6 values give 100.
        if (xSpacing == 0 && values != null && values.size() > 0) {
            xSpacing = (int) ((getMeasuredWidth() - chartLeft) * 1.0f / values.size());
        }

        // Points are rebuilt on every draw because chartBottom, chartLeft and xSpacing can change
        // after setData or the first draw.
        points = computePoints();

        // 画Y坐标
        for(int i = 0; i < yLabels.size(); i++) {
            // Row 0 is the bottom label, and each later label sits one yLabelSpacing higher.
            int y = chartBottom - yLabelSpacing * i;

            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(axisTextColor);
            canvas.drawText(yLabels.get(i), chartLeft - axisPadding - labelPadding, y, textPaint);
        }

        // 画x坐标
        if (xLabels != null) {
            for (int i = 0; i < xLabels.size(); i++) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                // 被选中位置的文字使用选中颜色
                if (i == selectedPosition) {
                    textPaint.setColor(axisTextColorSelected);
                } else {
                    textPaint.setColor(axisTextColor);
                }
                // Each label is measured on its own so it can be centered under its column center,
                // chartLeft + xSpacing / 2 + xSpacing * i.
                Rect rect = new Rect();
                textPaint.getTextBounds(xLabels.get(i), 0,
                        xLabels.get(i).length(), rect);
                canvas.drawText(xLabels.get(i)
                        ,  chartLeft + xSpacing / 2 - rect.width() / 2 + xSpacing * i
                        , chartBottom + rect.height() + labelPadding + DensityUtils.dp2px(20.0F) / 2
                        , textPaint);
            }
        }

        // Guides go first and the selected marker last, so the curve covers the guides and the
        // marker covers the selected point.
        drawSelectionGuides(canvas);
        drawLineAndPoints(canvas);
        drawSelectedPoint(canvas);
    }

    // 画选择的点的辅助线
    private void drawSelectionGuides(Canvas canvas) {
        // Drawn only when the selected index has a point, since the selection is bounded by the x
        // labels rather than by the values.
        if (points != null && selectedPosition >= 0 && selectedPosition < points.length) {
            currentPoint = points[selectedPosition];

            // 画Y轴 横向边线
            canvas.drawLine(chartLeft, currentPoint.y, chartLeft + values.size() * xSpacing, currentPoint.y, axisPaint);

            // 画X轴 纵向边线
            canvas.drawLine(currentPoint.x, chartBottom, currentPoint.x, chartBottom - yLabels.size() * yLabelSpacing, axisPaint);
        }
    }

    // 画被选中的点
    private void drawSelectedPoint(Canvas canvas) {
        if (points != null &&selectedPosition >= 0 && selectedPosition < points.length) {
            currentPoint = points[selectedPosition];

            if (selectedPointBitmap != null) {

                int pointWidth = selectedPointRect.width();
                int pointHeight = selectedPointRect.height();
                // The marker is centered on the point in a box the size of selectedPointRect,
                // which is also passed as the source rectangle within the bitmap.
                selectedPointRectF.set(
                        currentPoint.x - pointWidth / 2,
                        currentPoint.y - pointHeight / 2,
                        currentPoint.x + pointWidth / 2,
                        currentPoint.y + pointHeight / 2);
                canvas.drawBitmap(selectedPointBitmap, selectedPointRect, selectedPointRectF, pointPaint);
            }

            if (selectedPointTextBg != null) {
                int textBgWidth = selectedTextBgRect.width();
                int textBgHeight = selectedTextBgRect.height();

                // The bubble is pinned to the top edge, from y 0 to its height, and horizontally
                // centered on the point; chartBottom reserves this height.
                selectedTextBgRectF.set(
                        currentPoint.x - textBgWidth / 2,
                        0,
                        currentPoint.x + textBgWidth / 2,
                        textBgHeight);
                canvas.drawBitmap(selectedPointTextBg, selectedTextBgRect, selectedTextBgRectF, selectedTextPaint);
            }

            if (selectedPosition < values.size()) {
                String text = String.valueOf(values.get(selectedPosition)) + "分";

                selectedTextPaint.getTextBounds(text, 0, text.length(), textBounds);

                // The text is centered in the bubble rectangle: x leaves equal margins around the
                // measured width, and the baseline sits half the text height below the bubble's
                // middle, raised 4 px.
                canvas.drawText(text,
                        selectedTextBgRectF.left + (selectedTextBgRectF.width() - textBounds.width()) / 2,
                        selectedTextBgRectF.top + selectedTextBgRectF.height() / 2f + textBounds.height() / 2 - 4,
                        selectedTextPaint);
            }

            // These two calls restore the label text size and color on textPaint.
            textPaint.setTextSize(labelTextSize);
            textPaint.setColor(axisTextColor);
        }
    }

    private void drawLineAndPoints(Canvas canvas) {
        if (points == null) {
            return;
        }

        // Each pass draws the segment to the next point plus the current point, so the loop stops
        // one short and the last point is added on the final pass; a single value draws no curve
        // and no point.
        for (int i = 0; i < points.length - 1; i++) {
            currentPoint = points[i];
            nextPoint = points[i + 1];

            // Both control points share the midpoint x, one at each end's y, so the curve leaves
            // and enters each point horizontally. Example: (100, 200) to (160, 140) uses controls
            // (130, 200) and (130, 140).
            int halfPoint = (currentPoint.x + nextPoint.x) / 2;
            Point point1 = new Point();
            Point point2 = new Point();
            point1.y = currentPoint.y;
            point1.x = halfPoint;

            point2.y = nextPoint.y;
            point2.x = halfPoint;

            Path path = new Path();
            path.moveTo(currentPoint.x, currentPoint.y);
            path.cubicTo(point1.x, point1.y, point2.x, point2.y, nextPoint.x, nextPoint.y);
            canvas.drawPath(path, linePaint);

            // A point is a filled circle in pointColor with a white ring of pointStrokeWidth on
            // the same radius; color and style are set before each circle because the paint is
            // shared.
            pointPaint.setColor(pointColor);
            pointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(currentPoint.x, currentPoint.y, pointRadius, pointPaint);
            pointPaint.setColor(Color.WHITE);
            pointPaint.setStrokeWidth(pointStrokeWidth);
            pointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(currentPoint.x, currentPoint.y, pointRadius, pointPaint);

            // On the final pair, the last point gets the same two circles.
            if (i == points.length - 2) {
                pointPaint.setColor(pointColor);
                pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(nextPoint.x, nextPoint.y, pointRadius, pointPaint);
                pointPaint.setColor(Color.WHITE);
                pointPaint.setStrokeWidth(pointStrokeWidth);
                pointPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(nextPoint.x, nextPoint.y, pointRadius, pointPaint);
            }
        }
    }

    private void initDefaults() {
        // Grade labels in bottom-to-top order; bands 0 to 40 land on rows 0 to 4, matching these
        // five labels.
        yLabels.add("小凶");
        yLabels.add("低迷");
        yLabels.add("平淡");
        yLabels.add("小吉");
        yLabels.add("大吉");

        selectedTextBgRect = new Rect(0, 0, DensityUtils.dp2px(34.0F), DensityUtils.dp2px(21.0F));
        selectedPointRect = new Rect(0, 0, DensityUtils.dp2px(20.0F), DensityUtils.dp2px(20.0F));

        selectedTextBgRectF = new RectF();
        selectedPointRectF = new RectF();

        lineColor = getResources().getColor(R.color.linechart_line_color);
        axisTextColor = getResources().getColor(R.color.linechart_axis_text_color);
        axisTextColorSelected = getResources().getColor(R.color.linechart_axis_text_color_selceted);
        axisLineColor = getResources().getColor(R.color.linechart_axis_line_color);
        pointColor = getResources().getColor(R.color.linechart_point_color);
        selectedTextColor = getResources().getColor(android.R.color.white);

        // dp2px yields an int here, so halving an odd pixel count rounds down.
        pointRadius = DensityUtils.dp2px(5.0F) / 2;
        pointStrokeWidth = DensityUtils.dp2px(1.0F);
        selectedTextSize = DensityUtils.dp2px(12.0F);
    }

    // 传入数据的方法
    public void setData(List<Integer> values, List<String> xLabels) {

        // Empty or null input hides the view and keeps the old data; valid data later makes the
        // view visible again.
        if (values == null || values.size() <= 0
                || xLabels == null || xLabels.size() <= 0) {
            setVisibility(View.GONE);

            return;
        }

        // The caller's lists are stored directly, not copied, so later changes to them show on the
        // next draw; xSpacing is not reset.
        this.values = values;
        this.xLabels = xLabels;
        setVisibility(View.VISIBLE);

        // 数据更新后重新计算画笔和尺寸
        initPaintsAndSizes();
        invalidate();
    }

    // 设置被选中的点的图片
    public void setSelectedPointResId(int resId) {
        // The decoded bitmap is reused on every draw; if decoding yields null, the marker is
        // simply skipped.
        selectedPointBitmap = BitmapFactory.decodeResource(getResources(), resId);

        invalidate();
    }

    // 设置线的颜色
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);

        invalidate();
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getAxisTextColor() {
        return axisTextColor;
    }

    public int getAxisTextColorSelected() {
        return axisTextColorSelected;
    }

    public int getPointColor() {
        return pointColor;
    }

    // 设置坐标轴文字颜色
    public void setAxisTextColors(int axisTextColor, int axisTextColorSelcted) {
        // textPaint picks these up on the next draw, because label drawing sets its color each
        // time.
        this.axisTextColor = axisTextColor;
        this.axisTextColorSelected = axisTextColorSelcted;

        invalidate();
    }

    // 设置坐标轴的线条的颜色
    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
        axisPaint.setColor(axisLineColor);

        invalidate();
    }

    // 设置被选中的点的文字背景图片
    public void setSelectedPointTextBgId(int resId) {
        selectedPointTextBg = BitmapFactory.decodeResource(getResources(), resId);

        invalidate();
    }

    // 设置被选中的点的位置
    public void setSelectedPosition(int position) {
        // Bounded by the x labels, which stay empty until setData, so a selection made before data
        // arrives is ignored.
        if (position >= 0 && position < xLabels.size()) {
            selectedPosition = position;

            invalidate();
        }
    }

    // 设置点的颜色
    public void setPointColor(int pointColor) {
        // Only the field changes; drawLineAndPoints sets pointPaint's color from it on each draw.
        this.pointColor = pointColor;

        invalidate();
    }
}
