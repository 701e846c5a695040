package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.bean.TextStyle;
import com.rj.huangli.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags (TextStyle text) laid out in rows that wrap, at most maxLine rows; a tap reports the tag
 * and its index.
 */
public class CustomTagView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(@Nullable TextStyle tag, int index);
    }

    private final List<TextStyle> tags = new ArrayList<>();
    private int maxLine = Integer.MAX_VALUE;
    private final int spacing = DensityUtils.dp2px(10f);
    private OnTagClickListener listener;

    public CustomTagView(Context context) {
        this(context, null);
    }

    public CustomTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    public int getTagsCount() {
        return tags.size();
    }

    public void clearTags() {
        tags.clear();
        removeAllViews();
    }

    public void addTag(TextStyle tag) {
        if (tag == null) {
            return;
        }
        // The index is the tag's position at add time; clearTags restarts it at 0.
        final int index = tags.size();
        tags.add(tag);
        TextView view = new TextView(getContext());
        view.setText(tag.text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize);
        view.setBackgroundResource(R.drawable.dream_tag_bg);
        int padding = DensityUtils.dp2px(8f);
        // Horizontal padding is 16dp and vertical padding 4dp.
        view.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTagClick(tag, index);
            }
        });
        addView(view);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row width excludes padding. Each tag is measured AT_MOST this width, so no tag is
        // wider than a row.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lines = getChildCount() > 0 ? 1 : 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x > 0 keeps the first tag of a row from wrapping, so no row is ever empty.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                x = 0;
                // Each new allowed row adds the previous row's height plus spacing; rows past
                // maxLine add nothing.
                height += lines > maxLine ? 0 : lineHeight + spacing;
            }
            // tags past the last allowed line are not shown
            child.setVisibility(lines > maxLine ? GONE : VISIBLE);
            if (lines <= maxLine) {
                // A row's height is taken from its last tag's height.
                lineHeight = child.getMeasuredHeight();
            }
            x += child.getMeasuredWidth() + spacing;
        }
        // Adds the last shown row with no trailing spacing. E.g. width 250, three 100px tags,
        // spacing 10: two fit (x reaches 220), the third wraps, and height is two rows plus 10;
        // with maxLine 1 it is one row.
        height += lines > 0 ? lineHeight : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps by the same rule as onMeasure so the rows match; GONE tags take no space.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + spacing;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + child.getMeasuredWidth(),
                    y + child.getMeasuredHeight());
            lineHeight = child.getMeasuredHeight();
            x += child.getMeasuredWidth() + spacing;
        }
    }
}
