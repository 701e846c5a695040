/*
 * Binds the overall fortune card, which shows either an unlock cover or the score content, never
 * both at once. bind reads a FortuneWhole: when showCover is true it fills the cover's description
 * and button text and hides the content. Otherwise it hides the cover and fills the donut
 * progress, the evaluation, the analysis title and the analysis. Tapping the cover only posts a
 * Marker event on the default EventBus; the holder does no unlocking itself.
 */
package com.rj.huangli.home.ui.fragment.fortune.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.c.Marker;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.CardTitleView;
import com.rj.huangli.view.DonutProgress;

import org.greenrobot.eventbus.EventBus;

/**
 * desc: 运势-整体运势
 */

public class WholeFortuneViewHolder extends RecyclerView.ViewHolder {

    private CardTitleView titleView;

    private ConstraintLayout contentLayout;
    private DonutProgress progress;
    private TextView stateText, titleText, descText;
    // 解锁蒙层
    private FrameLayout coverLayout;
    private TextView lockDescText, unlockText;

    public WholeFortuneViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.card_title_fortune_whole);

        contentLayout = itemView.findViewById(R.id.wholeLayout);
        progress = itemView.findViewById(R.id.fortuneWholeDonutProgress);
        stateText = itemView.findViewById(R.id.fortuneWholeStateTv);
        titleText = itemView.findViewById(R.id.fortuneWholeTitleTv);
        descText = itemView.findViewById(R.id.fortuneWholeDescTv);

        coverLayout = itemView.findViewById(R.id.fl_fortune_cover);
        // The click handler is static because it needs no holder state; ThrottledClickListener
        // wraps it.
        coverLayout.setOnClickListener(new ThrottledClickListener(WholeFortuneViewHolder::onCoverClicked));
        lockDescText = itemView.findViewById(R.id.tv_fortune_lock_desc);
        unlockText = itemView.findViewById(R.id.tv_fortune_unlock);
    }

    private static void onCoverClicked(View v) {
        // A new Marker is posted on each accepted tap; what happens next depends on the EventBus
        // subscribers.
        EventBus.getDefault().post(new Marker());
    }

    public void bind(Object data) {
        try {
            if (data instanceof FortuneWhole) {
                FortuneWhole whole = (FortuneWhole) data;

                titleView.setTitleText(whole.getTitle());

                // Both branches set the visibility of both layouts, so a reused holder never keeps
                // the other state.
                if (whole.getShowCover()) {
                    lockDescText.setText(whole.getCoverDesc());
                    unlockText.setText(whole.getCoverBtn());

                    coverLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    coverLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    // The index value is passed straight to the donut as its progress.
                    progress.setProgress(whole.getIndex());
                    stateText.setText(whole.getEvaluation());

                    // The title is set only when non-empty, so an empty title leaves the text from
                    // an earlier bind of this holder.
                    if (!TextUtils.isEmpty(whole.getAnalysisTitle())) {
                        titleText.setText(String.format("", whole.getAnalysisTitle()));
                    }

                    descText.setText(whole.getAnalysis());
                }
            }
        } catch (Exception ignored) {
        }
    }

}
