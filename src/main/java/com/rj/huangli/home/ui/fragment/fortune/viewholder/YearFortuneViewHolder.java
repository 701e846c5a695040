/*
 * Fills one year-fortune card from a YearFortuneContent.YearFortuneItem: it sets the title, styles
 * the lock button from the test status, then picks one of three layouts from the item type. The
 * "whole" type shows only plain text. Any other type shows a background image sized from the
 * screen width, plus a tappable lock area that opens the item's URL in a web view tagged with the
 * caller's source. Each branch sets the visibility of every view it touches, so a recycled holder
 * does not keep the previous item's state.
 */
package com.rj.huangli.home.ui.fragment.fortune.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.util.analytics.EventTracker;
import com.rj.huangli.R;
import com.rj.huangli.http.entity.tab.fortune.YearFortuneContent;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.LinkOpener;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.CardTitleView;

/**
 * Looks up its child views once in the constructor, and bind() reuses them on each recycle.
 */
public class YearFortuneViewHolder extends RecyclerView.ViewHolder {

    private CardTitleView cardTitle;
    private ConstraintLayout fortuneLayout;
    private TextView wholeText;
    private ImageView dimImage;
    private ImageView noticeImage;
    private TextView noticeText;
    private RelativeLayout lockLayout;
    private TextView lockButton;

    public YearFortuneViewHolder(View itemView) {
        super(itemView);

        cardTitle = itemView.findViewById(R.id.card_title_fortune_year);
        fortuneLayout = (ConstraintLayout) itemView.findViewById(R.id.yearFortuneLayout);
        wholeText = (TextView) itemView.findViewById(R.id.yearWholeTv);
        dimImage = (ImageView) itemView.findViewById(R.id.yearDimIv);
        noticeImage = (ImageView) itemView.findViewById(R.id.yearNoticeIv);
        noticeText = (TextView) itemView.findViewById(R.id.yearNoticeTv);
        lockLayout = (RelativeLayout) itemView.findViewById(R.id.yearLockLayout);
        lockButton = (TextView) itemView.findViewById(R.id.yearLockBtn);
    }

    /**
     * Inputs that are not a YearFortuneItem leave the views as they were. Any exception thrown
     * while binding is caught and ignored, so the views stay as far as binding got.
     */
    public void bind(Object object, boolean isNeedMargin, final String source) {
        try {
            if (!(object instanceof YearFortuneContent.YearFortuneItem)) {
                return;
            }
            final YearFortuneContent.YearFortuneItem item = (YearFortuneContent.YearFortuneItem) object;
            // This width drives the image height below. For example, with a 1080 px screen and
            // dpToPx(46) giving 138, fitWidth is 942.
            int fitWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(46.0F);

            // Only the bottom margin changes, to 6 dp when a margin is asked for and 0 otherwise,
            // and the params are set back so the change takes effect.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fortuneLayout.getLayoutParams();
            if (layoutParams != null) {
                if (isNeedMargin) {
                    layoutParams.bottomMargin = DensityUtils.dpToPx(6.0F);
                    //底部的间距
                } else {
                    layoutParams.bottomMargin = 0;
                }
                fortuneLayout.setLayoutParams(layoutParams);
            }
            cardTitle.setTitleText(item.getTitle());

            // A status of 1 gives the unlock text with an arrow on the right. Every other value
            // gives the lock text with a lock icon on the left.
            if (item.getTestStatus() == 1) {
                lockButton.setText(lockButton.getContext().getString(R.string.fortune_year_unlock));
                Drawable drawable = lockButton.getContext().getResources().getDrawable(R.drawable.arrow_white);  //获取图片
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lockButton.setCompoundDrawables(null, null, drawable, null);
            } else {
                lockButton.setText(lockButton.getContext().getString(R.string.fortune_year_lock));
                Drawable drawable = lockButton.getContext().getResources().getDrawable(R.drawable.fortune_year_lock);  //获取图片
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lockButton.setCompoundDrawables(drawable, null, null, null);
            }

            final ViewGroup.LayoutParams dimLayoutParams = dimImage.getLayoutParams();
            if (dimImage != null) {
                // Text-only layout. The click listener is cleared so a holder recycled from a
                // locked item stops opening a page.
                if (TextUtils.equals(item.getType(), "whole")) {
                    dimImage.setVisibility(View.GONE);
                    noticeImage.setVisibility(View.GONE);
                    noticeText.setVisibility(View.GONE);
                    lockLayout.setVisibility(View.GONE);
                    wholeText.setVisibility(View.VISIBLE);
                    wholeText.setText(item.getText());
                    lockLayout.setOnClickListener(null);
                } else if (TextUtils.equals(item.getType(), "fate")) {
                    wholeText.setVisibility(View.GONE);
                    noticeImage.setVisibility(View.GONE);
                    noticeText.setVisibility(View.GONE);
                    dimImage.setVisibility(View.VISIBLE);
                    lockLayout.setVisibility(View.VISIBLE);
                    // With fitWidth 942, the image is (int)(942 × 0.79617834) = 749 px tall.
                    dimLayoutParams.height = (int) (fitWidth * 0.79617834f);
                    dimImage.setBackgroundResource(R.drawable.fortune_year_compass);

                    // The item and source are captured as finals, so each tap opens the URL of the
                    // item bound at that time.
                    lockLayout.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != null && v.getContext() != null) {
                                LinkOpener.openWebView(v.getContext(), "", item.getUrl(), source);
                                EventTracker.track("");
                            }
                        }
                    }));
                } else {
                    wholeText.setVisibility(View.GONE);
                    dimImage.setVisibility(View.VISIBLE);
                    noticeImage.setVisibility(View.VISIBLE);
                    noticeText.setVisibility(View.VISIBLE);
                    lockLayout.setVisibility(View.VISIBLE);
                    // With fitWidth 942, the image is (int)(942 × 0.6624204) = 624 px tall.
                    dimLayoutParams.height = (int) (fitWidth * 0.6624204f);
                    dimImage.setBackgroundResource(R.drawable.fortune_year_text);
                    noticeText.setText(item.getText());

                    lockLayout.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != null && v.getContext() != null) {
                                LinkOpener.openWebView(v.getContext(), "", item.getUrl(), source);
                                EventTracker.track("");
                            }
                        }
                    }));
                }
                // Setting the params again applies the height changed above. "whole" items get
                // back the params unchanged.
                dimImage.setLayoutParams(dimLayoutParams);
            }
        } catch (Exception e) {

        }
    }
}
