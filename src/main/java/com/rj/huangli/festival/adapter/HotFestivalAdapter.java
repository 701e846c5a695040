/*
 * Feeds a sectioned list of FestivalSolarTermItem rows to a ListView with a pinned section header.
 * Both the constructor and updateData copy the items into the adapter's own list and wrap the
 * section titles and indexes in an ArraySectionIndexer. getView inflates or recycles a row.
 * bindItem fills in the date, weekday, name, lunar date and a relative-day label, and bindHeader
 * shows the in-row header only on a section's first row. onScroll forwards the first visible
 * position to PinnedHeaderListView, while getPinnedHeaderState and configurePinnedHeader report
 * the header state and set the floating title.
 */
package com.rj.huangli.festival.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.adapter.ArraySectionIndexer;
import com.rj.huangli.bean.FestivalSolarTermItem;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.ListUtils;
import com.rj.huangli.view.PinnedHeaderListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HotFestivalAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private Context context;

    /**
     * Replaced on every updateData even when the items argument is null, so the titles and indexes
     * passed in must describe whatever items the adapter then holds.
     */
    private ArraySectionIndexer<String> sections;

    /**
     * Month and day without zero padding, e.g. March 5 formats as 3月5日.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());

    /**
     * The adapter's own copy. Caller lists are copied in, so later changes to them have no effect
     * until updateData runs.
     */
    private List<FestivalSolarTermItem> items = new ArrayList<>();

    /**
     * A null items argument leaves the list empty; titles and indexes go to the indexer exactly as
     * given.
     */
    public HotFestivalAdapter(Context context, List<FestivalSolarTermItem> items, String[] titles, int[] indexes) {
        this.context = context;
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.sections = new ArraySectionIndexer<>(titles, indexes);
    }

    /**
     * A null items argument keeps the previously copied items but still swaps in the new sections,
     * and the refresh is requested in every case.
     */
    public void updateData(List<FestivalSolarTermItem> items, String[] titles, int[] indexes) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.sections = new ArraySectionIndexer<>(titles, indexes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(items);
    }

    @Override
    public Object getItem(int i) {
        return getFestivalItem(i);
    }

    /**
     * Delegates the lookup to ListUtils. getView instead indexes the list directly, so it needs a
     * position within getCount.
     */
    public FestivalSolarTermItem getFestivalItem(int position) {
        return ListUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a different item after updateData
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FestivalItemHolder holder = null;
        View itemView = null;
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new FestivalItemHolder();
            itemView = View.inflate(context, R.layout.item_hot_festival, null);
            initItemViews(itemView, holder);
            itemView.setTag(holder);
        } else {
            holder = (FestivalItemHolder) convertView.getTag();
            itemView = convertView;
        }

        FestivalSolarTermItem item = items.get(position);
        // Both binds run for every row, because a recycled view may still carry text and header
        // visibility from another position.
        bindItem(holder, item, position);
        bindHeader(holder, position);

        return itemView;
    }

    /**
     * Returns 0 for negative positions, 2 for the row just before the next section's first
     * position, and 1 otherwise; a -1 result from the next-section lookup yields 1. Example: if a
     * section starts at 6, row 5 returns 2.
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
        // The holder is built once per header view and cached in its tag. The sticky title then
        // shows the title of the section containing position, or empty text for a null title.
        FestivalStickyHolder holder = (FestivalStickyHolder) header.getTag();
        if (holder == null) {
            holder = new FestivalStickyHolder();
            holder.stickyTitle = (TextView) header.findViewById(R.id.tv_festival_sticky_header);
            holder.titleColors = holder.stickyTitle.getTextColors();
            holder.background = header.getBackground();
            header.setTag(holder);
        }

        int section = sections.getSectionForPosition(position);
        String date = sections.getSection(section);
        holder.stickyTitle.setText(date == null ? "" : date);
    }

    private void initItemViews(View itemView, FestivalItemHolder holder) {
        if (itemView == null || holder == null) {
            return;
        }

        holder.headerParent = itemView.findViewById(R.id.ll_festival_item_header_parent);
        holder.headerTitle = (TextView) itemView.findViewById(R.id.tv_festival_item_header);
        holder.date = (TextView) itemView.findViewById(R.id.tv_festival_item_date);
        holder.week = (TextView) itemView.findViewById(R.id.tv_festival_item_week);
        holder.name = (TextView) itemView.findViewById(R.id.tv_festival_item_name);
        holder.lunarDate = (TextView) itemView.findViewById(R.id.tv_festival_item_lunar_date);
        holder.leftDays = (TextView) itemView.findViewById(R.id.tv_festival_item_left_days);
    }

    private void bindItem(FestivalItemHolder holder, FestivalSolarTermItem item, int position) {
        if (holder == null || item == null) {
            return;
        }

        // formatDate turns a null calendar into empty text, and the lunar branch below clears the
        // lunar line in that case, so a recycled row keeps no old date.
        holder.date.setText(formatDate(item.getCalendar()));
        holder.week.setText(CalendarUtil.getWeekdayName(item.getCalendar()));
        holder.name.setText(item.getName());

        // 设置农历日期
        if (item.getCalendar() != null) {
            String lunarStr = com.rj.huangli.lunar.LunarFormatter.format(com.rj.huangli.lunar.LunarCalendar.fromCalendar(item.getCalendar()));
            holder.lunarDate.setText("农历" + lunarStr);
        } else {
            holder.lunarDate.setText("");
        }

        // 根据 leftDays 显示相对时间：小于 0 不显示；0 今天；1 明天；其余为几天后
        long leftDays = item.getLeftDays();
        // leftDays is read ready-made from the item rather than computed from today here. For
        // example, 7 shows 7天后, and -2 clears the label so a recycled row keeps no stale count.
        if (leftDays < 0) {
            holder.leftDays.setText("");
        } else {
            if (leftDays == 0) {
                holder.leftDays.setText("今天");
            } else if (leftDays == 1) {
                holder.leftDays.setText("明天");
            } else {
                holder.leftDays.setText(leftDays + "天后");
            }
        }
    }

    private void bindHeader(FestivalItemHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The in-row header is visible only when position equals its section's first position. If
        // sections start at 0 and 6, only rows 0 and 6 show a header. GONE must be set otherwise,
        // because the row may be recycled from a header row.
        int section = sections.getSectionForPosition(position);
        int sectionStartPos = sections.getPositionForSection(section);
        if (sectionStartPos == position) {
            holder.headerParent.setVisibility(View.VISIBLE);
            String title = sections.getSection(section);
            holder.headerTitle.setText(title == null ? "" : title);
        } else {
            holder.headerParent.setVisibility(View.GONE);
        }
    }

    private String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView is told the new first visible position.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    /**
     * Caches a row's child views, filled once by initItemViews.
     */
    private static class FestivalItemHolder {
        View headerParent;
        TextView headerTitle;
        TextView date;
        TextView week;
        TextView name;
        TextView lunarDate;
        TextView leftDays;
    }

    /**
     * Caches the floating header's title view along with its original text colors and background.
     */
    private static final class FestivalStickyHolder {
        TextView stickyTitle;
        ColorStateList titleColors;
        Drawable background;
    }
}
