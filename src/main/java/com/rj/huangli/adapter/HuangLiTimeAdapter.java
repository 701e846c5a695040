/*
 * Lists the time periods of a day in a ListView, inflating item_huangli_time once per new row and
 * caching its child views in a TimeItemHolder tag. Each bind copies the HuangLiTimeItem texts and
 * good or bad icon into the row, trims the connecting dashes at the list's two ends, and
 * highlights the row whose index equals selectedIndex.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.HuangLiTimeItem;

import java.util.List;

public class HuangLiTimeAdapter extends BaseAdapter{
    private List<HuangLiTimeItem> items;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex gives a real index.
     */
    private int selectedIndex = -1;

    private Context context;

    public HuangLiTimeAdapter(Context context, List<HuangLiTimeItem> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; rows change on their next bind, so a caller needs
     * notifyDataSetChanged to see the change at once.
     */
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        if(items != null && position >=0 && position<items.size()){
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeItemHolder holder;
        if(convertView == null){
            holder = new TimeItemHolder();
            convertView = View.inflate(context, R.layout.item_huangli_time, null);
            initViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (TimeItemHolder) convertView.getTag();
        }

        // Reads items directly, relying on the ListView asking only for positions below getCount.
        bindItem(holder, items.get(position), position);

        return convertView;
    }

    private void initViews(View convertView, TimeItemHolder holder){
        if(convertView == null || holder == null)
            return;

        holder.dashTop = convertView.findViewById(R.id.huangli_time_item_dash_top);
        holder.dashBottom = convertView.findViewById(R.id.huangli_time_item_dash_bottom);
        holder.timeView = (TextView) convertView.findViewById(R.id.huangli_time_item_time_view);
        holder.sectionView = (TextView) convertView.findViewById(R.id.huangli_time_item_section_view);
        holder.goodView = (ImageView) convertView.findViewById(R.id.huangli_time_item_good_view);
        holder.rightLayout = convertView.findViewById(R.id.huangli_time_item_right_layout);
        holder.chongshaView = (TextView) convertView.findViewById(R.id.huangli_time_item_chongsha_view);
        holder.godDirectionView = (TextView) convertView.findViewById(R.id.huangli_time_item_god_direction_view);
        holder.yiView = (TextView) convertView.findViewById(R.id.huangli_time_item_yi_view);
        holder.jiView = (TextView) convertView.findViewById(R.id.huangli_time_item_ji_view);
    }

    private void bindItem(TimeItemHolder holder, HuangLiTimeItem item, int position){
        if(holder == null || item == null)
            return;

        // The first row hides its top dash and the last row hides its bottom dash. In a one-row
        // list the first branch wins, so the bottom dash stays visible.
        if(position == 0){
            holder.dashTop.setVisibility(View.INVISIBLE);
            holder.dashBottom.setVisibility(View.VISIBLE);
        }else if(position == getCount() - 1){
            holder.dashTop.setVisibility(View.VISIBLE);
            holder.dashBottom.setVisibility(View.INVISIBLE);
        }else{
            holder.dashTop.setVisibility(View.VISIBLE);
            holder.dashBottom.setVisibility(View.VISIBLE);
        }

        holder.timeView.setText(item.getTimeString());
        holder.sectionView.setText(item.getTimeSection());
        holder.goodView.setImageResource(item.isGoodTime() ? R.drawable.huangli_icon_good : R.drawable.huangli_icon_bad);

        holder.chongshaView.setText(item.getChongShaString());
        holder.godDirectionView.setText(item.getGodDirection());
        holder.yiView.setText(item.getTimeYiString());
        holder.jiView.setText(item.getTimeJiString());

        // Both branches set colour, typeface and background, because a recycled row may arrive
        // still styled as the highlighted one.
        if(selectedIndex == position){
            holder.chongshaView.setTextColor(context.getResources().getColor(R.color.huangli_tab_main));
            holder.chongshaView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.rightLayout.setBackgroundResource(R.drawable.huangli_bg_time_item_yellow);
        }else {
            holder.chongshaView.setTextColor(context.getResources().getColor(R.color.text_gray1));
            holder.chongshaView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.rightLayout.setBackgroundResource(R.drawable.huangli_bg_time_item_white);
        }

    }


    private static class TimeItemHolder{
        private View dashTop;
        private View dashBottom;
        private TextView timeView;
        private TextView sectionView;
        private ImageView goodView;
        private View rightLayout;
        private TextView chongshaView;
        private TextView godDirectionView;
        private TextView yiView;
        private TextView jiView;
    }
}
