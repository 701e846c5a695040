/*
 * Mutable bundle of text-drawing attributes (text, colours, size, spacing, gravity, shadow, alpha,
 * icon and a free tag) held in public fields. The static colour constants are parsed once during
 * class initialisation through color, which turns a parse error into a fallback rather than an
 * exception. The only constructor fills every attribute from those constants through init, leaving
 * icon and tag null.
 */
package com.rj.huangli.bean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class TextStyle {
    public static final float NORMAL_SIZE = 14;
    public static final float LARGE_SIZE = 14;
    public static final float ZERO_SPACING = 0;
    public static final float SMALL_SPACING = 10;
    public static final String EMPTY_TEXT = "";
    public static final boolean DEFAULT_BOLD = false;
    public static final int TEXT_COLOR = color("");
    public static final int BORDER_COLOR = color("");
    public static final int BACKGROUND_COLOR = color("");
    public static final int SHADOW_COLOR = color("");
    public static final int HIGHLIGHT_COLOR = color("");

    /**
     * Uses 0 as the fallback, which in Android's packed ARGB ints is fully transparent.
     */
    private static int color(String text) {
        return color(text, 0);
    }

    // an empty colour text (hidden) gives the fallback instead of failing its caller
    public static int color(String text, int fallback) {
        try {
            return Color.parseColor(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public int type;
    public String text;
    public int textColor;
    public float textSize;
    public int backgroundColor;
    public int borderColor;
    public boolean bold;
    public int gravity;
    public float lineSpacing;
    public float letterSpacing;
    public String suffix;
    public float shadowRadius;
    public int alpha;
    public Drawable icon;
    public Object tag;

    /**
     * Sets type to 0, stores the given text unchanged and fills the other eleven attributes from
     * class constants; init assigns by position, so reordering either its parameters or these
     * arguments changes which constant lands in which field.
     */
    public TextStyle(String text) {
        init(0,
                text,
                BACKGROUND_COLOR,
                LARGE_SIZE,
                TEXT_COLOR,
                BORDER_COLOR,
                DEFAULT_BOLD,
                SHADOW_COLOR,
                LARGE_SIZE,
                SMALL_SPACING,
                EMPTY_TEXT,
                ZERO_SPACING,
                HIGHLIGHT_COLOR);
    }

    /**
     * Copies its thirteen parameters one-to-one into the public fields of the same names and
     * leaves icon and tag untouched.
     */
    private void init(int type,
                      String text,
                      int textColor,
                      float textSize,
                      int backgroundColor,
                      int borderColor,
                      boolean bold,
                      int gravity,
                      float lineSpacing,
                      float letterSpacing,
                      String suffix,
                      float shadowRadius,
                      int alpha) {
        this.type = type;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.bold = bold;
        this.gravity = gravity;
        this.lineSpacing = lineSpacing;
        this.letterSpacing = letterSpacing;
        this.suffix = suffix;
        this.shadowRadius = shadowRadius;
        this.alpha = alpha;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
