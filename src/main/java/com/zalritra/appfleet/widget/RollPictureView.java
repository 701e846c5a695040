/*
 * Shows a banner carousel of images: a RollPictureViewPager holding an InfinitePagerAdapter that
 * wraps a RollPicturePageAdapter of image views, with a MagicIndicator of circles below it.
 * refreshViewData builds one image view per banner, or four views for two banners, and loads each
 * image with Glide. It sizes the pager, resets its position and starts the auto-roll. The
 * auto-roll is a Runnable posted on this view. Each run advances the pager by one and reposts
 * itself after mDuration, which the page listener sets from the banner now showing. Dragging stops
 * the roll and returning to idle restarts it. The listener maps pager positions to banner indexes
 * with modulo mRollPicSize, so mRollPicSize must be set by refreshViewData before the indicator
 * responds.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalritra.appfleet.R;
import com.zalritra.appfleet.bean.BannerBean;
import com.zalritra.appfleet.listener.ActivityClickListener;
import com.zalritra.appfleet.util.DensityUtil;
import com.zalritra.appfleet.ui.adapter.InfinitePagerAdapter;
import com.zalritra.appfleet.ui.adapter.RollPicturePageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 向右切换的广告页面
 */
public class RollPictureView extends FrameLayout {

    private Context mContext;

    /** 当前viewpager显示页面的位置 */
    private int mDeltaPosition;

    /** 显示位置的偏移量 */
    private int mBaseDeltaPosition;

    /** 图片的间隔 */
    private int padding;

    /** ViewPager */
    private RollPictureViewPager mPictureViewPager;

    /** ViewPager Adapter */
    private RollPicturePageAdapter<MaskableImageView> mRollDataAdapter;
    /**
     * This is the adapter the pager actually uses. Its getRealCount decides whether the auto-roll
     * starts at all.
     */
    private InfinitePagerAdapter mPictureAdapter;

    /** MagicIndicator实例 */
    private MagicIndicator mMagicIndicator;

    /** 包含CircleNavigator实例 */
    private CircleNavigator mCircleNavigator;

    /** 图片数据列表 */
    private List<BannerBean> mRollPictureData;
    /** 图片列表大小 */
    private int mRollPicSize = 0;

    /** 图片轮播时间间隔 */
    private long mDuration;

    public RollPictureView(Context context) {
        super(context);
        initializeView(context);
    }

    public RollPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public RollPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    /**
     * This one-argument overload only stores the value. resizeRollViewPager reads it as dp, so it
     * takes effect on the next refreshViewData.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }


    private void initializeView(Context context) {
        mDeltaPosition = 0;
        mBaseDeltaPosition = 0;
        padding = 0;

        mContext = context;

        // The inflated layout must contain the pager and the indicator ids, because the next lines
        // cast and dereference them.
        LayoutInflater.from(context).inflate(R.layout.rollable_picture_item, this);

        mPictureViewPager = (RollPictureViewPager) findViewById(R.id.rollable_picture_adver_view_pager);
        mMagicIndicator =  (MagicIndicator) findViewById(R.id.rollable_magic_indicator);

        mCircleNavigator = new CircleNavigator(context);

        mCircleNavigator.setIndicatorColor(Color.parseColor("#ff593d"));
        mCircleNavigator.setIndicatorWidth(DensityUtil.dp2px(11.0F));
        mCircleNavigator.setIndicatorCorners(DensityUtil.dp2px(3.0F));
        mCircleNavigator.setCircleHeight(DensityUtil.dp2px(6.0F));

        int normalColor = Color.parseColor("#99dddddd");
        mCircleNavigator.setNormalFillColor(normalColor);
        mCircleNavigator.setNormalStrokeColor(normalColor);
        mCircleNavigator.setNormalCorners(DensityUtil.dp2px(3.0F));
        mCircleNavigator.setNormalWidth(DensityUtil.dp2px(6.0F));
        mCircleNavigator.setCircleSpacing(DensityUtil.dp2px(7.0F));

        mMagicIndicator.setNavigator(mCircleNavigator);

        /** 初始化adapter */
        mRollDataAdapter = new RollPicturePageAdapter<MaskableImageView>(null);
        // The data adapter starts with no list and receives its views later through setData in
        // refreshViewData.
        mPictureAdapter = new InfinitePagerAdapter(mRollDataAdapter);

