/*
 * Helpers that convert between dp and pixels by screen density, build a rounded background that
 * darkens when pressed, and set a view background from a resource id while catching errors.
 * createRoundedBackground uses dpToPx for its default radius and stroke width.
 */
package com.galdetix.permissionsdk.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 项目名称：权限SDK<br/><br/>
 */
public class UiUtils {

    /**
     * dp转换成px
     *
     * @param context
     * @param dp
     */
    public static int dpToPx(@NonNull Context context, float dp) {
        // A null context gives 0 rather than an exception, despite the annotation.
        if (context == null) return 0;
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 18dp at
        // density 2.75 is 49.5, plus 0.5 gives 50px. Negative inputs truncate toward zero instead.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转换成dp
     *
     * @param context
     * @param px
     */
    public static int pxToDp(@NonNull Context context, float px) {
        if (context == null) return 0;
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100px at density 3 is 33.33, giving 33dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 根据颜色值动态生成圆角背景
     *
     * @param context     context
     * @param colorValue  颜色值
     * @param cornerRadius 圆角，单位px，不大于0时默认18dp
     * @param isDefault    是否默认背景（带描边）
     * @return BackGround
     */
    public static Drawable createRoundedBackground(Context context, int colorValue, int cornerRadius, boolean isDefault) {
        if (context == null) return null;
        // A radius of zero or less becomes 18dp, e.g. 54px at density 3.
        if (cornerRadius <= 0) cornerRadius = dpToPx(context, 18);
        int strokeWidth = dpToPx(context, 1);
        GradientDrawable normalBackground = new GradientDrawable();
        normalBackground.setCornerRadius(cornerRadius);
        normalBackground.setColor(colorValue);

        if (isDefault) {
            normalBackground.setStroke(strokeWidth, Color.parseColor("#FFD9D9D9"));
        }

        // 创建 pressed 态背景：加上 10% 透明度的黑色遮罩
        int darkColor = Color.parseColor("#1A000000"); // 10% 黑色
        // The overlay uses the same radius so its corners line up with the base shape; with
        // isDefault its stroke also darkens the border.
        GradientDrawable pressedOverlay = new GradientDrawable();
        pressedOverlay.setCornerRadius(cornerRadius);
        pressedOverlay.setColor(darkColor);
        if (isDefault) {
            pressedOverlay.setStroke(strokeWidth, darkColor);
        }

        // Later layers draw on top, so the translucent overlay tints the normal shape.
        LayerDrawable pressedBackground = new LayerDrawable(new Drawable[]{normalBackground, pressedOverlay});

        // 使用 StateListDrawable 根据状态选择背景
        StateListDrawable background = new StateListDrawable();

        // StateListDrawable uses the first matching state set, and the empty set matches every
        // state, so the pressed entry must be added first. Both entries share the same normal
        // shape.
        background.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        background.addState(new int[]{}, normalBackground); // 默认状态

        return background;
    }

    /**
     * Nothing happens for a null view or resource id 0; any exception from loading the resource,
     * such as an unknown id, is printed and ignored.
     */
    public static void setBackgroundResourceSafe(TextView textView, int resId) {
        if (textView != null && resId != 0) {
            try {
                textView.setBackgroundResource(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same checks and error handling as the TextView overload.
     */
    public static void setBackgroundResourceSafe(ImageView imageView, int resId) {
        if (imageView != null && resId != 0) {
            try {
                imageView.setBackgroundResource(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
