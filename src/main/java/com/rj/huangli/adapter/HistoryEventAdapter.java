package com.rj.huangli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rj.huangli.R;
import com.rj.huangli.activity.HistoryEventsActivity;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.SwitchButton;
import com.rj.util.analytics.EventTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the event list as well as the upcoming and passed(past) event list.
 */
public class HistoryEventAdapter extends BaseAdapter {
    /**
     * Must stay equal to the number of distinct viewType values (normal, interval, footer);
     * ListView uses it to size its recycle pools.
     */
    private final int viewTypeCount = 3;

    /**
     * Represents a normal row in event list, which shows the event title and the time of the first occurrence of it .
     */
    private final int typeNormal = 0;
    /**
     * Represents a 'time interval' row in event list, which shows time interval left or passed.
     */
    private final int typeInterval = 1;
    /**
     * Represents the footer view in event list.
     */
    private final int typeFooter = 2;

    /**
     * Rebuilt from scratch by every setEvents call; an entry may sit in both this list and
     * pastItems when its next day is today or later and its latest day is before today.
     */
    private List<EventItem> upcomingItems = new ArrayList<>();
    private List<EventItem> pastItems = new ArrayList<>();

    /**
     * The flattened rows the ListView shows: for each day group an interval header, then its
     * normal rows, optionally followed by one footer.
     */
    private List<EventItem> displayItems = new ArrayList<>();
    private Context context;
    private SimpleDateFormat shortDateFormat;
    private SimpleDateFormat fullDateFormat;

    // Show part
    private boolean showUpcoming = false;
    private boolean showPast = false;
    private boolean showFooter = false;
    private boolean showSwitch = true;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public HistoryEventAdapter(Context context) {
        this.context = context;

        this.shortDateFormat = new SimpleDateFormat("M月d日 EE", Locale.getDefault());
        this.fullDateFormat = new SimpleDateFormat("yyyy年M月d日 EE", Locale.getDefault());
    }

    @Override
    public int getCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public EventItem getItemAt(int pos) {
        if (displayItems == null || pos < 0 || pos >= displayItems.size()) {
            return null;
        }

        return displayItems.get(pos);
    }

    @Override
    public int getItemViewType(int pos) {
        EventItem item = getItemAt(pos);
        // Out-of-range positions fall back to typeNormal so the ListView still gets a valid type.
        return item != null ? item.viewType : 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(pos);
        if (type == typeNormal) {
            NormalHolder holder;
            if (convertView == null) {
                holder = new NormalHolder();
                // Each branch reuses convertView only as its own holder type; this is sound
                // because getItemViewType keeps recycled views within one type.
                view = View.inflate(context, R.layout.item_all_events_list, null);
                holder.contentView = view.findViewById(R.id.event_item_normal_content_view);
                holder.timeView = (TextView) view.findViewById(R.id.event_item_normal_time_view);
                holder.titleView = (TextView) view.findViewById(R.id.event_item_normal_title_view);
                holder.tagView = (TextView) view.findViewById(R.id.event_item_normal_tag_view);
                holder.dividerView = view.findViewById(R.id.event_item_normal_divider_view);
                holder.switchView = (SwitchButton) view.findViewById(R.id.event_item_normal_switch_view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NormalHolder) view.getTag();
            }

            EventItem item = displayItems.get(pos);
            bindNormalRow(holder, item);
        } else if (1 == type) {// 'time interval' label in the list
            IntervalHolder holder;
            if (convertView == null) {
                holder = new IntervalHolder();
                view = View.inflate(context, R.layout.item_all_events_list_item_inteval, null);
                holder.leftDayText = (TextView) view.findViewById(R.id.event_item_interval_leftday_view);
                holder.timeText = (TextView) view.findViewById(R.id.event_item_interval_time_view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IntervalHolder) view.getTag();
            }

            EventItem item = displayItems.get(pos);
            bindIntervalRow(holder, item);
        } else if (2 == type) {// view footer
            FooterHolder holder;
            if (convertView == null) {
                holder = new FooterHolder();
                view = View.inflate(context, R.layout.item_all_events_list_view_footer, null);
                holder.footerView = view.findViewById(R.id.event_show_history_view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FooterHolder) view.getTag();
            }

            EventItem item = displayItems.get(pos);
            bindFooterRow(holder, item);
        } else {
            // Unknown types hand back the recycled view unchanged, which may be null.
            view = convertView;
        }

        return view;
    }

    private void bindNormalRow(final NormalHolder holder, final EventItem item) {
        if (holder == null || item == null || item.entry == null) {
            return;
        }

        final EventEntry entry = item.entry;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.time);
        // A new formatter per bind, since SimpleDateFormat is not thread-safe and this pattern is
        // not cached in a field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        holder.timeView.setText(dateFormat.format(calendar.getTime()));

