/*
 * Shows a plain list of DreamEntity names in the item_dream_object layout, reusing each row's
 * DreamObjectHolder from the view tag. The backing list starts empty and is replaced, by
 * reference, only by non-null lists.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.database.entity.DreamEntity;

import java.util.ArrayList;
import java.util.List;

public class DreamObjectAdapter extends BaseAdapter {
    private Context context;
    private List<DreamEntity> objects = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getObject(position);
    }

    public DreamObjectAdapter(Context context, List<DreamEntity> objects) {
        this.context = context;
        if (objects != null) this.objects = objects;
    }

    public void setObjects(List<DreamEntity> objects) {
        if (objects != null) {
            this.objects = objects;
            // The view refreshes only when a list is given; null leaves the current list and the
            // view unchanged.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Out-of-range positions return null, and getItem reaches this check too.
     */
    public DreamEntity getObject(int pos) {
        if (pos < 0 || pos >= objects.size()) {
            return null;
        }
        return objects.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View row;
        DreamObjectHolder holder;
        if (convertView == null) {
            row = View.inflate(context, R.layout.item_dream_object, null);

            TextView textView = row.findViewById(R.id.common_dream_item_textview);

            holder = new DreamObjectHolder();
            holder.nameText = textView;

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (DreamObjectHolder) row.getTag();
        }

        // objects.get(pos) is not bounds-checked, so pos must be below getCount; a null element
        // clears the text so a recycled row does not keep an old name.
        if (objects != null && objects.get(pos) != null) {
            holder.nameText.setText(objects.get(pos).getName());
        } else {
            holder.nameText.setText("");
        }

        return row;
    }

    private class DreamObjectHolder {
        TextView nameText;
    }
}
