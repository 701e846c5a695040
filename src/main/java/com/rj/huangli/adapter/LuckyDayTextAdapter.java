/*
 * Shows a list of strings as selectable text items, inflating item_luckyday_inquiry for each new
 * row and caching its TextView in a holder tag. The showJi flag, fixed at construction, picks one
 * of two background selectors that every row of the adapter shares.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyDayTextAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stays an empty list when the constructor receives null, so getCount and getItemAt never see
     * null.
     */
    private List<String> items = new ArrayList<>();
    private boolean showJi = true;

    public LuckyDayTextAdapter(Context context, List<String> items, boolean showJi) {
        this.context = context;
        this.showJi = showJi;
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null outside 0 to size - 1 rather than throwing.
     */
    public String getItemAt(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_luckyday_inquiry, null);
            holder = new TextHolder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.lucky_inquiry_item);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }
        // The background is set on every bind from showJi alone, so recycled rows always match
        // this adapter's selector.
        if (showJi){
            holder.textView.setBackgroundResource(R.drawable.luckyday_bg_item_ji_selector);
        }else {
            holder.textView.setBackgroundResource(R.drawable.luckyday_bg_item_yi_selector);
        }
        holder.textView.setText(items.get(position));
        return convertView;
    }

    private class TextHolder {
        TextView textView;
    }


}