        holder.titleView.setText(TextUtils.isEmpty(entry.getTitle()) ? "（无标题）" : entry.getTitle());
        String tag = entry.getTag();
        if (!TextUtils.isEmpty(tag)) {
            holder.tagView.setText(tag);
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        // 分割线
        holder.dividerView.setVisibility(View.GONE);
        // Only the last (1) and inner (0) rows of a multi-row group show the divider; the first
        // (-1) and single (2) rows hide it, so there is no line just under a header.
        if (item.position == 0 || item.position == 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // 是否开启提醒
        if (showSwitch) {
            // Method 0 means the reminder is on; turning it off stores -1. The no-event setter
            // keeps a recycled row from firing the previous row's listener during binding.
            holder.switchView.setCheckedImmediatelyNoEvent(entry.getMethod() == 0);
            // Replaced on every bind so a recycled switch writes to this row's entry. When
            // showSwitch is false the old listener and checked state from a recycled row remain.
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView == null) return;

                    boolean suc = EventRepository.setEventMethod(buttonView.getContext(), entry.getId(), isChecked);
                    if (suc) {
                        // The in-memory entry changes only after the repository write reports
                        // success, so a failed write leaves the displayed model as it was.
                        entry.setMethod(isChecked ? 0 : -1);
                    }

                    EventTracker.trackEvent("历史提醒列表-单条提醒-点击");
                }
            });
        }

    }

    private void bindIntervalRow(final IntervalHolder holder, final EventItem item) {
        if (holder == null || item == null) {
            return;
        }

        // Negative for days in the past: -1 shows "yesterday", -2 "the day before", -5 "5 days
        // ago"; 0 today, 1 tomorrow, 7 "7 days later".
        long leftDay = CalendarUtil.daysBetween(System.currentTimeMillis(), item.time);
        if (leftDay < 0) {
            String text;
            if (leftDay == -1) {
                text = "昨天";
            } else if (leftDay == -2) {
                text = "前天";
            } else {
                text = Math.abs(leftDay) + "天前";
            }
            holder.leftDayText.setText(text);
        } else if (leftDay == 0) {
            holder.leftDayText.setText("今天");
        } else if (leftDay == 1) {
            holder.leftDayText.setText("明天");
        } else {
            String text = leftDay + "天后";
            holder.leftDayText.setText(text);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.time);
        Calendar today = Calendar.getInstance();

        // The year is left out only when the event falls in the current year, e.g. "3月5日 周二"
        // rather than "2023年3月5日 周二".
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            holder.timeText.setText(shortDateFormat.format(calendar.getTime()));
        } else {
            holder.timeText.setText(fullDateFormat.format(calendar.getTime()));
        }
    }

    private void bindFooterRow(final FooterHolder holder, final EventItem item) {
        if (holder == null || item == null) {
            return;
        }

        // view footer
        holder.footerView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View view) {
                HistoryEventsActivity.launch(context);
                EventTracker.trackEvent("记事提醒-列表-查看历史提醒-点击");
            }
        }));
    }

    /**
     * Call notifyDataSetChanged afterwards; this method only rebuilds displayItems. The show*
     * flags must be set first, since sorting and grouping read them here.
     */
    public void setEvents(List<EventEntry> evtEntries) {
        clearItems();
        fillLists(evtEntries);

        //add upcoming items
        if (showUpcoming) {
            appendGroups(displayItems, upcomingItems);
        }

        //add past events
        if (showPast) {
            appendGroups(displayItems, pastItems);
        }

        // The footer appears only when at least one past item exists, even if past items
        // themselves are hidden.
        if (showFooter && pastItems != null && pastItems.size() > 0) {
            addFooter(displayItems);
        }
    }

    private void clearItems() {
        displayItems.clear();
        upcomingItems.clear();
        pastItems.clear();
    }

    /**
     * Sets whether shows upcoming events or not.
     */
    public void setShowUpcoming(boolean showUpcoming) {
        this.showUpcoming = showUpcoming;
    }

    /**
     * Sets whether shows past events or not.
     */
    public void setShowPast(boolean showPast) {
        this.showPast = showPast;
    }

    /**
     * Sets whether shows list footer or not.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Sets whether shows the 'switch button' only in normal items.
     */
    public void setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
    }

    private void fillLists(List<EventEntry> evtEntries) {
        // A null or empty input leaves every list empty, so the adapter shows nothing.
        if (evtEntries == null || evtEntries.size() <= 0) {
            return;
        }

        Calendar today = Calendar.getInstance();
        for (EventEntry entry : evtEntries) {
            //fill upcoming list
            long coming = entry.getNextComingDay();

            // An entry goes into upcoming when its next occurrence is today or later (days >= 0).
            long days = CalendarUtil.daysBetween(today.getTimeInMillis(), coming);
            if (days >= 0) {
                EventItem item = new EventItem();
                item.viewType = typeNormal;
                item.time = coming;
                item.dayOffset = days;
                item.entry = entry;

                upcomingItems.add(item);
            }

            // 填充过往事件列表
            long latestHappenedDay = entry.getLatestHappenedDay();
            days = CalendarUtil.daysBetween(today.getTimeInMillis(), latestHappenedDay);
            // An entry goes into past only when its latest occurrence is strictly before today.
            if (days < 0) { // 最新发生的事件已经过去
                EventItem item = new EventItem();
                item.viewType = typeNormal;
                item.time = latestHappenedDay;
                item.dayOffset = days;
                item.entry = entry;

                pastItems.add(item);
            }
        }

        // Sort upcoming items by days from today
        if (showUpcoming) {
            // Sorting is by exact time, not dayOffset, but equal days still end up adjacent, which
            // appendGroups relies on.
            Collections.sort(upcomingItems);
        }

        // Sort past items by days from today
        if (showPast) {
            Collections.sort(pastItems);
            // Newest first: e.g. offsets -1, -1, -3 stay in that order, so "yesterday" comes
            // before "3 days ago".
            Collections.reverse(pastItems);// Now, sorted by days in DESC order.
        }
    }

    /**
     * Expects itemList to be sorted so that equal dayOffset values are adjacent; a run split apart
     * yields two headers for the same day.
     */
    private void appendGroups(List<EventItem> appendedList, List<EventItem> itemList) {
        if (appendedList == null || itemList == null || itemList.size() <= 0) {
            return;
        }

        // upcoming/past events are sorted by date, then group them by keyword: dayOFFset.
        List<List<EventItem>> groups = new ArrayList<>();
        List<EventItem> group = null;
        // Long.MIN_VALUE acts as a sentinel no real offset matches, so the first item always
        // starts a new group.
        long dayOFFset = Long.MIN_VALUE;
        for (EventItem item : itemList) {
            if (dayOFFset != item.dayOffset) {
                if (group != null && group.size() > 0) {
                    groups.add(group);
                }

                group = new ArrayList<>();
                dayOFFset = item.dayOffset;
            }

            if (group == null) {
                group = new ArrayList<>();
            }
            group.add(item);
        }

        if (group != null && group.size() > 0) {
            groups.add(group);
        }

        // insert groups into displayItems in turn.
        for (List<EventItem> subGroup : groups) {
            if (subGroup == null || subGroup.size() <= 0) {
                continue;
            }

            // add interval label item
            EventItem firstItem = subGroup.get(0);
            // The header takes the first item's time, so its day label and date match the whole
            // group.
            addIntervalHeader(appendedList, firstItem.time);

            if (subGroup.size() == 1) {
                // Sets the row's in-group position, which bindNormalRow reads to decide whether
                // the divider shows.
                firstItem.position = 2;// modify the position
                appendedList.add(firstItem);
            } else {
                // add the items of the group
                for (int i = 0; i < subGroup.size(); i++) {
                    EventItem item = subGroup.get(i);
                    if (i == 0) {// first item of the group
                        // Example with a group of 3: positions -1, 0, 1; with a group of 2: -1, 1.
                        item.position = -1;
                    } else if (i == subGroup.size() - 1) {// the last item of the group
                        item.position = 1;
                    } else {// inner item
                        item.position = 0;
                    }

                    appendedList.add(item);
                }
            }
        }
    }

    private void addIntervalHeader(List<EventItem> list, long time) {
        if (list == null) {
            return;
        }

        EventItem item = new EventItem();
        item.viewType = typeInterval;
        item.time = time;

        list.add(item);
    }

    private void addFooter(List<EventItem> list) {
        if (list == null) {
            return;
        }

        EventItem item = new EventItem();
        item.viewType = typeFooter;
        list.add(item);
    }

    private class NormalHolder {
        View contentView;
        TextView timeView;
        TextView titleView;
        TextView tagView;
        View dividerView;
        SwitchButton switchView;
    }

    private class IntervalHolder {
        TextView leftDayText;
        TextView timeText;
    }

    private class FooterHolder {
        View footerView;
    }

    /**
     * Raw Comparable; compareTo casts, so only EventItem instances may be compared.
     */
    public class EventItem implements Comparable {
        //the view type of this item
        public int viewType = 0;
        /**
         * The position of this item in the group, which values can be:
         * {@code -1} represents this item is the first one of the group.
         * {@code 1} represents this item is the last one of the group.
         * {@code 2} represents this item is the only element of the group.
         * {@code 0} represents this item is an inner element of the group.
         */
        public int position = 0;
        /**
         * A time flag represents this item.
         * For example, it can be a starting time of the event, or a time when an upcoming event occurs.
         */
        public long time;
        /**
         * The day offset from today, e.g. -1 means yesterday.
         */
        public long dayOffset;
        //the event in this item
        public EventEntry entry;

        @Override
        public int compareTo(@NonNull Object target) {
            EventItem targetItem = (EventItem) target;
            return compareByDate(targetItem);
        }

        /**
         * Compares the date of this item and the target one, return value can be:
         * returns {@code -1} if this date is before that date;
         * returns {@code 1} if this date is after that date;
         * returns {@code 0} if this date and that date are equal.
         *
         * @param targetItem target item to compare with.
         * @return returns the value 0 if this equals to the target date,
         * a value less than 0 if this is before the target date and
         * a value greater than 0 if this is after the target date.
         */
        public int compareByDate(@NonNull EventItem targetItem) {
            // Compares explicitly rather than subtracting, which avoids overflow when long times
            // are narrowed to int.
            if (time < targetItem.time) {
                return -1;
            } else if (time > targetItem.time) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
