/*
 * Image view that, when masking is on, wraps each drawable it receives and tints it with a color
 * state list in SRC_ATOP mode, so only the image's opaque pixels take the color. Resource and
 * bitmap setters are routed back through setImageDrawable, which is where the tint is applied, and
 * state changes trigger a redraw so the tint follows the view state.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.rj.huangli.utils.DensityUtils;

public class MaskableImageView extends ImageView {

    /**
     * Read only when an image or tint is set; enabling it afterwards leaves the current drawable
     * untinted until reapplyTint or a new image.
     */
    private boolean maskEnabled;
    //默认色，避免未设置时以null着色
    private ColorStateList tintList = DensityUtils.defaultColorStateList();

    public MaskableImageView(Context context) {
        super(context);
    }

    public MaskableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorMaskEnable(boolean enable) {
        this.maskEnabled = enable;
    }

    /**
     * A null tint is ignored and the previous list kept; otherwise the list is stored for later
     * images and applied to the current drawable only if one exists and masking is on.
     */
    public void setColorStateList(ColorStateList tint) {
        if (tint != null) {
            this.tintList = tint;
        } else {
            return;
        }

        if (getDrawable() == null) {
            return;
        }
        if (!maskEnabled) {
            return;
        }

        Drawable wrappedDrawable = DrawableCompat.wrap(getDrawable());
        DrawableCompat.setTintList(wrappedDrawable, tint);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        if (maskEnabled) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null && maskEnabled) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, tintList);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (maskEnabled) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraw so a state-dependent tint shows the color for the new state.
        invalidate();
    }

    public void reapplyTint() {
        setImageDrawable(getDrawable());
    }
}
