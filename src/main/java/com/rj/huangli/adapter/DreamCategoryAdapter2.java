package com.rj.huangli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.database.entity.DreamCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The child categories of a dream category by name, the selected one (isSelect) marked. The
 * caller's list is held directly; setCategories with null is ignored.
 */
public class DreamCategoryAdapter2 extends BaseAdapter {
    private Context context;
    private List<DreamCategoryEntity> categories = new ArrayList<>();

    public DreamCategoryAdapter2(Context context, List<DreamCategoryEntity> categories) {
        this.context = context;
        if (categories != null) this.categories = categories;
    }

    public void setCategories(List<DreamCategoryEntity> categories) {
        if (categories != null) {
            this.categories = categories;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos < 0 || pos >= categories.size() ? null : categories.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dream_category_second, null);
        }
        TextView nameView = convertView.findViewById(R.id.dream_category_second_item_text_view);
        DreamCategoryEntity category = categories.get(pos);
        nameView.setText(category != null ? category.getName() : "");
        nameView.setSelected(category != null && category.isSelect());
        return convertView;
    }
}
