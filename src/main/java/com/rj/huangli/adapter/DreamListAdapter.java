/*
 * Turns a flat DreamEntity list into list rows of two view types: a full-width header for each
 * entry with a negative id, and item rows. Each item row holds one entry, or two consecutive
 * entries in two-column mode. setData stores the column mode and rebuilds the rows through
 * buildRows. getView then picks the header or item layout from the row type and binds it. Clicking
 * an entry's text opens DreamDetailActivity with that entry's id.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.activity.DreamDetailActivity;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class DreamListAdapter extends BaseAdapter {
    /**
     * This stays null until setData gets a non-null list; getCount and getRow treat null as empty.
     */
    private List<DreamListItem> rows;
    private Context context;
    /**
     * Read both when rows are built and when they are bound; setData(null, mode) changes this flag
     * without rebuilding, so rows built in the other mode are then bound in the new one.
     */
    private boolean singleColumn;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    public DreamListAdapter(Context context, boolean singleColumn) {
        this.context = context;
        this.singleColumn = singleColumn;
    }

    /**
     * Example in two-column mode: ids [-1 'A', 5, 6, 7, -2 'B', 8] give header A, (5, 6), (7,
     * none), header B, (8, none). In single-column mode each non-negative entry gets its own row.
     * The loop advances i by one or two inside its body.
     */
    private List<DreamListItem> buildRows(List<DreamEntity> data) {
        List<DreamListItem> rows = new ArrayList<>();

        if (data == null) return rows;

        DreamListItem row;
        for (int i = 0; i < data.size(); ) {
            row = new DreamListItem();

            DreamEntity item = data.get(i);

            if (item.getId() < 0) {// it's a header
                row.type = TYPE_HEADER;
                row.title = item.getName();
                rows.add(row);
                i++;
                continue;
            }

            row.type = TYPE_ITEM;
            row.leftEntry = item;
            i++;

            // The right slot takes the very next entry unless that entry is a header (negative
            // id), which then gets its own full-width row.
            if (!singleColumn && i < data.size() && data.get(i).getId() >= 0) {// right column
                row.rightEntry = data.get(i);
                i++;
            }

            rows.add(row);
        }

        return rows;
    }

    public void setData(List<DreamEntity> data, boolean singleColumn) {
        this.singleColumn = singleColumn;

        if (data != null) {
            this.rows = buildRows(data);
        }
        // This notifies even when data is null and the old rows are kept, so a change of column
        // mode alone still redraws.
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching TYPE_ITEM 0 and TYPE_HEADER 1; getItemViewType must stay within
        // 0..1 for view recycling to work.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        DreamListItem item = getRow(position);
        // An out-of-range position reports TYPE_ITEM.
        return item != null ? item.type : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public DreamListItem getRow(int pos) {
        if (rows == null || pos < 0 || pos >= rows.size()) {
            return null;
        }

        return rows.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(pos);
        if (type == TYPE_ITEM) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();

                view = View.inflate(context, R.layout.item_dream_list, null);
                holder.leftText = (TextView) view.findViewById(R.id.dream_list_textview_1);
                holder.dividerView = view.findViewById(R.id.dream_list_divider);
                holder.rightText = (TextView) view.findViewById(R.id.dream_list_textview_2);

                view.setTag(holder);
            } else {
                // The list hands back only a convertView of the same view type, so the tag here is
                // an ItemHolder.
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            bindItemRow(holder, getRow(pos));
        } else {// TYPE_HEADER
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();

                view = View.inflate(context, R.layout.item_dream_list_header, null);
                holder.headerText = (TextView) view.findViewById(R.id.dream_list_header_textview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderHolder) view.getTag();
            }

            bindHeaderRow(holder, getRow(pos));
        }

        return view;
    }

    /**
     * Listeners are replaced on every bind and capture this row, so a recycled view opens the
     * entry it now shows. In single-column mode the right text and the divider are hidden.
     */
    private void bindItemRow(final ItemHolder holder, final DreamListItem row) {
        if (holder == null || row == null) return;

        if (singleColumn) {
            // An item row with no left entry shows empty text, and its click does nothing.
            holder.leftText.setText(row.leftEntry == null ? "" : row.leftEntry.getName());
            holder.rightText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);

            holder.leftText.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.leftEntry != null) {
                        DreamDetailActivity.startDetail(view.getContext(), row.leftEntry.getId());
                    }
                }
            }));
        } else {
            holder.leftText.setText(row.leftEntry == null ? "" : row.leftEntry.getName());
            holder.rightText.setVisibility(View.VISIBLE);
            // rightEntry is null for the last entry before a header or at the end of the list;
            // that slot then shows empty text and ignores clicks.
            holder.rightText.setText(row.rightEntry == null ? "" : row.rightEntry.getName());
            holder.dividerView.setVisibility(View.VISIBLE);

            holder.leftText.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.leftEntry != null) {
                        DreamDetailActivity.startDetail(view.getContext(), row.leftEntry.getId());
                    }
                }
            }));

            holder.rightText.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.rightEntry != null) {
                        DreamDetailActivity.startDetail(view.getContext(), row.rightEntry.getId());
                    }
                }
            }));
        }
    }

    private void bindHeaderRow(final HeaderHolder holder, final DreamListItem row) {
        if (holder == null || row == null) return;

        holder.headerText.setText(row.title);
    }

    private class ItemHolder {
        TextView leftText;
        TextView rightText;
        View dividerView;
    }

    private class HeaderHolder {
        TextView headerText;
    }

    /**
     * One display row: type selects the layout, title is set only for headers, and leftEntry and
     * rightEntry are set only for item rows.
     */
    private class DreamListItem {
        int type = TYPE_ITEM;
        String title;
        DreamEntity leftEntry;
        DreamEntity rightEntry;
    }
}
