/*
 * A scrolling Android view shows the almanac details for one chosen date and can produce a share
 * image of them. refresh copies the date and starts a HuangLiTask. The task's onPreExecute works
 * out the lunar date and cycle numbers on the calling thread and fills the header. doInBackground
 * reads those same fields to build a HuangLiDetail, and onPostExecute writes it to the bound views
 * and keeps it in mHuangLiDetail. share needs that stored detail, so it does nothing until at
 * least one task has finished. Clicks on the detail rows open other activities for whatever date
 * mCalendar holds at that moment.
 */
package com.zalritra.appfleet.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.a.AlmanacData;
import com.zalritra.appfleet.a.AlmanacData2;
import com.zalritra.appfleet.bean.HuangLiDetail;
import com.zalritra.appfleet.h.LunarCalendar;
import com.zalritra.appfleet.k.HuangLiShareTextBuilder;
import com.zalritra.appfleet.l.AnalyticsEvent;
import com.zalritra.appfleet.l.AnalyticsTracker;
import com.zalritra.appfleet.m.BitmapUtils;
import com.zalritra.appfleet.m.CalendarUtils;
import com.zalritra.appfleet.m.ColorStateListUtils;
import com.zalritra.appfleet.m.StorageDirUtils;
import com.zalritra.appfleet.ui.MainActivity;
import com.zalritra.appfleet.ui.activity.HuangLiTimeDetailActivity;
import com.zalritra.appfleet.ui.activity.HuangliTransActivity;
import com.zalritra.appfleet.ui.activity.LuckyDayInquiryActivity;
import com.zalritra.appfleet.ui.activity.ShareActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 黄历详情
 */

public class HuangLiDetailView extends NestedScrollView {

