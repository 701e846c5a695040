/*
 * Shows a day's festival names and lunar day name on one line, plus a label for how far away the
 * day is. refresh looks up the festivals and the lunar name for the given day. It hides the view
 * when there is neither. Otherwise it builds the names text with getFestivalNamesString and sets a
 * relative-day label.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.e.Festival;
import com.zalritra.appfleet.e.FestivalProvider;
import com.zalritra.appfleet.h.LunarUtils;
import com.zalritra.appfleet.m.CalendarUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Title: FestivalsView
 * Description: 展示节日信息的View
 */

public class FestivalsView extends RelativeLayout {
    private TextView mFestivalsNamesView;
    private TextView mFestivalsLeftDaysView;

    public FestivalsView(Context context) {
        super(context);
        init(context);
    }

    public FestivalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FestivalsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_festivals, this);
        mFestivalsNamesView = (TextView) findViewById(R.id.festivals_in_day_names_view);
        mFestivalsLeftDaysView = (TextView) findViewById(R.id.festivals_in_day_left_days_view);
    }

    /**
     * Joins the names with ideographic spaces (U+3000). The lunar day is inserted once, before the
     * first festival whose priority is below 40, or put at the end if none qualifies. E.g.
     * festival A (priority 50) and festival B (priority 10) with lunar day L give A, L, B joined
     * by U+3000.
     */
    private String getFestivalNamesString(List<Festival> festivals, String lunarDay) {
        StringBuilder names = new StringBuilder();
        boolean hasFestivals = false;
        boolean hasLunar = !TextUtils.isEmpty(lunarDay);
        if (festivals != null && festivals.size() > 0) {
            for (Festival festival : festivals) {
                if (!hasFestivals) {
                    hasFestivals = true;
                } else {
                    names.append("\u3000");
                }

                if (hasLunar && festival.getPriority() < 40) {
                    names.append(lunarDay);
                    names.append("\u3000");
                    hasLunar = false;
                }

                // The short name is used only when it is non-empty and at most five characters;
                // otherwise the full name is used.
                if (!TextUtils.isEmpty(festival.getShortName()) && festival.getShortName().length() <= 5) {
                    names.append(festival.getShortName());
                } else {
                    names.append(festival.getName());
                }
            }
        }

        // No festival with priority below 40 took the lunar day, so it goes last, after a
        // separator if any festival came before it.
        if (hasLunar) {
            if (hasFestivals) {
                names.append("\u3000");
            }
            names.append(lunarDay);
        }
        return names.toString();
    }

    public void refresh(Calendar calendarDay) {
        if (calendarDay == null) {
            setVisibility(GONE);
            return;
        }

        List<Festival> festivals = FestivalProvider.getFestivals(getContext(), calendarDay);
        String lunarDayName = LunarUtils.getLunarDayName(calendarDay);
        // With no festivals and no lunar name the view is hidden, just as for a null day.
        if ((festivals == null || festivals.size() <= 0) && TextUtils.isEmpty(lunarDayName)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mFestivalsNamesView.setText(getFestivalNamesString(festivals, lunarDayName));

        // A negative result gives an empty label, 0 gives "today", 1 gives "tomorrow", 2 to 364
        // give "N days later", and 365 or more leave the label empty.
        long numberOfDays = CalendarUtils.getDaysBetween(Calendar.getInstance().getTimeInMillis(), calendarDay.getTimeInMillis());
        String leftDays = "";
        if (numberOfDays < 0) {
            leftDays = "";
        } else if (numberOfDays == 0) {
            leftDays = "今天";
        } else if (numberOfDays == 1){
            leftDays = "明天";
        } else if (numberOfDays < 365){
            leftDays = Math.abs(numberOfDays) + "天后";
        }
        // Any exception from setting the HTML-parsed label is printed and not rethrown.
        try {
            mFestivalsLeftDaysView.setText(Html.fromHtml(leftDays));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
