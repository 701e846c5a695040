/*
 * Shows one day's almanac panel: the lunar date, a ganzhi line with weekday and week number, yi
 * and ji words, and a festival row. setDate splits a Calendar into year, zero-based month and day,
 * computes the lunar date and passes them to updateDate, which fills the text views at once. It
 * then starts updateFestivals, whose async result decides whether the festival row shows and what
 * it says. buildFestivalText also sets festivalKey, which the festival row's click handler reads
 * when tapped.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.activity.LuckyDayInquiryActivity;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.database.entity.FestivalEntity;
import com.rj.huangli.festival.FestivalManager;
import com.rj.huangli.festival.FestivalsInDayActivity;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.BaseObserver;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.util.analytics.EventTracker;

import java.util.Calendar;
import java.util.List;

public class HuangLiView extends LinearLayout {

    public HuangLiView(Context context) {
        super(context);
        initViews(context);
    }

    public HuangLiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HuangLiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private TextView lunarDateView;
    private TextView lunarExtraView;
    private TextView yiView;
    private TextView jiView;
    private LinearLayout festivalLayout;
    private TextView festivalText;
    private TextView festivalDaysLeftText;
    /**
     * Set by buildFestivalText only in some cases; otherwise it keeps the value from an earlier
     * update. It is read when the festival row is tapped.
     */
    private String festivalKey;

    private void initViews(Context context) {
        // Inflates into this layout itself, so the views are found on this.
        LayoutInflater.from(context).inflate(R.layout.view_huangli, this);
        lunarDateView = findViewById(R.id.huangli_lunar_date_view);
        lunarExtraView = findViewById(R.id.huangli_lunar_extra_view);
        yiView = findViewById(R.id.tv_yi);
        jiView = findViewById(R.id.tv_ji);
        festivalLayout = findViewById(R.id.festival_layout);
        festivalText = findViewById(R.id.festival_tv);
        festivalDaysLeftText = findViewById(R.id.festival_days_left_tv);

        // A failure to load the font is ignored, and the view keeps its default typeface.
        try {
            Typeface fonts = Typeface.createFromAsset(context.getAssets(), "");
            lunarDateView.setTypeface(fonts);
        } catch (Exception e) {
        }
        // Opens LuckyDayInquiryActivity with the context given at construction, behind
        // ThrottledClickListener.
        findViewById(R.id.huangli_select_luck_day).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("");
                LuckyDayInquiryActivity.start(context);
            }
        }));
    }

    /**
     * month is passed straight to Calendar.set below, so it is zero-based, as Calendar.MONTH is in
     * setDate. A null lunarDateArray is computed from the solar date, and its element 0 is what
     * getZodiac receives.
     */
    public void updateDate(int year, int month, int dayOfMonth, String weekday, int[] lunarDateArray) {
        if (lunarDateArray == null) {
            lunarDateArray = LunarFormatter.getLunarDate(year, month, dayOfMonth);
        }
        String lunarDate = LunarFormatter.formatLunarDate(lunarDateArray);

        lunarDateView.setText(lunarDate);

        // The hour comes from the current time and feeds the hour ganzhi index.
        Calendar now = Calendar.getInstance();
        int firstDayOfWeek = CalendarUtil.getFirstDayOfWeek(getContext());
        now.setFirstDayOfWeek(firstDayOfWeek);
        int hour = now.get(Calendar.HOUR_OF_DAY);

        // the same calendar, so the week number follows the configured first day of week
        Calendar nowDate = now;
        // set replaces only the date fields, so nowDate keeps the current time of day, and
        // isSameDay below tells whether the shown date is today.
        nowDate.set(year, month, dayOfMonth);
        int weekIndex = nowDate.get(Calendar.WEEK_OF_YEAR);

        int yearIndex = LunarFormatter.getYearIndex(year, month, dayOfMonth);
        int monthIndex = LunarFormatter.getMonthIndex(year, month, dayOfMonth);
        int dayIndex = LunarFormatter.getDayIndex(year, month, dayOfMonth);
        int hourIndex = LunarFormatter.getHourIndex(dayIndex, hour);

        String yearGZ = LunarFormatter.formatGanzhi(yearIndex);
        String yearZodiac = LunarFormatter.getZodiac(lunarDateArray[0]);
        String monthGZ = LunarFormatter.formatGanzhi(monthIndex);
        String dayGZ = LunarFormatter.formatGanzhi(dayIndex);
        String hourGZ = LunarFormatter.formatGanzhi(hourIndex);

        final String lunarExtra;
        if (getResources() == null) {
            lunarExtra = "";
        } else {
            // Today gets the format that includes the hour ganzhi; any other date uses the format
            // without it.
            if (CalendarUtil.isSameDay(nowDate, Calendar.getInstance())) {
                lunarExtra = getResources().getString(R.string.huangli_format_lunar_extra_1, yearGZ, yearZodiac, monthGZ, dayGZ, hourGZ, weekday, weekIndex);
            } else {
                lunarExtra = getResources().getString(R.string.huangli_format_lunar_extra_2, yearGZ, yearZodiac, monthGZ, dayGZ, weekday, weekIndex);
            }
        }

        lunarExtraView.setText(lunarExtra);

        // the yi/ji record is looked up by a 12-cycle index derived from day and month, plus the 60-cycle day
        int yiji55Index;
        // Second lookup key: the day index taken modulo 60.
        int ancientDay = dayIndex % 60;
        // Example: dayIndex 10 and monthIndex 5 give (5-2)%12 = 3 and 10-3 = 7, so 7. The +12 and
        // second %12 keep the result in 0..11 when the difference is negative: dayIndex 1 and
        // monthIndex 7 give 1-5 = -4, -4%12 = -4, -4+12 = 8, so 8.
        int sexagenaryDay = ((dayIndex - (monthIndex - 2) % 12) % 12 + 12) % 12;
        yiji55Index = sexagenaryDay;
        String[] dayRecord = AlmanacDataLoader.queryDayRecord(getContext(), yiji55Index, ancientDay);

        // A missing or short record blanks both views and returns, so no words from a previous
        // date remain.
        if (dayRecord == null || dayRecord.length < 2) {
            yiView.setText("");
            jiView.setText("");
            return;
        }

        // Element 0 feeds the yi view and element 1 the ji view, each passed through takeWords
        // with a count of 2.
        yiView.setText(AlmanacDataLoader.takeWords(dayRecord[0], 2));
        jiView.setText(AlmanacDataLoader.takeWords(dayRecord[1], 2));
    }

    /**
     * A null calendar is ignored and the panel stays as it was.
     */
    public void setDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int[] lunarDateArray = LunarFormatter.getLunarDate(year, month, day);

        String weekday = CalendarUtil.getWeekdayName(calendar, 1);

        updateDate(year, month, day, weekday, lunarDateArray);

        // The festival row is filled asynchronously, so it may change after the other views are
        // already updated.
        updateFestivals(calendar);
    }

    /**
     * A null calendar hides the row. Otherwise the callback, which captures calendar, shows the
     * row only when there is at least one festival or a lunar special-day text.
     */
    private void updateFestivals(Calendar calendar) {
        if (calendar == null) {
            festivalLayout.setVisibility(GONE);
            return;
        }

        FestivalManager.queryFestivalsOfDayAsync(calendar, new BaseObserver() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast unchecked to a list of FestivalEntity.
                showFestivals((List<FestivalEntity>)result);
            }

            public void showFestivals(List<FestivalEntity> festivals) {

                String lunar = LunarCalendar.getSpecialDayText(calendar);

                if ((festivals == null || festivals.size() <= 0) && TextUtils.isEmpty(lunar)) {
                    if (festivalLayout != null) {
                        festivalLayout.setVisibility(GONE);
                    }
                    return;
                }

                if (festivalLayout != null) {
                    festivalLayout.setVisibility(VISIBLE);
                }

                if (festivalText != null) {
                    // buildFestivalText updates festivalKey here, before the click listener below
                    // is attached.
                    String content = buildFestivalText(festivals, lunar);
                    festivalText.setText(content);
                }

                if (festivalDaysLeftText != null) {
                    // The days from now to the shown date pick the label: negative, zero and one
                    // each get a fixed label, 2 to 364 show the count (30 days shows 30), and 365
                    // or more leave it empty.
                    long todayMills = Calendar.getInstance().getTimeInMillis();
                    long targetMills = calendar.getTimeInMillis();
                    long daysLeft = CalendarUtil.daysBetween(todayMills, targetMills);
                    String daysLeftText = "";
                    if (daysLeft < 0) {
                        daysLeftText = "";
                    } else if (daysLeft == 0) {
                        daysLeftText = "";
                    } else if (daysLeft == 1) {
                        daysLeftText = "";
                    } else if (daysLeft < 365) {
                        daysLeftText = Math.abs(daysLeft) + "";
                    }
                    festivalDaysLeftText.setText(daysLeftText);
                }

                if (festivalLayout != null) {
                    // Each update replaces the previous listener. The new one reads festivalKey
                    // when tapped and opens FestivalsInDayActivity for the captured calendar.
                    festivalLayout.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.trackEvent("");
                            EventTracker.trackEvent(festivalKey);
                            FestivalsInDayActivity.start(getContext(), calendar);
                        }
                    }));
                }
            }
        });
    }

    /**
     * Joins festival names, appending a separator between entries. The lunar text is inserted
     * once, just before the first festival whose priority is below 40. Example: priorities 50 then
     * 30 give name1, separator, lunar, separator, name2. If no festival qualifies, the lunar text
     * goes at the end, after a separator when any name was written. Null entries are skipped and
     * do not count toward separators.
     */
    private String buildFestivalText(List<FestivalEntity> festivals, String lunar) {
        boolean appendLunar = !TextUtils.isEmpty(lunar);

        StringBuilder contentBuilder = new StringBuilder();
        boolean appendedAny = false;
        if (festivals != null && festivals.size() > 0) {
            for (FestivalEntity festival : festivals) {
                if (festival == null) {
                    continue;
                }
                if (!appendedAny) {
                    appendedAny = true;
                } else {
                    contentBuilder.append("");
                }

                if (appendLunar && festival.getPriority() < 40) {
                    if (appendLunar) {
                        contentBuilder.append(lunar);
                        appendLunar = false;
                        contentBuilder.append("");
                    }
                }

                // A non-empty name of at most five characters is used as is; an empty or longer
                // name falls back to the short name.
                if (!TextUtils.isEmpty(festival.getName()) && festival.getName().length() <= 5) {
                    contentBuilder.append(festival.getName());
                } else {
                    contentBuilder.append(festival.getShortName());
                }

            }
        }

        if (appendLunar) {
            if (appendedAny) {
                contentBuilder.append("");
            }

            contentBuilder.append(lunar);
        }

        // festivalKey changes in only two cases: lunar text with no festivals, or no lunar text
        // with exactly one festival of type 0, 1 or 2. Every other combination leaves it
        // unchanged.
        if (!TextUtils.isEmpty(lunar)) {
            if (festivals == null || festivals.size() <= 0) {
                festivalKey = "";
            }
        } else if (festivals != null && festivals.size() == 1) {
            FestivalEntity onlyOne = festivals.get(0);
            int type = onlyOne.getType();
            if (type == 2) {
                festivalKey = "";
            } else if (type == 1 || type == 0) {
                festivalKey = "";
            }
        }
        return contentBuilder.toString();
    }
}
