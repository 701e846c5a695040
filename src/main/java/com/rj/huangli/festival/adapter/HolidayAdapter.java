/*
 * Feeds a sectioned list of holidays to a ListView and drives its pinned section header. setData
 * installs the holiday list and wraps the section titles and ranks in an ArraySectionIndexer.
 * getView inflates or recycles a row, and bindItem fills it with the date, weekday, lunar date,
 * holiday span, the dates from getData and a relative-day label. bindItem shows the row's own
 * header only on the first row of a section. onScroll forwards the first visible position to
 * PinnedHeaderListView, while getPinnedHeaderState and configurePinnedHeader report the header
 * state for a position and set the floating header's title.
 */
package com.rj.huangli.festival.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.adapter.ArraySectionIndexer;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.SingleHolidayData;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.view.PinnedHeaderListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HolidayAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private Context context;

    /**
     * Maps list positions to section titles. It starts as an empty indexer so header lookups have
     * an object to query before setData runs, and each successful setData replaces it wholesale.
     */
    private ArraySectionIndexer<String> sections;

    /**
     * Holds the caller's list by reference, because setData assigns it without copying, so later
     * edits the caller makes to that list reach this adapter.
     */
    private List<SingleHolidayData> holidays = new ArrayList<>();

    /**
     * A View visibility constant applied to every row's calendar icon in bindItem.
     */
    private int iconVisibility = View.VISIBLE;

    /**
     * Month and day without zero padding, e.g. March 5 formats as 3月5日; the date, duration and
     * workday text all share it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());

    public HolidayAdapter(Context context) {
        this.context = context;
        this.sections = new ArraySectionIndexer<>(new String[0], new int[0]);
    }

    /**
     * Throws NullPointerException when titles or ranks is null, even if holidays is empty. A null
     * or empty holidays list leaves the current items, sections and views untouched and requests
     * no refresh. ranks is unboxed into an int array and passed to the indexer with titles, so a
     * null element in ranks would throw while unboxing.
     */
    public void setData(List<SingleHolidayData> holidays, List<String> titles, List<Integer> ranks) {
        if (titles == null || ranks == null) {
            throw new NullPointerException();
        }
        if (holidays != null && holidays.size() > 0) {
            this.holidays = holidays;
            int[] ranksInt = new int[ranks.size()];
            for (int i = 0; i < ranks.size(); i++) {
                ranksInt[i] = ranks.get(i);
            }
            this.sections = new ArraySectionIndexer<>(titles.toArray(new String[titles.size()]), ranksInt);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the value and refreshes, so rows on screen re-apply it in bindItem.
     */
    public void setIconVisibility(int visibility) {
        this.iconVisibility = visibility;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return holidays == null ? 0 : holidays.size();
    }

    @Override
    public Object getItem(int i) {
        return getHolidayAt(i);
    }

    /**
     * Returns null for a null list or a position outside 0..size-1 instead of throwing, e.g.
     * position 5 on a 5-item list yields null.
     */
    public SingleHolidayData getHolidayAt(int position) {
        if (holidays == null) {
            return null;
        }

        return position >= 0 && position < holidays.size() ? holidays.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so the same id points to a different holiday after
        // setData changes the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolidayItemHolder holder = null;
        View itemView = null;
        // Child views are looked up only for a newly inflated row. A recycled row reuses the
        // holder kept in its tag, which relies on every convertView having come from this method.
        if (convertView == null) {
            holder = new HolidayItemHolder();
            itemView = View.inflate(context, R.layout.item_holiday_official, null);
            holder.headerParent = itemView.findViewById(R.id.ll_holiday_header_parent);
            holder.headerTitle = (TextView) itemView.findViewById(R.id.tv_holiday_header_title);
            holder.date = (TextView) itemView.findViewById(R.id.tv_holiday_item_date);
            holder.week = (TextView) itemView.findViewById(R.id.tv_holiday_item_week);
            holder.name = (TextView) itemView.findViewById(R.id.tv_holiday_item_name);
            holder.lunarDate = (TextView) itemView.findViewById(R.id.tv_holiday_item_lunar_date);
            holder.duration = (TextView) itemView.findViewById(R.id.tv_holiday_item_duration);
            holder.work = (TextView) itemView.findViewById(R.id.tv_holiday_item_work);
            holder.calendarIcon = (ImageView) itemView.findViewById(R.id.iv_holiday_item_calendar);
            holder.leftDays = (TextView) itemView.findViewById(R.id.tv_holiday_item_left_days);
            itemView.setTag(holder);
        } else {
            holder = (HolidayItemHolder) convertView.getTag();
            itemView = convertView;
        }

        // Indexes the list directly, unlike getHolidayAt, so position must lie within getCount.
        bindItem(holder, holidays.get(position), position);

        return itemView;
    }

    private void bindItem(HolidayItemHolder holder, SingleHolidayData holidayData, int position) {
        if (holder == null || holidayData == null) {
            return;
        }

        holder.name.setText(holidayData.getName());
        holder.lunarDate.setText(formatLunar(holidayData.getHoliday()));
        holder.week.setText(CalendarUtil.getWeekdayName(holidayData.getHoliday()));
        holder.date.setText(formatDate(holidayData.getHoliday()));
        holder.duration.setText(formatDuration(holidayData));
        holder.work.setText(formatWorkdays(holidayData));

        // If the holiday period contains the current time, the row shows the in-holiday label
        // instead of a day count. Calendar.getInstance() is read at bind time, so the label
        // reflects the moment the row is drawn.
        if (holidayData.isInHoliday(Calendar.getInstance())) {
            holder.leftDays.setText("假期中");
        } else {
            // The day difference from now to the holiday date is shown by its sign. For example,
            // -3 becomes 3天前 (days ago), 0 becomes 今天 (today) and 4 becomes 4天后 (days later).
            long leftDays = CalendarUtil.daysBetween(Calendar.getInstance().getTimeInMillis(), holidayData.getHoliday().getTimeInMillis());
            String msg = "";
            if (leftDays < 0) {
                msg += Math.abs(leftDays) + "天前";
            } else if (leftDays == 0) {
                msg += "今天";
            } else {
                msg += leftDays  + "天后";
            }
            holder.leftDays.setText(msg);
        }

        // Each row carries its own header view, shown only when the row is the first position of
        // its section; if a section starts at 4, only row 4 shows its title. The GONE branch is
        // required because a recycled row may still have its header visible from an earlier
        // position.
        int section = sections.getSectionForPosition(position);
        int sectionStartPos = sections.getPositionForSection(section);
        if (sectionStartPos == position) {
            holder.headerParent.setVisibility(View.VISIBLE);
            String title = sections.getSection(section);
            holder.headerTitle.setText(title == null ? "" : title);
        } else {
            holder.headerParent.setVisibility(View.GONE);
        }

        // Re-applied on every bind so recycled rows pick up the latest setIconVisibility value.
        holder.calendarIcon.setVisibility(iconVisibility);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView is told the new first visible position; other list types get
        // no call.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    /**
     * Returns 0 for negative positions. Otherwise it finds the row's section and looks up the
     * first position of the next section. The row just before that start returns 2, and every
     * other row returns 1. A lookup result of -1 counts as no following section and yields 1.
     * Example: if the next section starts at 8, row 7 returns 2.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0) {
            return 0;
        }

        int section = sections.getSectionForPosition(position);
        int nextSectionFirstPosition = sections.getPositionForSection(section + 1);
        //如果列表滚动到当前组的结尾，而且第一个有header的item，turn up移动被置顶的header，直到position+1处有header，则position滚动到了新的一组
        if (nextSectionFirstPosition != -1 && position == nextSectionFirstPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        if (header == null) {
            return;
        }
        // The holder is built once per header view and cached in its tag, keeping the title view
        // together with its original text colors and the header background.
        HolidayStickyHolder holder = (HolidayStickyHolder) header.getTag();
        if (holder == null) {
            holder = new HolidayStickyHolder();
            holder.stickyTitle = (TextView) header.findViewById(R.id.tv_festival_sticky_header);
            holder.titleColors = holder.stickyTitle.getTextColors();
            holder.background = header.getBackground();
            header.setTag(holder);
        }

        // The floating header shows the title of the section that contains position; a null title
        // becomes empty text.
        int section = sections.getSectionForPosition(position);
        String date = sections.getSection(section);
        holder.stickyTitle.setText(date == null ? "" : date);
    }

    /**
     * Adds the short weekday after the month-day text, in parentheses when needBracket is true and
     * after a space otherwise. In this class only the bracketed form is used, through
     * formatWorkdays. A null calendar yields an empty string.
     */
    private String formatDateWithLunar(Calendar calendar, boolean needBracket) {
        if (calendar == null) {
            return "";
        }

        String date = dateFormat.format(calendar.getTime());
        String weekday = CalendarUtil.getWeekdayName(calendar, 1);
        if (needBracket) {
            date += "(" + weekday + ")";
        } else {
            date += " " + weekday;
        }
        return date;
    }

    private String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        String date = dateFormat.format(calendar.getTime());
        return date;
    }


    /**
     * Puts 农历 (lunar calendar) in front of the lunar date that LunarFormatter produces for the
     * same day; null yields empty text.
     */
    private String formatLunar(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        String lunarStr = com.rj.huangli.lunar.LunarFormatter.format(com.rj.huangli.lunar.LunarCalendar.fromCalendar(calendar));
        return "农历" + lunarStr;
    }

    /**
     * Builds start~end followed by the day total. For example, start Oct 1, end Oct 7 and duration
     * 7 give 10月1日~10月7日 共7天. The total comes from getDuration and is not counted from the two
     * dates.
     */
    private CharSequence formatDuration(SingleHolidayData data) {
        if (data == null) {
            return "";
        }

        String startDate = dateFormat.format(data.getStart().getTime());
        String endDate = dateFormat.format(data.getEnd().getTime());
        int total = data.getDuration();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(startDate).append("~").append(endDate);
        builder.append(" ");
        // start marks the offset just after the space, so the color span covers only the 共N天 part.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the color.
        int start = builder.length();
        builder.append("共").append(String.valueOf(total)).append("天");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(CalendarApplication.getAppContext(), R.color.main_color));
        builder.setSpan(colorSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Returns 无 (none) when data or its date list is null or empty. Otherwise it joins each date
     * as month-day plus a bracketed weekday, separated by 、. For example, two dates give
     * 9月28日(weekday)、10月11日(weekday).
     */
    private String formatWorkdays(SingleHolidayData data) {
        if (data == null) {
            return "无";
        }

        List<Calendar> workdays = data.getData();
        if (workdays == null || workdays.size() <= 0) {
            return "无";
        }

        StringBuilder builder = new StringBuilder();
        // first suppresses the separator before the first date, so no separator appears at either
        // end.
        boolean first = true;
        for (Calendar workday : workdays) {
            if (!first) {
                builder.append("、");
            } else {
                first = false;
            }
            builder.append(formatDateWithLunar(workday, true));
        }
        return builder.toString();
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById.
     */
    private static class HolidayItemHolder {
        View headerParent;
        TextView headerTitle;
        TextView date;
        TextView week;
        TextView name;
        TextView lunarDate;
        TextView duration;
        TextView work;
        ImageView calendarIcon;
        TextView leftDays;
    }

    /**
     * Caches the floating header's title view along with its original text colors and background.
     */
    private static final class HolidayStickyHolder {
        TextView stickyTitle;
        ColorStateList titleColors;
        Drawable background;
    }
}
