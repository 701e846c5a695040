package com.rj.huangli.home.huangli.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rj.huangli.R;
import com.rj.huangli.ad.AdIds;
import com.rj.huangli.ad.VideoUnlockDialog;
import com.rj.huangli.activity.HuangLiTimeDetailActivity;
import com.rj.huangli.activity.HuangliTransActivity;
import com.rj.huangli.prefs.HuangLiTabPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.HuangLiView;

import java.util.Calendar;

/**
 * The almanac tab's header: the day's almanac ({@link HuangLiView}: lunar date, stem-branch, yi and
 * ji), the previous and next day, and the ways into the day's double-hours and explanations (behind
 * the video-unlock gate).
 */
public class HuangLiDetailView extends LinearLayout implements OnLimitClickListener {

    /** Every this many day switches the tab is asked to refresh (its ads); set from the tab's config. */
    public static int switchMultipleToRefreshAd = 4;

    /**
     * previous and next move the pager by one day; onRefreshRequest(true) follows every
     * switchMultipleToRefreshAd-th switch.
     */
    public interface SwitchViewPagerListener {
        void previous();

        void next();

        void onRefreshRequest(boolean userOperated);
    }

    private HuangLiView huangLiView;
    private SwitchViewPagerListener switchViewPagerListener;
    private Calendar calendar;
    /**
     * Counts day switches for as long as this view exists; it is never reset.
     */
    private int switchTimes;

    public HuangLiDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_huangli_detail, this);
        huangLiView = findViewById(R.id.huangli_detail_header);
        int[] clickable = {R.id.huangli_previous_day, R.id.huangli_next_day, R.id.ll_shichen_jixiong,
                R.id.ll_literature_explain, R.id.tv_yi, R.id.tv_ji};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(new ThrottledClickListener(this));
        }
    }

    public void setSwitchViewPagerListener(SwitchViewPagerListener listener) {
        this.switchViewPagerListener = listener;
    }

    public void setDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        this.calendar = CalendarUtil.copyCalendar(calendar);
        huangLiView.setDate(this.calendar);
    }

    /** Shows the current day again (after the tab's data or the almanac data changed). */
    public void refresh() {
        // Before the first setDate, calendar is null and this does nothing.
        setDate(calendar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.huangli_previous_day || id == R.id.huangli_next_day) {
            // Without a listener the day is not switched and the switch is not counted.
            if (switchViewPagerListener == null) {
                return;
            }
            if (id == R.id.huangli_previous_day) {
                switchViewPagerListener.previous();
            } else {
                switchViewPagerListener.next();
            }
            // With 4, the 4th, 8th and 12th switches request a refresh; a value of 0 would throw
            // ArithmeticException.
            if (++switchTimes % switchMultipleToRefreshAd == 0) {
                switchViewPagerListener.onRefreshRequest(true);
            }
        } else if (id == R.id.ll_shichen_jixiong) {
            HuangLiTimeDetailActivity.launch(getContext(), calendar);
        } else if (id == R.id.ll_literature_explain || id == R.id.tv_yi || id == R.id.tv_ji) {
            // The day is captured now, so an open that runs after the gate uses the day shown at
            // tap time, even if setDate has replaced calendar meanwhile.
            Calendar day = calendar;
            // Only the ji entry passes the "huangli_trans_ji" extra; yi and the explanation row
            // open the plain screen.
            Runnable open = id == R.id.tv_ji
                    ? () -> HuangliTransActivity.startWithExtra(getContext(), day, 0, "huangli_trans_ji")
                    : () -> HuangliTransActivity.start(getContext(), day, 0);
            // the explanations wait for the video unlock when the day's views reach the configured times
            VideoUnlockDialog.INSTANCE.openBehindGate(getContext(), HuangLiTabPrefs.INSTANCE.isInterpretShowAllowed(), AdIds.AD_POS_1403,
                    HuangLiTabPrefs.INSTANCE::resetInterpretShowTimes, open);
        }
    }
}
