package com.rj.huangli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.database.entity.DreamCategoryEntity;

import java.util.List;

/**
 * The child categories of a dream category by name, the selected one (isSelect) marked; the list
 * is held as {@link DreamCategoryAdapter} holds it.
 */
public class DreamCategoryAdapter2 extends DreamCategoryAdapter {
    private final Context context;

    public DreamCategoryAdapter2(Context context, List<DreamCategoryEntity> categories) {
        super(context, categories);
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The layout is inflated only when no row is given, and
        // without a parent.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dream_category_second, null);
        }
        TextView nameView = convertView.findViewById(R.id.dream_category_second_item_text_view);
        // Text and selection are set on every call, so a recycled row never keeps the last
        // category's state. A missing category shows as empty and unselected.
        DreamCategoryEntity category = getCategory(pos);
        nameView.setText(category != null ? category.getName() : "");
        nameView.setSelected(category != null && category.isSelect());
        return convertView;
    }
}
