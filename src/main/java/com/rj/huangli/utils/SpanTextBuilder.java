/*
 * Accumulates styled text in a SpannableStringBuilder. Plain text goes in unstyled, while
 * appendStyled adds text with a color plus an optional size, bold style and leading newline.
 * appendColored and appendSized are shortcuts into appendStyled. Each append returns this, so
 * calls can chain before getBuilder hands out the live builder.
 */
package com.rj.huangli.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanTextBuilder
{
    private SpannableStringBuilder builder;

    public SpanTextBuilder()
    {
        builder = new SpannableStringBuilder();
    }

    public SpanTextBuilder append(String text)
    {
        if (builder != null && !TextUtils.isEmpty(text)) {
            builder.append(text);
        }
        return this;
    }

    // 添加文字，并指定颜色
    public SpanTextBuilder appendColored(String text, String color)
    {
        return appendStyled(text, -1, color, false, false);
    }

    // 添加文字，并指定大小
    public SpanTextBuilder appendSized(String text, int sizeDp, String color)
    {
        return appendStyled(text, sizeDp, color, false, false);
    }

    public SpanTextBuilder appendStyled(String text, int sizeDp, String color,
                                        boolean formatBold, boolean appendNewline)
    {
        if (builder != null && !TextUtils.isEmpty(text)) {
            // The span start is taken before the optional newline, so the newline is styled too;
            // with "ab" already present, appending "cd" after a newline styles positions 2 to 5.
            int oldStart = builder.length();
            if (appendNewline) {
                builder.append("\n");
            }
            builder.append(text);

            // The true argument makes the size density-independent pixels; a size that is not
            // positive, such as the -1 from appendColored, skips the size span.
            if (sizeDp > 0) {
                builder.setSpan(new AbsoluteSizeSpan(sizeDp, true), oldStart,
                        builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The color must be a format Color.parseColor accepts, such as "#FF0000"; otherwise it
            // throws after the text has already been appended.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), oldStart,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (formatBold) {
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), oldStart,
                        builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public SpannableStringBuilder getBuilder()
    {
        return builder;
    }
}
