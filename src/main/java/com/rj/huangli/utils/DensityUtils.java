package com.rj.huangli.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import com.rj.huangli.R;

/**
 * Screen size, dp/sp to pixels, text and view measuring, and press-state colours.
 */
public class DensityUtils {

    /**
     * Uses the system Resources, so no Context is needed; these are the device's metrics, not any
     * activity's or window's.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    /**
     * Unrounded, for drawing math; e.g. 10dp at density 2.75 gives 27.5.
     */
    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    /** dp to whole pixels, rounded. */
    public static int dp2px(float dp) {
        // Math.round turns 27.5 into 28, where a cast would give 27.
        return Math.round(dpToPxFloat(dp));
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * Scales by density and by the user's font size setting.
     */
    public static int sp2px(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static int spToPx(float sp) {
        return sp2px(sp);
    }

    /** Width in pixels of the text drawn at the given size in pixels. */
    public static int measureTextWidth(String text, float textSizePx) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        // Rounded up so the text is never cut, e.g. 40.2 becomes 41. A default Paint is used, so
        // another typeface can measure differently.
        return (int) Math.ceil(paint.measureText(text));
    }

    /** The height the view wants at the screen's width (for expanding a collapsed view). */
    public static int getViewHeight(View view) {
        // AT_MOST screen width lets the view wrap lines as it would on screen; UNSPECIFIED height
        // reports the full content height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /** normalColor normally, pressedColor while pressed. */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // The first state set that matches wins, and the empty set matches every state, so it must
        // stay last.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, normalColor});
    }

    /** No tint normally, a light shade while pressed. */
    public static ColorStateList defaultColorStateList() {
        // 0x2A000000 is black at alpha 0x2A, about 16% opacity.
        return createColorStateList(0, 0x2A000000);
    }

    /** Height of one week row of the month grid (the day cell). */
    public static int getCellHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.calendar_row_height);
    }

    /** Height of the floating week row; the same as a month row. */
    public static int getWeekRowHeight(Context context) {
        return getCellHeight(context);
    }

    /** Height of one row of the month pager: its height is this times the month's week count. */
    public static int getCalendarRowHeight(Context context) {
        return getCellHeight(context);
    }
}
