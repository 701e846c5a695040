/*
 * Fills a header layout with a date's lunar text, a week-of-year line, a stem-branch summary and
 * the day's favourable and unfavourable activities. Construction inflates view_huangli into this
 * LinearLayout and caches its children. refresh(Calendar) splits a calendar into year, month, day,
 * a formatted date and a lunar array, then hands them to the five-argument refresh, which sets all
 * the text. A tap on the lucky-day label records an analytics event and opens
 * LuckyDayInquiryActivity.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.a.AlmanacData;
import com.zalritra.appfleet.h.LunarCalendar;
import com.zalritra.appfleet.l.AnalyticsEvent;
import com.zalritra.appfleet.l.AnalyticsTracker;
import com.zalritra.appfleet.m.CalendarUtils;
import com.zalritra.appfleet.n.MultiClickListener;
import com.zalritra.appfleet.ui.activity.LuckyDayInquiryActivity;

import java.util.Calendar;

/**
 * 日历顶部
 */
public class HuangLiView extends LinearLayout {

	/*--------------------------------控件---------------------------------------*/
	private TextView	mHuangLiLunarView;		// 今天农历月日
	private TextView	mHuangLiWeekView;		// 当前第几周
	private TextView	mHuangLiExtraView;		// 农历年干支 生肖 月干支 日干支 时干支
	private TextView	mHuangLiYiView;			// 黄历宜
	private TextView	mHuangLiJiView;			// 黄历忌
	private View mDivideView;
	private LinearLayout mllWish;
	private TextView mWishDescTv;
	private TextView mGoWishTv;
	private TextView mHuangLiSelectLuckDay;
	/*--------------------------------控件---------------------------------------*/

	/*--------------------------------标志位---------------------------------------*/
	private Typeface	mSongTiTypeFace;		// 字体
	private String mSourceFrom;
	/*--------------------------------标志位---------------------------------------*/
	public void setSourceFrom(String mSourceFrom) {
		this.mSourceFrom = mSourceFrom;
	}

	/**
	 * All three constructors end in init, so inflation and lookups happen however the view is
	 * created.
	 */
	public HuangLiView(Context context) {
		super(context);
		init(context);
	}

	public HuangLiView(final Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HuangLiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(final Context context) {
		// Inflates with this view as the attached root, so the findViewById calls below search
		// this view's own children.
		LayoutInflater.from(context).inflate(R.layout.view_huangli, this);
		mHuangLiLunarView = (TextView) findViewById(R.id.huangli_lunar_date_view);
		mHuangLiWeekView = (TextView) findViewById(R.id.huangli_lunar_week_view);
		mHuangLiExtraView = (TextView) findViewById(R.id.huangli_lunar_extra_view);
		mHuangLiYiView = (TextView) findViewById(R.id.huangli_yi);
		mHuangLiJiView = (TextView) findViewById(R.id.huangli_ji);
		mDivideView = findViewById(R.id.divide_wish);
		mllWish = (LinearLayout) findViewById(R.id.ll_wish);
		mWishDescTv = (TextView) findViewById(R.id.tv_wish_desc);
		mGoWishTv = (TextView) findViewById(R.id.tv_go_wish);
		mHuangLiSelectLuckDay = (TextView) findViewById(R.id.huangli_select_luck_day);

		// If the font asset cannot be loaded, createFromAsset throws and the lunar date keeps the
		// default typeface. Only that one view gets the font.
		try {
			mSongTiTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/siyuan.otf");
			mHuangLiLunarView.setTypeface(mSongTiTypeFace);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The context captured from the constructor is the one used to start the activity, after
		// the event has been tracked.
		mHuangLiSelectLuckDay.setOnClickListener(new MultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				AnalyticsTracker.trackEvent(AnalyticsEvent.ANALYZE_EVENT_AUSPICIOUDAYONCALENDAR.getEventName());
				LuckyDayInquiryActivity.start(context);
			}
		});
	}