        /** 设置Adaper */
        mPictureViewPager.setAdapter(mPictureAdapter);

        /** 设置OnPageChangeListener用于图片滚动 */
        mPictureViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The guard avoids a modulo by zero before any data has arrived. With 5 banners,
                // position 200003 maps to circle 3.
                if (mRollPicSize > 0) {
                    mMagicIndicator.onPageScrolled(position % mRollPicSize, offset, offsetPixels);
                    // mDuration is refreshed while scrolling too, so the next repost waits for the
                    // page being scrolled to.
                    mDuration = getDuration(position % mRollPicSize);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page relative to getOffsetAmount(). The roll runnable increments it,
                // and RollPictureViewPager.setCurrentItem maps it back by taking it modulo the
                // adapter count and adding the offset.
                mDeltaPosition = position - mPictureViewPager.getOffsetAmount();
                if (mRollPicSize > 0) {
                    mMagicIndicator.onPageSelected(position % mRollPicSize);
                    mDuration = getDuration(position % mRollPicSize);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle restarts the timer and dragging cancels it, so the roll never moves the
                // pager under the user's finger. Settling leaves it unchanged.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        startRollAction();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        stopRollAction();
                        break;
                }
            }
        });
    }


    /** 循环滚动 */
    private Runnable mRollToNextPage = new Runnable() {

        @Override
        public void run() {
            // Advances one page with a smooth scroll, then removes and reposts itself, so only one
            // copy is ever pending.
            mDeltaPosition++;
            mPictureViewPager.setCurrentItem(mDeltaPosition, true);

            removeCallbacks(mRollToNextPage);
            postDelayed(mRollToNextPage, mDuration);
        }
    };

    public void startRollAction() {
        // Rolls only when there is more than one real item. Removing the callback before posting
        // keeps a single pending callback, even though every idle state calls this method.
        if (mPictureAdapter.getRealCount() > 1) {
            removeCallbacks(mRollToNextPage);
            postDelayed(mRollToNextPage, mDuration);
        }
    }

    private long getDuration(int position) {

        // Writes mDuration as a side effect as well as returning it, in milliseconds for
        // postDelayed. A missing list or an index out of range gives 10000.
        mDuration = 10000;

        if (mRollPictureData == null || mRollPicSize <= 0 || position < 0 || position >= mRollPicSize) {
            return mDuration;
        }

        mDuration = mRollPictureData.get(position).getDuration();

        // Clamps the value: 0 or less becomes 10000, 1 to 2999 becomes 3000 (so 1500 becomes
        // 3000), and 5000 stays 5000.
        if (mDuration <= 0) {
            mDuration = 10000;
        } else if (mDuration < 3000) {
            mDuration = 3000;
        }

        return mDuration;

    }

    public void stopRollAction() {
        removeCallbacks(mRollToNextPage);
    }

    /** 动态设置ViewPager的大小 */
    private void resizeRollViewPager(int width, int height) {

        int screenWidth =  DensityUtil.screenWidth();

        // Both calls in this class pass 0, 0, so the default ratio of 344 by 88 dp is the one
        // applied.
        width = width <= 0 ? DensityUtil.dp2px(mContext, 344.0F) : width;
        height = height <= 0 ? DensityUtil.dp2px(mContext, 88.0F) : height;

        // Keeps the division below from dividing by zero if dp2px returns 0.
        width = width == 0 ? 1 : width;

        int reninCount = height * screenWidth;
        // Scales the height so the width-to-height ratio holds at full screen width. At 3x density
        // with a 1080 px screen: 264 * 1080 / 1032 = 276 px, in integer division.
        int newHeight = reninCount / width;

        ViewGroup.LayoutParams layoutParams = mPictureViewPager.getLayoutParams();

        if (layoutParams != null) {
            // Changes the existing params object in place. The width is the screen width minus
            // padding, converted from dp.
            layoutParams.width = screenWidth - DensityUtil.dp2px((float) padding);
            layoutParams.height = newHeight;
        }
    }

    /** 刷新页面数据 */
    public void refreshViewData(List<BannerBean> list) {
        // The list is kept by reference, because getDuration later indexes into it.
        mRollPictureData = list;
        // Empty data hides the pager, resets mRollPicSize and stops the auto-roll.
        if (mRollPictureData == null || mRollPictureData.size() <= 0) {
            mRollPicSize = 0;
            stopRollAction();
            mPictureViewPager.setVisibility(View.GONE);
            mMagicIndicator.setVisibility(View.GONE);
            return;
        }

        mRollPicSize = list.size();
        mPictureViewPager.setVisibility(View.VISIBLE);

        List<MaskableImageView> imageList = new ArrayList<MaskableImageView>();

        // A single banner gets one view and a hidden indicator. It starts no roll and does not
        // reset the pager position.
        if (mRollPictureData.size() == 1) {

            MaskableImageView imageView = new MaskableImageView(mContext);
            setOnePositionView(imageView, mRollPictureData.get(0), R.mipmap.banner_default);
            imageList.add(imageView);

            mRollDataAdapter.setData(imageList);
            mPictureAdapter.notifyDataSetChanged();

            BannerBean data = mRollPictureData.get(0);
            resizeRollViewPager(0, 0);
            mMagicIndicator.setVisibility(View.GONE);
            return;
        } else if (mRollPictureData.size() == 2) {

            // Two banners become four views in the order item0, item1, item0, item1. The indicator
            // still shows 2 circles, and the modulo by mRollPicSize maps view 3 to circle 1.
            int circleCount = mRollPictureData.size();
            for (int i = 0; i < circleCount * 2; i++) {
                MaskableImageView mv = new MaskableImageView(mContext);
                setOnePositionView(mv, mRollPictureData.get(i % circleCount), R.mipmap.banner_default);
                imageList.add(mv);
            }

        } else {

            // Three or more banners get exactly one view each.
            int circleCount = mRollPictureData.size();

            for (int i = 0; i < circleCount; i++) {
                MaskableImageView mv = new MaskableImageView(mContext);
                setOnePositionView(mv, mRollPictureData.get(i), R.mipmap.banner_default);
                imageList.add(mv);
            }

        }

        resizeRollViewPager(0, 0);

        mRollDataAdapter.setData(imageList);
        mPictureAdapter.notifyDataSetChanged();

        // mBaseDeltaPosition stays 0 in this class, so every refresh returns the pager to relative
        // page 0.
        mDeltaPosition = mBaseDeltaPosition;
        mPictureViewPager.setCurrentItem(mDeltaPosition);

        mMagicIndicator.setVisibility(View.VISIBLE);
        // The circle count follows the number of banners, not the number of views built.
        mCircleNavigator.setCircleCount(mRollPictureData.size());

        mCircleNavigator.notifyDataSetChanged();
        startRollAction();

    }

    /** 设置view */
    private void setOnePositionView(final MaskableImageView imageView, final BannerBean positionData, int defaultImgId) {
        // A null banner or view returns with neither a click handler nor an image set.
        if (positionData == null) {
            return;
        }

        if (imageView == null) {
            return;
        }
		/* 设置图片响应 */
        imageView.setColorMaskEnable(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.VISIBLE);


        // A click hands the action to the banner bean, passing this view's context.
        imageView.setOnClickListener(new ActivityClickListener(new ActivityClickListener.ClickCallback() {
            @Override
            public void onClick(View v) {
                positionData.dealClickAction(mContext);
            }
        }));

		/* 设置图片 */
        try {
            // Glide is tied to this view. The default image serves as both placeholder and error
            // image, and any exception while starting the load is printed and leaves the view
            // without an image.
            Glide.with(RollPictureView.this)
                    .load(positionData.getImage())
                    .apply(RequestOptions.placeholderOf(defaultImgId)
                            .error(defaultImgId))
                    .into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the pending roll when the view leaves the window, so the runnable stops
        // reposting.
        stopRollAction();
    }
}