    /**
     * Every public view field is filled by ButterKnife.bind in init from
     * R.layout.view_huangli_detail. All of them stay null if inflation or binding fails.
     */
    @BindView(R.id.ll_huangdao)
    public LinearLayout mLlHuangDao;
    @BindView(R.id.ll_shichen_jixiong)
    public LinearLayout mLlShiChenJiXiong;
    @BindView(R.id.ll_xingxiu)
    public LinearLayout mLlXingXiu;
    @BindView(R.id.ll_wuxing)
    public LinearLayout mLlWuXing;
    @BindView(R.id.ll_chongsha)
    public LinearLayout mLlChongSha;
    @BindView(R.id.ll_taishen)
    public LinearLayout mLlTaiShen;
    @BindView(R.id.ll_pengzu)
    public LinearLayout mLlPengZu;
    @BindView(R.id.ll_yi)
    public LinearLayout mLlYi;
    @BindView(R.id.ll_ji)
    public LinearLayout mLlJi;
    @BindView(R.id.tv_huangdao)
    public TextView mTvHuangDao;
    @BindView(R.id.tv_jixiong_1)
    public TextView mTvJiXiong1;
    @BindView(R.id.tv_jixiong_2)
    public TextView mTvJiXiong2;
    @BindView(R.id.tv_jixiong_3)
    public TextView mTvJiXiong3;
    @BindView(R.id.tv_jixiong_4)
    public TextView mTvJiXiong4;
    @BindView(R.id.tv_jixiong_5)
    public TextView mTvJiXiong5;
    @BindView(R.id.tv_jixiong_6)
    public TextView mTvJiXiong6;
    @BindView(R.id.tv_jixiong_7)
    public TextView mTvJiXiong7;
    @BindView(R.id.tv_jixiong_8)
    public TextView mTvJiXiong8;
    @BindView(R.id.tv_jixiong_9)
    public TextView mTvJiXiong9;
    @BindView(R.id.tv_jixiong_10)
    public TextView mTvJiXiong10;
    @BindView(R.id.tv_jixiong_11)
    public TextView mTvJiXiong11;
    @BindView(R.id.tv_jixiong_12)
    public TextView mTvJiXiong12;
    @BindView(R.id.tv_xingxiu)
    public TextView mTvXingXiu;
    @BindView(R.id.tv_wuxing)
    public TextView mTvWuXing;
    @BindView(R.id.tv_chongsha)
    public TextView mTvChongSha;
    @BindView(R.id.tv_taishen)
    public TextView mTvTaiShen;
    @BindView(R.id.tv_pengzu)
    public TextView mTvPengZu;
    @BindView(R.id.tv_yi)
    public TextView mTvYi;
    @BindView(R.id.tv_ji)
    public TextView mTvJi;
    @BindView(R.id.tv_cai)
    public TextView mTvCai;
    @BindView(R.id.tv_fu)
    public TextView mTvFu;
    @BindView(R.id.tv_xi)
    public TextView mTvXi;
    @BindView(R.id.tv_gui)
    public TextView mTvGui;
    @BindView(R.id.tv_xingxiu_six)
    public TextView mTvXingXiuSix;
    @BindView(R.id.tv_wuxing_six)
    public TextView mTvWuXingSix;
    @BindView(R.id.tv_huangdao_six)
    public TextView mTvHuangDaoSix;
    @BindView(R.id.iv_cai)
    public ImageView mIvCai;
    @BindView(R.id.iv_fu)
    public ImageView mIvFu;
    @BindView(R.id.iv_xi)
    public ImageView mIvXi;
    @BindView(R.id.iv_gui)
    public ImageView mIvGui;
    @BindView(R.id.ll_literature_explain)
    public LinearLayout mLlLiteratureExplain;
    @BindView(R.id.almanac_lunar_text)
    public TextView mAlmanacLunarText;
    @BindView(R.id.almanac_extra_text)
    public TextView mAlmanacExtraText;
    @BindView(R.id.tv_jixiong_title)
    public TextView mTvJiXiongTitle;
    @BindView(R.id.iv_jixiong)
    public ImageView mIvJiXiong;
    @BindView(R.id.tv_trans_title)
    public TextView mTvTransTitle;
    @BindView(R.id.tv_taishen_title)
    public TextView mTvTaiShenTitle;
    @BindView(R.id.tv_chongsha_title)
    public TextView mTvChongShaTitle;
    @BindView(R.id.tv_yi_title)
    public TextView mTvYiTitle;
    @BindView(R.id.tv_ji_title)
    public TextView mTvJiTitle;
    @BindView(R.id.tv_huangdao_title)
    public TextView mTvHuangDaoTitle;
    @BindView(R.id.tv_xingxiu_title)
    public TextView mTvXingXiuTitle;
    @BindView(R.id.tv_wuxing_title)
    public TextView mTvWuXingTitle;
    @BindView(R.id.tv_pengzu_title)
    public TextView mTvPengZuTitle;
    @BindView(R.id.almanac_detail_container)
    public LinearLayout mAlmanacDetailContainer;
    @BindView(R.id.huangli_jiri_query)
    public MaskableImageView mAlmanacJiRiQuery;
    @BindView(R.id.iv_trans)
    public ImageView mIvTrans;
    @BindView(R.id.tv_almanac_day)
    public TextView mTvAlmanacDay;

    //黄历类
    private HuangLiDetail mHuangLiDetail;
    //当前点击选择的日期
    private Calendar mCurSelCalendar;
    //时辰吉凶
    public TextView[] mShiChenJiXiongViews = new TextView[12];
    /**
     * This is the context passed to the constructor. The helper methods check it for null before
     * reading resources.
     */
    private Context mContext;
    /**
     * This holds the date last passed to refresh and is what every click handler passes on. It
     * stays null until the first refresh, and the handlers pass it unchanged.
     */
    private Calendar mCalendar;
    /**
     * The name is fixed, so every share writes to the same file in the storage directory. share
     * deletes that file first.
     */
    private final String SHARE_FILE_NAME = "HuangLiDetailView_Share";

