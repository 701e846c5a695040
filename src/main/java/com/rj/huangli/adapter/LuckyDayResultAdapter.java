/*
 * Shows lucky-day search results as dated rows; each LuckyDayInquiry supplies a Calendar, a start
 * flag that shows a month heading, and a days-away value. calendarType chooses whether the heading
 * and the first date column use solar or lunar text. The days-away value chooses between full
 * colours with a today, tomorrow or N-days label, and dimmed colours with no label. The adapter
 * stores the list it is given, keeps an empty list instead of null, and the methods that replace
 * or clear the list notify the ListView.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.LuckyDayInquiry;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.view.AlertTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LuckyDayResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so that getCount works even when the constructor receives null.
     */
    private List<LuckyDayInquiry> inquiries = new ArrayList<>();
    private int textColor;
    private int weekendColor;
    /**
     * A partly transparent colour for weekend dates in rows whose days-away value is -1.
     */
    private int weekendAlphaColor;
    private int resultColor;
    private AlertTimePicker.CalendarTypeEnum calendarType;

    public LuckyDayResultAdapter(Context context,
                                 AlertTimePicker.CalendarTypeEnum calendarType, List<LuckyDayInquiry> inquiries) {
        this.context = context;
        this.calendarType = calendarType;
        weekendColor = context.getResources().getColor(R.color.lucky_day_query_red);
        textColor = Color.parseColor("#333333");
        weekendAlphaColor = Color.parseColor("#73e54545");
        resultColor = context.getResources().getColor(R.color.lucky_inquiry_result_text_color);
        if (inquiries != null) {
            this.inquiries = inquiries;
        }
    }

    @Override
    public int getCount() {
        return inquiries.size();
    }

    public LuckyDayInquiry getInquiry(int pos) {
        if (pos >= 0 && pos < inquiries.size()) {
            return inquiries.get(pos);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getInquiry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the list object itself, which is the caller's own list when one was passed in,
     * because lists are stored without copying.
     */
    public void clearInquiries() {
        if (inquiries != null) {
            inquiries.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the ListView; rows use the new type only on their next bind.
     */
    public void setCalendarType(AlertTimePicker.CalendarTypeEnum calendarType) {
        this.calendarType = calendarType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(context,
                    R.layout.item_luckyday_inquiry_result, null);
            holder = new ResultHolder();
            holder.container = convertView.findViewById(R.id.lucky_inquiry_title_container);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.lucky_inquiry_title);
            holder.date1View = (TextView) convertView
                    .findViewById(R.id.lucky_inquiry_date1);
            holder.date2View = (TextView) convertView
                    .findViewById(R.id.lucky_inquiry_date2);
            holder.date3View = (TextView) convertView
                    .findViewById(R.id.lucky_inquiry_date3);
            holder.daysAwayView = (TextView) convertView
                    .findViewById(R.id.lucky_inquiry_days_away);
            convertView.setTag(holder);
        } else {
            holder = (ResultHolder) convertView.getTag();
        }
        // Reads the list directly, relying on the ListView asking only for positions below
        // getCount.
        LuckyDayInquiry inquiry = inquiries.get(position);
        bindInquiry(inquiry, holder);
        return convertView;
    }

    /**
     * A null argument is ignored and the current list is kept.
     */
    public void setInquiries(List<LuckyDayInquiry> inquiries) {
        if (inquiries != null) {
            this.inquiries = inquiries;
            notifyDataSetChanged();
        }
    }

    private void bindInquiry(LuckyDayInquiry inquiry, ResultHolder holder) {
        if (inquiry == null || holder == null) {
            return;
        }
        // Works on a clone, so the formatting calls below act on a copy rather than the inquiry's
        // own Calendar.
        Calendar ca = (Calendar) inquiry.getCalendar().clone();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int date = ca.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH counts from 0, hence the +1; for example, MONTH 0 yields month text 1 in
        // both solar strings.
        String solarYearMonth = year + "年" + (month + 1) + "月";
        String solarMonthDate = (month + 1) + "月" + date + "日";
        String lunarYearMonth = LunarFormatter.formatYearMonth(LunarFormatter.getLunarDate(year, month, date));
        String calendarDesc = LunarFormatter.formatMonthDay(ca);

        // Only rows flagged as a start show the heading container; other rows hide it, so a
        // recycled row loses an old heading.
        if (inquiry.isStart()) {
            String title = null;
            // The heading tests for SOLAR, while the date columns below test for LUNAR, so each
            // falls to its else branch for any other type.
            if (calendarType == AlertTimePicker.CalendarTypeEnum.SOLAR) {
                title = solarYearMonth;
            } else {
                title = lunarYearMonth;
            }
            holder.titleView.setText(title);
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.GONE);
        }

        // The chosen calendar's text goes in the first column and the other calendar's text in the
        // second.
        if (calendarType == AlertTimePicker.CalendarTypeEnum.LUNAR) {
            holder.date1View.setText(calendarDesc);
            holder.date2View.setText(solarMonthDate);
        } else {
            holder.date1View.setText(solarMonthDate);
            holder.date2View.setText(calendarDesc);
        }
        holder.date3View.setText(CalendarUtil.getWeekdayName(ca));

        int days = inquiry.getDaysAway();
        // -1 marks a row drawn in dimmed colours with the days-away label hidden; weekend dates
        // keep a faded highlight.
        if (days == -1) {
            if (dayOfWeek == Calendar.SATURDAY
                    || dayOfWeek == Calendar.SUNDAY) {
                holder.date1View.setTextColor(weekendAlphaColor);
            } else {
                holder.date1View.setTextColor(resultColor);
            }
            holder.date2View.setTextColor(resultColor);
            holder.date3View.setTextColor(resultColor);
            holder.daysAwayView.setVisibility(View.GONE);
        } else {
            if (dayOfWeek == Calendar.SATURDAY
                    || dayOfWeek == Calendar.SUNDAY) {
                holder.date1View.setTextColor(weekendColor);
            } else {
                holder.date1View.setTextColor(textColor);
            }
            holder.date2View.setTextColor(textColor);
            holder.date3View.setTextColor(textColor);
            holder.daysAwayView.setVisibility(View.VISIBLE);
            // 0 shows the today text and 1 the tomorrow text; 2 to 365 shows a count such as 30天后,
            // and anything beyond 365 hides the label.
            if (days <= 1) {
                String s = (days == 0) ? "今天" : "明天";
                holder.daysAwayView.setText(s);
            } else if (days <= 365) {
                String text = days + "天后";
                holder.daysAwayView.setText(text);
            } else {
                holder.daysAwayView.setVisibility(View.GONE);
            }
        }
    }

    private class ResultHolder {
        View container;
        TextView titleView;
        TextView date1View;
        TextView date2View;
        TextView date3View;
        TextView daysAwayView;
    }
}