	/**
	 * month is passed straight to Calendar.set, so it must be Calendar's zero-based month. A null
	 * lunarArr is computed here from the solar date. Element 0 of lunarArr is what selects the
	 * zodiac name below.
	 */
	public void refresh(int year, int month, int day, String currentYmd, int lunarArr[]) {
		if (lunarArr == null) {
			lunarArr = LunarCalendar.solarToLunar(year, month, day);
		}
		String strLunar = LunarCalendar.formatLunarDate(lunarArr);
		mHuangLiLunarView.setText(strLunar);

		// The calendar starts at the current instant, so hourOfDay is the current hour. set(year,
		// month, day) then changes only the date fields. The week number honours the first day of
		// the week that CalendarUtils supplies.
		Calendar weekCalendar = Calendar.getInstance();
		weekCalendar.setFirstDayOfWeek(CalendarUtils.getFirstDayOfWeek());
		int hourOfDay = weekCalendar.get(Calendar.HOUR_OF_DAY);
		weekCalendar.set(year, month, day);
		int weekOfYear = weekCalendar.get(Calendar.WEEK_OF_YEAR);
		String strWeek;
		// Without resources the week line is set to empty rather than left alone, which clears any
		// earlier text.
		if (getResources() != null) {
			strWeek = getResources().getString(R.string.huangli_format_lunar_extra_0, weekOfYear, currentYmd);
		} else {
			strWeek = "";
		}
		mHuangLiWeekView.setText(strWeek);

		int yInx = LunarCalendar.getYearGanZhiIndex(year, month, day);
		int mInx = LunarCalendar.getMonthIndex(year, month, day);
		int dInx = LunarCalendar.getDayIndex(year, month, day);
		// The hour index is always taken from the current hour, whatever date is shown, but it is
		// printed only when that date is today.
		int tInx = LunarCalendar.getHourIndex(dInx, hourOfDay);
		String strYGan = LunarCalendar.ganZhiName(yInx);
		String strYZhi = LunarCalendar.zodiacName(lunarArr[0]);
		String strMGan = LunarCalendar.ganZhiName(mInx);
		String strDGan = LunarCalendar.ganZhiName(dInx);
		String strTGan = LunarCalendar.ganZhiName(tInx);
		String strExtra = "";
		if (getResources() != null) {
			// Compares the shown date with now. For today, the five-value format adds the hour
			// stem-branch; for any other day, the four-value format leaves it out.
			if (CalendarUtils.isSameDay(weekCalendar, Calendar.getInstance())) {
				strExtra = getResources().getString(R.string.huangli_format_lunar_extra_1,
						strYGan, strYZhi, strMGan, strDGan, strTGan);
			} else {
				strExtra = getResources().getString(R.string.huangli_format_lunar_extra_2,
						strYGan, strYZhi, strMGan, strDGan);
			}
		}

		mHuangLiExtraView.setText(strExtra);

		// 查询宜忌表
		int index = ((dInx - ((mInx - 2) % 12))) % 12; // 定位至建除列
		int dgzIndex = dInx % 60; // 定位至干支行

		String[] arrYiJi = AlmanacData.getYiJi(getContext(), index, dgzIndex);
		String strYi = "";
		String strJi = "";
		// A null or short result shows 无 on both lines. An empty entry shows 无 for that side only.
		// Dots inside an entry become two spaces, so the listed items display apart.
		if (arrYiJi != null && arrYiJi.length >= 2) {
			strYi = TextUtils.isEmpty(arrYiJi[0]) ? "无" : arrYiJi[0].replace(".", "  ");
			strJi = TextUtils.isEmpty(arrYiJi[1]) ? "无" : arrYiJi[1].replace(".", "  ");
		} else {
			strYi = "无";
			strJi = "无";
		}

		mHuangLiYiView.setText(strYi);
		mHuangLiJiView.setText(strJi);

	}

	public void refresh(Calendar cal) {
		if (cal == null) {
			return;
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int[] lunar = LunarCalendar.solarToLunar(year, month, day);
		String strDay = CalendarUtils.formatDate(cal);
		refresh(year, month, day, strDay, lunar);
	}

	/**
	 * Shows or hides the divider and the wish row together, so neither is ever visible without the
	 * other.
	 */
	private void changeWishLayoutState(boolean state) {

		if(state) {
			mDivideView.setVisibility(View.VISIBLE);
			mllWish.setVisibility(View.VISIBLE);
		}else {
			mDivideView.setVisibility(GONE);
			mllWish.setVisibility(GONE);
		}

	}

}