    /**
     * All three constructors call init, so a view built in code and one inflated from XML set up
     * the same way.
     */
    public HuangLiDetailView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HuangLiDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HuangLiDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as the root attaches the layout as this view's child.
     * setFillViewport(true) stretches the content to the viewport height when it is shorter.
     * Exceptions from inflating or binding are only printed, and initView runs afterwards in every
     * case.
     */
    private void init(@NonNull Context context) {
        mContext = context;
        setFillViewport(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        try {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_huangli_detail, this);
            try {
                ButterKnife.bind(this, rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    /**
     * This shows today's day of month until the first refresh replaces it. It also fills the
     * 12-slot hour array in order, from tv_jixiong_1 to tv_jixiong_12. onPostExecute indexes that
     * array with the same i it uses for the hour strings, so the order must match the order in
     * which the hours are built.
     */
    private void initView() {
        mShiChenJiXiongViews = new TextView[12];
        setVerticalScrollBarEnabled(false);
        mCurSelCalendar = Calendar.getInstance();
        int curDay = mCurSelCalendar.get(Calendar.DATE);
        mTvAlmanacDay.setText(curDay + "");
        mAlmanacJiRiQuery.setColorMaskEnable(true);
        mAlmanacJiRiQuery.setColorStateList(ColorStateListUtils.create(0, Color.parseColor("#2A000000")));
        mShiChenJiXiongViews[0] = mTvJiXiong1;
        mShiChenJiXiongViews[1] = mTvJiXiong2;
        mShiChenJiXiongViews[2] = mTvJiXiong3;
        mShiChenJiXiongViews[3] = mTvJiXiong4;
        mShiChenJiXiongViews[4] = mTvJiXiong5;
        mShiChenJiXiongViews[5] = mTvJiXiong6;
        mShiChenJiXiongViews[6] = mTvJiXiong7;
        mShiChenJiXiongViews[7] = mTvJiXiong8;
        mShiChenJiXiongViews[8] = mTvJiXiong9;
        mShiChenJiXiongViews[9] = mTvJiXiong10;
        mShiChenJiXiongViews[10] = mTvJiXiong11;
        mShiChenJiXiongViews[11] = mTvJiXiong12;
    }

    /**
     * Each bound row sends an analytics event and then starts an activity for mCalendar. Most rows
     * pass their own number to HuangliTransActivity, but ll_yi and ll_literature_explain both pass
     * 0. ll_ji also passes 0, plus the extra string "huangli_trans_ji" through startWithExtra.
     */
    @OnClick({R.id.huangli_jiri_query, R.id.ll_literature_explain, R.id.ll_chongsha, R.id.ll_huangdao, R.id.ll_taishen, R.id.ll_ji
            , R.id.ll_yi, R.id.ll_wuxing, R.id.ll_pengzu, R.id.ll_xingxiu, R.id.ll_shichen_jixiong})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huangli_jiri_query:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_AUSPICIOUDAYONALMANAIC.getValue());
                LuckyDayInquiryActivity.start(mContext);
                break;
            case R.id.ll_shichen_jixiong:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangLiTimeDetailActivity.start(getContext(), mCalendar);
                break;
            case R.id.ll_xingxiu:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 6);
                break;
            case R.id.ll_wuxing:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 3);
                break;
            case R.id.ll_chongsha:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 2);
                break;
            case R.id.ll_taishen:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 4);
                break;
            case R.id.ll_pengzu:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 5);
                break;
            case R.id.ll_huangdao:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 1);
                break;
            case R.id.ll_ji:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.startWithExtra(mContext, mCalendar, 0, "huangli_trans_ji");
                break;
            case R.id.ll_yi:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_FIELDSCLICKONALMANAIC.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 0);
                break;
            case R.id.ll_literature_explain:
                AnalyticsTracker.track(AnalyticsEvent.ANALYZE_EVENT_VIEWALMANAICEXPLAINICON.getValue());
                HuangliTransActivity.start(mContext, mCalendar, 0);
                break;
        }
    }

    /**
     * This is the public entry point and always refreshes with extra set to true.
     */
    public void setCalendar(Calendar calendar) {
        refresh(calendar, true);
    }

    //更新界面
    public void refresh(Calendar calendar, boolean extra) {
        // A null calendar leaves the view as it was, along with any earlier detail and colours.
        if (calendar == null)
            return;
        // fling(0) stops any fling still in progress, and the smoothScrollTo that follows brings
        // the content back to the top for the new date.
        fling(0);
        //滚动终止，继续滚动0，界面回到最开始的位置
        smoothScrollTo(0, 0);
        //复制一份
        mCalendar = CalendarUtils.copy(calendar);
        //异步更新界面
        new HuangLiTask(mCalendar).execute();
        // AsyncTask.execute runs onPreExecute synchronously on this thread, so the header texts
        // are already set when the weekend colours are applied here. The background part may still
        // be running.
        setValueByWeekend(mCalendar);
    }

    //设置周末主题数据
    private void setValueByWeekend(Calendar calendar) {
        // The test is on the copied calendar's DAY_OF_WEEK. Saturday and Sunday get the green
        // colours and icons. Every other day gets colorPrimary and the red icons. Both branches
        // set the same views, so moving between a weekday and a weekend restyles the whole set.
        if (calendar == null || mContext == null) {
            return;
        }
        //设置周末数据
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // For example, a Calendar set to a Saturday returns Calendar.SATURDAY here, so the
        // yi_title_color and *_green branch runs.
        if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
            mAlmanacJiRiQuery.setImageResource(R.mipmap.icon_luckyday_inquiry_green);
            setTextColor(mTvAlmanacDay, R.color.yi_title_color);
            setTextColor(mAlmanacLunarText, R.color.yi_title_color);
            setTextColor(mAlmanacExtraText, R.color.yi_title_color);
            setTextColor(mTvTaiShenTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvTaiShenTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvChongShaTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvChongShaTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvYiTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvYiTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvJiTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvJiTitle, R.mipmap.icon_right_arrow_green);
            mIvXi.setBackgroundResource(R.mipmap.icon_almanac_xi_green);
            mIvCai.setBackgroundResource(R.mipmap.icon_almanac_cai_green);
            mIvGui.setBackgroundResource(R.mipmap.icon_almanac_gui_green);
            mIvFu.setBackgroundResource(R.mipmap.icon_almanac_fu_green);
            setTextColor(mTvHuangDaoTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvHuangDaoTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvXingXiuTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvXingXiuTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvWuXingTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvWuXingTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvPengZuTitle, R.color.yi_title_color);
            setTextViewDrawable(mTvPengZuTitle, R.mipmap.icon_right_arrow_green);
            setTextColor(mTvJiXiongTitle, R.color.yi_title_color);
            mIvJiXiong.setBackgroundResource(R.mipmap.icon_right_arrow_green);
            setTextColor(mTvTransTitle, R.color.yi_title_color);
            mIvTrans.setBackgroundResource(R.mipmap.icon_trans_green);
            setTextViewDrawable(mTvTransTitle, R.mipmap.icon_right_arrow_green);
        } else {
            mAlmanacJiRiQuery.setImageResource(R.mipmap.icon_luckyday_inquiry);
            setTextColor(mTvAlmanacDay, R.color.colorPrimary);
            setTextColor(mAlmanacLunarText, R.color.colorPrimary);
            setTextColor(mAlmanacExtraText, R.color.colorPrimary);
            setTextColor(mTvTaiShenTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvTaiShenTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvChongShaTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvChongShaTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvYiTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvYiTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvJiTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvJiTitle, R.mipmap.icon_right_arrow_red);
            mIvXi.setBackgroundResource(R.mipmap.icon_almanac_xi_red);
            mIvCai.setBackgroundResource(R.mipmap.icon_almanac_cai_red);
            mIvGui.setBackgroundResource(R.mipmap.icon_almanac_gui_red);
            mIvFu.setBackgroundResource(R.mipmap.icon_almanac_fu_red);
            setTextColor(mTvHuangDaoTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvHuangDaoTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvXingXiuTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvXingXiuTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvWuXingTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvWuXingTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvPengZuTitle, R.color.colorPrimary);
            setTextViewDrawable(mTvPengZuTitle, R.mipmap.icon_right_arrow_red);
            setTextColor(mTvJiXiongTitle, R.color.colorPrimary);
            mIvJiXiong.setBackgroundResource(R.mipmap.icon_right_arrow_red);
            setTextColor(mTvTransTitle, R.color.colorPrimary);
            mIvTrans.setBackgroundResource(R.mipmap.icon_trans_red);
            setTextViewDrawable(mTvTransTitle, R.mipmap.icon_right_arrow_red);
        }
    }

    /**
     * 设置 TextView drawableRight
     *
     * @param tv     TextView
     * @param resid2 res2 资源id
     */
    public void setTextViewDrawable(TextView tv, @DrawableRes int resid2) {
        // setCompoundDrawables draws the drawable at the bounds it already has, so the bounds are
        // set to its minimum size first. The left, top and bottom slots are cleared to null.
        if (tv == null || mContext == null) {
            return;
        }
        //最右边的图标
        Drawable drawable = mContext.getResources().getDrawable(resid2);
        // The bounds are set to the drawable's minimum width and height. Without this step the
        // drawable keeps whatever bounds it came with.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 设置 TextView 颜色
     *
     * @param tv TextView
     * @param id res 资源id
     */
    public void setTextColor(TextView tv, @ColorRes int id) {
        // The colour resource is resolved through mContext. A null view or context makes the call
        // do nothing.
        if (tv == null || mContext == null) {
            return;
        }
        tv.setTextColor(mContext.getResources().getColor(id));
    }

    //文本超过6个字时显示在长文本控件中，否则显示在短文本控件中
    private void setViewText(TextView shortTv, TextView longTv, String text) {
        // The limit is on character count, so a 7-character string goes to the long view and a
        // 6-character one goes to the short view. Exactly one of the two stays visible. Null text
        // leaves both views as they were, with their old visibility and text.
        if (shortTv == null || longTv == null || text == null) {
            return;
        }
        if (text.length() > 6) {
            shortTv.setVisibility(View.GONE);
            longTv.setVisibility(View.VISIBLE);
            longTv.setText(text);
        } else {
            longTv.setVisibility(View.GONE);
            shortTv.setVisibility(View.VISIBLE);
            shortTv.setText(text);
        }
    }

    /**
     * The lunar fields are written in onPreExecute on the calling thread and read later in
     * doInBackground. This works because AsyncTask runs the two phases in that order. The varargs
     * passed to execute are not used; the task works only on its own copy of the calendar.
     */
    private class HuangLiTask extends AsyncTask<Calendar, Void, HuangLiDetail> {

        /**
         * solar, lunar and week are built on the calling thread in onPreExecute. They are only
         * copied onto the detail in onPostExecute, because the detail object does not exist until
         * doInBackground returns.
         */
        private String solar;
        private String lunar;
        private String week;
        private int[] lunarDate;
        private int cyclicalYear;
        private int cyclicalMonth;
        private int cyclicalDay;
        private Calendar calendar;

        /**
         * The calendar is copied again, so a later refresh that replaces mCalendar does not change
         * the date of a task that is already running.
         */
        HuangLiTask(Calendar calendar) {
            this.calendar = CalendarUtils.copy(calendar);
        }

        /**
         * If any needed view or the calendar is missing, the task cancels itself. In that case
         * doInBackground returns null and AsyncTask skips onPostExecute. Otherwise this method
         * sets the day number, the lunar line and the cycle line straight away. The lunar string
         * it builds joins the formatted lunar date and weekday with the year, month and day cycle
         * names.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (calendar == null || mAlmanacLunarText == null || mAlmanacExtraText == null) {
                cancel(true);
                return;
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            mTvAlmanacDay.setText(day + "");
            lunarDate = LunarCalendar.solarToLunar(year, month, day);
            cyclicalYear = LunarCalendar.getCyclicalYear(year, month, day);
            cyclicalMonth = LunarCalendar.getCyclicalMonth(year, month, day);
            cyclicalDay = LunarCalendar.getCyclicalDay(year, month, day);

            String yearName = LunarCalendar.cyclicalToGanZhi(cyclicalYear);
            String animalName = LunarCalendar.getAnimalName(lunarDate[0]);
            String monthName = LunarCalendar.cyclicalToGanZhi(cyclicalMonth);
            String dayName = LunarCalendar.cyclicalToGanZhi(cyclicalDay);
            week = CalendarUtils.getWeekName(calendar);
            String lunarStr = mContext.getString(R.string.huangli_format_lunar_date, LunarCalendar.formatLunarDate(lunarDate), week);
            mAlmanacLunarText.setText(lunarStr);
            SimpleDateFormat solarFormat = new SimpleDateFormat("yyyy年MM月dd日");
            //历法类型：公历
            solar = "阳历" + solarFormat.format(calendar.getTime());
            //历法类型：农历
            lunar = lunarStr + "," + yearName + animalName + "年，" + monthName + "月，" + dayName + "日";
            String suiciStr = mContext.getString(R.string.huangli_format_suici, yearName, animalName, monthName, dayName);
            mAlmanacExtraText.setText(suiciStr);
        }

        /**
         * The detail is built from the three cycle numbers and lunarDate computed in onPreExecute.
         * The yi and ji texts default to "无" when the lookup returns fewer than two entries, or
         * when an entry is empty.
         */
        @Override
        protected HuangLiDetail doInBackground(Calendar... calendars) {
            if (isCancelled())
                return null;
            HuangLiDetail liDetail = new HuangLiDetail();
            //获取宜忌数据
            String yi = "无";
            String ji = "无";
            // Java's % keeps the sign of the left operand, so c2 and yyks fall in 0..11 only when
            // the differences are not negative. For example, cyclicalMonth 5 and cyclicalDay 20
            // give c2 = 3, yyks = 17 % 12 = 5 and dayCyc = 20.
            int c2 = (cyclicalMonth - 2) % 12;
            int yyks = (cyclicalDay - c2) % 12;
            int dayCyc = cyclicalDay % 60;
            String[] yiJi = AlmanacData.getYiJi(mContext, yyks, dayCyc);
            if (yiJi != null && yiJi.length >= 2) {
                // Each whitespace character or period becomes two spaces. For example, "a.b c"
                // becomes "a  b  c".
                yi = TextUtils.isEmpty(yiJi[0]) ? "无" : "" + yiJi[0].replaceAll("(?:\\s|\\.)", "  ");
                ji = TextUtils.isEmpty(yiJi[1]) ? "无" : "" + yiJi[1].replaceAll("(?:\\s|\\.)", "  ");
            }
            liDetail.setAppropriate(yi);
            liDetail.setTaboo(ji);

            //当前时辰位置
            int curPosition = CalendarUtils.isSameDay(calendar, Calendar.getInstance()) ? (Calendar.getInstance()
                    .get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12 : -1;
            // For the current day, each position covers two hours starting at an odd hour. Hours
            // 23 and 0 give (24/2)%12 = 0 and (1/2)%12 = 0, hour 13 gives 14/2 = 7, and hour 2
            // gives 3/2 = 1. For any other day the value is -1, which matches no index, so no hour
            // is highlighted.
            liDetail.setCurrentHourPosition(curPosition);
            //获取时辰的吉凶
            String[] hourJiXiongString = new String[12];
            // Inside the loop, charAt(i) runs for i up to 11. The returned string must therefore
            // have at least 12 characters, or the loop throws.
            String dayJiXiong = AlmanacData2.getDayJiXiong(cyclicalDay);
            // Hour values 0, 2, …, 22 are passed in. Each result is the yiji text, tianGan and the
            // day's character for that slot, one per line, in three lines.
            for (int i = 0; i < 12; i++) {
                // Slot i is placed at even hour i*2. onPostExecute writes slot i into the i-th
                // view, so slot 0 corresponds to the hours the current-position formula maps to 0.
                int hour = LunarCalendar.getHourCyclical(cyclicalDay, (i * 2));
                String yiji = LunarCalendar.getHourYiJi(hour);
                String tianGan = LunarCalendar.getHourTianGan(hour);
                char xiongji = dayJiXiong.charAt(i);
                String text = yiji + "\n" + tianGan + "\n" + xiongji;
                hourJiXiongString[i] = text;
            }
            liDetail.setHourJiXiongString(hourJiXiongString);
            //获得财神位置等
            liDetail.setCaiShen(AlmanacData2.getCaiShen(cyclicalDay));
            // All four deity values are looked up by the day's cycle number alone.
            liDetail.setFuShen(AlmanacData2.getFuShen(cyclicalDay));
            liDetail.setXiShen(AlmanacData2.getXiShen(cyclicalDay));
            liDetail.setShengDoor(AlmanacData2.getShengDoor(cyclicalDay));
            //获得黄道黑道
            liDetail.setHuangDao(AlmanacData2.getHuangDao(cyclicalMonth, cyclicalDay));
            //获得冲煞
            liDetail.setChongSha(AlmanacData2.getChong(cyclicalDay) + "\n"
                    + AlmanacData2.getSha(cyclicalDay));
            //获得五行
            liDetail.setWuXing(AlmanacData2.getWuXing(lunarDate[1], cyclicalDay));
            //获得胎神
            liDetail.setTaiShen(AlmanacData2.getTaiShen(cyclicalDay));
            // The chong and sha lines above are joined with a newline. That newline stays in the
            // stored detail; only the text shown in onPostExecute replaces it with a space.
            liDetail.setPengZhu(AlmanacData2.getPengZu(cyclicalDay));
            //获取星宿
            liDetail.setXingXiu(AlmanacData2.getXingXiu(calendar).replace("-", "\n"));
            return liDetail;
        }

        /**
         * This runs on the main thread after doInBackground, replacing mHuangLiDetail with the new
         * result. When several refreshes are in flight, the view shows the detail whose task
         * delivers its result last.
         */
        @Override
        protected void onPostExecute(HuangLiDetail liDetail) {
            if (liDetail == null)
                return;
            // The stored detail is the object share passes to HuangLiShareTextBuilder. It receives
            // the solar, lunar and week strings built in onPreExecute.
            mHuangLiDetail = liDetail;
            mHuangLiDetail.setSolar(solar);
            mHuangLiDetail.setLunar(lunar);
            mHuangLiDetail.setWeek(week);
            //设置宜忌
            mTvYi.setText(liDetail.getAppropriate());
            mTvJi.setText(liDetail.getTaboo());
            //设置喜财神福神贵
            mTvCai.setText(liDetail.getCaiShen());
            mTvFu.setText(liDetail.getFuShen());
            mTvXi.setText(liDetail.getXiShen());
            mTvGui.setText(liDetail.getShengDoor());
            // The huangdao, xingxiu and wuxing values go to their plain view when they have at
            // most 6 characters, and to the matching *_six view otherwise. The xingxiu value
            // already has its "-" replaced by a newline, and those newlines count toward the
            // length.
            setViewText(mTvHuangDao, mTvHuangDaoSix, liDetail.getHuangDao());
            setViewText(mTvXingXiu, mTvXingXiuSix, liDetail.getXingXiu());
            setViewText(mTvWuXing, mTvWuXingSix, liDetail.getWuXing());
            // Empty or null chongsha and taishen values are shown as an empty string. Non-empty
            // ones have their newlines replaced by single spaces so each fits on one line.
            String chongsha = !TextUtils.isEmpty(liDetail.getChongSha()) ? liDetail.getChongSha().replace("\n", " ")
                    : "";
            mTvChongSha.setText(chongsha);
            String taisheng = !TextUtils.isEmpty(liDetail.getTaiShen()) ? liDetail.getTaiShen().replace("\n", " ") : "";
            mTvTaiShen.setText(taisheng);
            mTvPengZu.setText(liDetail.getPengZhu());
            //设置12时吉凶
            String[] hourJiXiongString = liDetail.getHourJiXiongString();
            // A missing or empty hour array leaves the 12 hour views showing the previous date's
            // text.
            if (hourJiXiongString == null || hourJiXiongString.length <= 0) {
                return;
            }
            // This position is -1 for any day other than today, so every view then gets
            // normalColor.
            int currentHourPosition = liDetail.getCurrentHourPosition();

            int highColor = getResources().getColor(R.color.huangli_main_color);
            int normalColor = Color.parseColor("#333333");
            // The loop assumes both the hour array and mShiChenJiXiongViews have 12 entries.
            // doInBackground and initView each fill exactly 12.
            for (int i = 0; i < 12; i++) {
                mShiChenJiXiongViews[i].setText(hourJiXiongString[i]);
                mShiChenJiXiongViews[i].setTextColor(i == currentHourPosition ? highColor : normalColor);
            }
        }
    }

    /**
     * Only the lucky-day query button is toggled. share calls this around the bitmap capture so
     * the button is not drawn in the image.
     */
    private void setShareRelatedViewVisibity(int vis) {
        mAlmanacJiRiQuery.setVisibility(vis);
    }

    /**
     * 分享View
     *
     * @param bitmap     首页Bitmap
     * @param showBrand 是否需要显示品牌
     */
    public void share(final Bitmap bitmap, final boolean showBrand) {
        // The calls must happen in this order: delete the old file, hide the button, render
        // mAlmanacDetailContainer on a #fff8e1 background, show the button again, then merge with
        // the supplied bitmap. Saving happens through MainActivity.runInBackground. The result is
        // posted back to this view's handler with postDelayed(…, 0), so the toast or the share
        // screen is handled there. Any exception thrown before the background step, including a
        // failed Activity cast, is caught and printed.
        try {
            if (mHuangLiDetail == null) {
                return;
            }
            final Activity activity = (Activity) getContext();
            // Sharing proceeds only when the view sits inside MainActivity, because the background
            // step uses its runInBackground.
            if (!(activity instanceof MainActivity)) {
                return;
            }
            final File file = new File(StorageDirUtils.getStorageDir(), SHARE_FILE_NAME);
            // The old share image is removed before the new bitmap is written to the same path.
            if (file.exists()) {
                file.delete();
            }
            //隐藏一下按钮
            setShareRelatedViewVisibity(INVISIBLE);
            //将详情容器转成Bitmap
            final Bitmap scrollViewBitmap = BitmapUtils.viewToBitmap(mAlmanacDetailContainer, Color.parseColor("#fff8e1"));
            //恢复显示按钮
            setShareRelatedViewVisibity(VISIBLE);
            //合并Bitmap
            final Bitmap shareBitmap = BitmapUtils.mergeBitmaps(bitmap, scrollViewBitmap, true);
            // The share text is built on the calling thread from the detail as it is now. A
            // refresh that finishes after this point does not change the text being shared.
            final String shareContent = HuangLiShareTextBuilder.build(mHuangLiDetail);
            ((MainActivity) activity).runInBackground(new Runnable() {
                @Override
                public void run() {
                    // This runs on the thread MainActivity.runInBackground chooses. Only the saved
                    // result is carried into the posted runnable.
                    final boolean success = BitmapUtils.saveBitmap(shareBitmap, file);
                    // A delay of 0 still goes through the view's message queue. The toast and the
                    // start of ShareActivity therefore run after the save, not on the thread that
                    // did the save.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When the save fails or the context is gone, the user sees a toast
                            // and ShareActivity is not started. On success, the share screen gets
                            // the text, the "huang" tag, showBrand and the absolute path of the
                            // saved file.
                            if (!success || getContext() == null) {
                                Toast.makeText(activity, "分享初始化失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ShareActivity.start(getContext(), shareContent, "huang", showBrand,
                                    true, file.getAbsolutePath());
                        }
                    }, 0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
