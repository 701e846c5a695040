/*
 * Shows one home tab as a title over a background icon. The owner sets its type and title, and
 * setSelected then applies the title text together with the selected or unselected size and icon.
 */
package com.rj.huangli.home.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.bean.TextStyle;

public class HomeTabView extends RelativeLayout {
    private ImageView iconImage;
    private TextView titleText;
    private String title;
    /**
     * Stays -1 until setTabIndicator is called, so a tab that was never given a type matches no
     * real type.
     */
    private int indicator = -1;

    public HomeTabView(Context context) {
        super(context);
        init(context);
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_tab_view, this);
        iconImage = (ImageView) findViewById(R.id.home_tab_view_image);
        titleText = (TextView) findViewById(R.id.home_tab_view_text);
        // If the asset font cannot be loaded, the title keeps its default typeface.
        try {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/siyuan_heavy_tab.otf");
            titleText.setTypeface(font);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 设置索引
     */
    public void setTabIndicator(int indicator) {
        this.indicator = indicator;
    }

    /**
     * 获取索引
     */
    public int getTabIndicator() {
        return this.indicator;
    }

    /**
     * 设置Title
     */
    public void setTabTitle(String tabTitle) {
        // Only stored here. The text appears on the next setSelected call.
        title = tabTitle;
    }

    /**
     * 切换选中状态
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateTextStyle(selected);
        updateIcon(selected);
    }

    /**
     * 更新文字样式
     */
    private void updateTextStyle(boolean selected) {
        if (titleText == null) {
            return;
        }
        // An empty title leaves the text view showing whatever it already had.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if (selected) {
            titleText.setTextColor(TextStyle.color("", titleText.getCurrentTextColor()));
            // The one-argument setTextSize uses sp, so a selected title is 20 sp and an unselected
            // one is 17 sp.
            titleText.setTextSize(20);
        } else {
            titleText.setTextColor(TextStyle.color("", titleText.getCurrentTextColor()));
            titleText.setTextSize(17);
        }
    }

    /**
     * 更新Icon
     */
    private void updateIcon(boolean selected) {
        if (iconImage == null) {
            return;
        }
        if (selected) {
            iconImage.setImageResource(R.drawable.main_tab_selected_bg);
        } else {
            // A transparent image hides the selected background while keeping the view in the
            // layout.
            iconImage.setImageResource(android.R.color.transparent);
        }
    }
}
