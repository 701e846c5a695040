/*
 * Shows one bottom tab as an icon, a label and a small corner badge stacked vertically and aligned
 * to the bottom. Most setters only store values, which reach the screen when setSelected redraws
 * the label colour, the selected or normal icon and the badge, so they should be called before the
 * first setSelected. setImageMode acts at once, resizing the icon and, for mode 1, hiding the
 * label.
 */
package com.zalritra.appfleet.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalritra.appfleet.R;
import com.zalritra.appfleet.common.TabConfig;

/**
 * 底部tab view
 */

public class BottomTabView extends LinearLayout {
    /**
     * Mode 1 means a big icon, hidden label and no badge; any other value uses the normal size.
     */
    private int mImageMode;
    /**
     * Stays -1 until set; also picks the local fallback icons from TabConfig.
     */
    private int mTabIndicator = -1;
    private String mNormalImage;
    private String mSelectImage;
    private String mTabShowName;
    private String mCornerSignText;
    /**
     * Icon edge lengths for the normal and big image modes.
     */
    private int normal = TabConfig.DEFAULT_ICON_SIZE;
    private int bigSize = TabConfig.BIG_ICON_SIZE;

    private ImageView mImageView;
    private TextView mTextView;
    private TextView mSignTextView;

    public BottomTabView(Context context) {
        super(context);
        initView(context);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.home_tab_view, this);
        mImageView = (ImageView) findViewById(R.id.home_tab_view_image);
        mTextView = (TextView) findViewById(R.id.home_tab_view_text);
        mSignTextView = (TextView) findViewById(R.id.home_tab_view_sign_text);

        normal = TabConfig.DEFAULT_ICON_SIZE;
        bigSize = TabConfig.BIG_ICON_SIZE;
    }

    public void setTabIndicator(int indicator) {
        mTabIndicator = indicator;
    }

    public int getTabIndicator() {
        return mTabIndicator;
    }

    public void setTabImages(String normalImage, String selectImage) {
        mNormalImage = normalImage;
        mSelectImage = selectImage;

    }

    public void setTabName(String name) {
        mTabShowName = name;
    }

    public void setCornerSignText(String signText) {
        mCornerSignText = signText;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshTextView(selected);
        refreshImageView(selected);
        refreshCornerSignText(selected);
    }

    /**
     * The label text is replaced only when a name is set, so an empty name keeps whatever text the
     * layout had.
     */
    private void refreshTextView(boolean selected) {
        if (mTextView != null) {
            if (!TextUtils.isEmpty(mTabShowName)) {
                mTextView.setText(mTabShowName);
            }
            if (selected) {
                mTextView.setTextColor(Color.parseColor("#da413e"));
            } else {
                mTextView.setTextColor(Color.parseColor("#636363"));
            }
        }
    }

    /**
     * Edits the icon's existing layout params in place, so the inflated layout must already have
     * given it params.
     */
    public void setImageMode(int imageMode) {
        mImageMode = imageMode;
        if (mImageView != null) {
            if (imageMode == 1) {
                mImageView.getLayoutParams().width = bigSize;
                mImageView.getLayoutParams().height = bigSize;
                if (mTextView != null) {
                    mTextView.setVisibility(GONE);
                }
            } else {
                mImageView.getLayoutParams().width = normal;
                mImageView.getLayoutParams().height = normal;
                if (mTextView != null) {
                    mTextView.setVisibility(VISIBLE);
                }
            }
            // Needed because the params were changed in place; without it the new size waits for
            // some other layout pass.
            mImageView.requestLayout();
        }
    }

    /**
     * With no URL for the state, the TabConfig resource for this indicator is shown directly; with
     * a URL, Glide loads it and shows that resource while loading and on error.
     */
    private void refreshImageView(boolean selected) {
        if (mImageView == null) {
            return;
        }

        if (selected) {
            int resourceId = TabConfig.getSelectImageRes(mTabIndicator);
            if (TextUtils.isEmpty(mSelectImage)) {
                mImageView.setImageResource(resourceId);
            } else {
                // 网络图片加载期间以本地资源作占位
                int size = mImageMode == 1 ? TabConfig.BIG_ICON_SIZE : TabConfig.DEFAULT_ICON_SIZE;
                // The image is requested at its original width and the mode's icon size in height,
                // and cached on disk.
                RequestOptions options = RequestOptions.errorOf(resourceId).placeholderOf(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL, size);
                try {
                    Glide.with(this).load(mSelectImage).apply(options).into(mImageView);
                } catch (Exception e) {
                    // A load call that throws is only printed, and the view keeps its previous
                    // image.
                    e.printStackTrace();
                }


            }
        } else {
            int resourceId = TabConfig.getNormalImageRes(mTabIndicator);
            if (TextUtils.isEmpty(mNormalImage)) {
                mImageView.setImageResource(resourceId);
            } else {
                // 网络图片加载期间以本地资源作占位
                int size = mImageMode == 1 ? TabConfig.BIG_ICON_SIZE : TabConfig.DEFAULT_ICON_SIZE;
                RequestOptions options = RequestOptions.errorOf(resourceId).placeholderOf(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL, size);
                try {
                    Glide.with(this).load(mNormalImage).apply(options).into(mImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The badge shows only for non-empty text of at most three characters, outside mode 1, on an
     * unselected tab; e.g. "99" on an unselected normal tab shows, while "1000" or a selected tab
     * hides it.
     */
    private void refreshCornerSignText(boolean selected) {
        if (!TextUtils.isEmpty(mCornerSignText) && mCornerSignText.length() <= 3 && mImageMode != 1 && !selected) {
            mSignTextView.setVisibility(View.VISIBLE);
            mSignTextView.setText(mCornerSignText);
        } else {
            mSignTextView.setVisibility(View.GONE);
        }
    }

}
