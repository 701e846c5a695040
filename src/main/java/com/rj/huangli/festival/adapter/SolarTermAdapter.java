/*
 * Feeds a sectioned list of FestivalSolarTermItem rows, each with an icon, to a ListView with a
 * pinned section header. The constructor and updateData store the caller's item list and wrap the
 * section titles and indexes in an ArraySectionIndexer. getView inflates or recycles a row.
 * bindItem fills in the name, a zero-padded date with its lunar form, a relative-day label and an
 * image looked up by item id, and bindHeader shows the in-row header only on a section's first
 * row. onScroll forwards the first visible position to PinnedHeaderListView, and
 * getPinnedHeaderState and configurePinnedHeader report the header state and set the floating
 * title.
 */
package com.rj.huangli.festival.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.adapter.ArraySectionIndexer;
import com.rj.huangli.bean.FestivalSolarTermItem;
import com.rj.huangli.festival.helper.FestivalImageHelper;
import com.rj.huangli.http.entity.tab.CalendarTabEntity;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.ImageLoader;
import com.rj.huangli.utils.ListUtils;
import com.rj.huangli.view.MaskableImageView;
import com.rj.huangli.view.PinnedHeaderListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SolarTermAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private Context context;

    /**
     * Replaced together with items on every updateData, so its titles and indexes must match the
     * list passed in the same call.
     */
    private ArraySectionIndexer<String> sections;

    /**
     * Zero-padded month and day, e.g. March 5 formats as 03月05日.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    /**
     * The caller's list itself, held by reference. updateData replaces it without copying, so
     * edits the caller makes to it reach this adapter.
     */
    private List<FestivalSolarTermItem> items;

    public SolarTermAdapter(Context context, List<FestivalSolarTermItem> items, String[] titles, int[] indexes) {
        this.context = context;
        this.items = items;
        this.sections = new ArraySectionIndexer<>(titles, indexes);
    }

    /**
     * Swaps in the new list and sections together, then refreshes so that getCount and the headers
     * agree.
     */
    public void updateData(List<FestivalSolarTermItem> items, String[] titles, int[] indexes) {
        this.items = items;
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
     * Delegates the lookup to ListUtils. getView indexes the list directly and so needs a position
     * within getCount.
     */
    public FestivalSolarTermItem getFestivalItem(int position) {
        return ListUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a different item after updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SolarTermItemHolder holder = null;
        View itemView = null;
        // Child views are looked up and the icon mask is configured only for a newly inflated row;
        // recycled rows reuse the holder from their tag.
        if (convertView == null) {
            holder = new SolarTermItemHolder();
            itemView = View.inflate(context, R.layout.item_solar_terms, null);
            initItemViews(itemView, holder);
            itemView.setTag(holder);
        } else {
            holder = (SolarTermItemHolder) convertView.getTag();
            itemView = convertView;
        }

        // Both binds run for every row, because a recycled view may carry text, image and header
        // visibility from another position.
        FestivalSolarTermItem item = items.get(position);
        bindItem(holder, item, position);
        bindHeader(holder, position);

        return itemView;
    }

    /**
     * Returns 0 for negative positions, 2 for the row just before the next section's first
     * position, and 1 otherwise; a -1 result from the next-section lookup yields 1. Example: if
     * the next section starts at 3, row 2 returns 2.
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
        SolarTermStickyHolder holder = (SolarTermStickyHolder) header.getTag();
        if (holder == null) {
            holder = new SolarTermStickyHolder();
            holder.stickyTitle = (TextView) header.findViewById(R.id.tv_festival_sticky_header);
            holder.titleColors = holder.stickyTitle.getTextColors();
            holder.background = header.getBackground();
            header.setTag(holder);
        }

        int section = sections.getSectionForPosition(position);
        String date = sections.getSection(section);
        holder.stickyTitle.setText(date == null ? "" : date);
    }

    private void initItemViews(View itemView, SolarTermItemHolder holder) {
        if (itemView == null || holder == null) {
            return;
        }

        holder.headerParent = itemView.findViewById(R.id.ll_solar_terms_item_header);
        holder.headerTitle = (TextView) itemView.findViewById(R.id.tv_solar_terms_item_header);
        holder.icon = (MaskableImageView) itemView.findViewById(R.id.iv_solar_terms);
        // The color mask is set up once here at inflation, so recycled rows keep it without
        // bindItem redoing it.
        holder.icon.setColorMaskEnable(true);
        holder.icon.setColorStateList(DensityUtils.createColorStateList(0, Color.parseColor("#2A000000")));
        holder.name = (TextView) itemView.findViewById(R.id.tv_solar_terms_name);
        holder.date = (TextView) itemView.findViewById(R.id.tv_solar_terms_date);
        holder.leftDays = (TextView) itemView.findViewById(R.id.tv_solar_terms_days_left);
    }

    private void bindItem(SolarTermItemHolder holder, FestivalSolarTermItem item, int position) {
        if (holder == null || item == null) {
            return;
        }

        // The date line carries both the solar and the lunar date through formatDate; a null
        // calendar gives empty text.
        holder.date.setText(formatDate(item.getCalendar()));
        holder.name.setText(item.getName());

        // 根据 leftDays 显示相对时间：小于 0 不显示；0 今天；1 明天；其余为几天后
        long leftDays = item.getLeftDays();
        // For example, 10 shows 10天后, and a negative value clears the label so a recycled row
        // keeps no stale count.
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

        // The image data is looked up by item id, and the load is skipped when none exists. The
        // same default drawable is passed for both drawable arguments of the loader.
        CalendarTabEntity.FestivalImage iconData = FestivalImageHelper.getImage(item.getId());
        if (iconData != null) {
            ImageLoader.loadImageWithPlaceholder(holder.icon.getContext(), iconData.getIconUrl(), holder.icon, R.drawable.main_icon_tools_default, R.drawable.main_icon_tools_default);
        }
    }

    private void bindHeader(SolarTermItemHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The header is visible only on a section's first position; if a section starts at 4, only
        // row 4 shows it. Other rows set GONE because they may be recycled from a header row.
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

    /**
     * Adds a space, 农历 and the lunar date after the solar date, producing 03月05日 农历 followed by
     * the lunar text; null yields empty text.
     */
    private String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        // 显示农历
        String lunar = " 农历" + com.rj.huangli.lunar.LunarFormatter.format(com.rj.huangli.lunar.LunarCalendar.fromCalendar(calendar));
        return dateFormat.format(calendar.getTime()) + lunar;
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
    private static class SolarTermItemHolder {
        View headerParent;
        TextView headerTitle;
        MaskableImageView icon;
        TextView name;
        TextView date;
        TextView leftDays;
    }

    /**
     * Caches the floating header's title view along with its original text colors and background.
     */
    private static final class SolarTermStickyHolder {
        TextView stickyTitle;
        ColorStateList titleColors;
        Drawable background;
    }
}
