/*
 * Shows DreamCategoryEntity rows, each with its name and, for top-level categories, a drawable
 * looked up by a name built from the category id. Rows reuse a DreamCategoryHolder stored as the
 * view tag. getIconResId is public, so it can also be called outside getView.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.database.entity.DreamCategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class DreamCategoryAdapter extends BaseAdapter {
    private Context context;
    private List<DreamCategoryEntity> categories = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public DreamCategoryAdapter(Context context, List<DreamCategoryEntity> categories) {
        this.context = context;
        // A null list is ignored and the empty default stays; setCategories likewise skips null
        // without a refresh.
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
    public long getItemId(int pos) {
        return pos;
    }

    public DreamCategoryEntity getCategory(int pos) {
        if (pos < 0 || pos >= categories.size()) {
            return null;
        }
        return categories.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View row;
        DreamCategoryHolder holder;
        if (convertView == null) {
            row = View.inflate(context, R.layout.item_dream_category, null);

            ImageView imageView = row.findViewById(R.id.dream_category_item_image_view);
            TextView textView = row.findViewById(R.id.dream_category_item_text_view);

            holder = new DreamCategoryHolder();
            holder.iconView = imageView;
            holder.nameText = textView;

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (DreamCategoryHolder) row.getTag();
        }

        // get(pos) has no bounds check, so pos must be below getCount; a null element shows empty
        // text and gets icon id 0.
        DreamCategoryEntity category = categories != null ? categories.get(pos) : null;
        // text
        if (category != null) {
            holder.nameText.setText(category.getName());
        } else {
            holder.nameText.setText("");
        }
        // icon
        int iconId = getIconResId(category);
        // The icon is set on every bind, including id 0, so a recycled row does not keep the
        // previous category's resource id.
        holder.iconView.setImageResource(iconId);

        return row;
    }

    public int getIconResId(DreamCategoryEntity entity) {
        if (entity != null && entity.getParent() == 0) {// only top level category has icon
            String packageName = context.getPackageName();
            String idName = "dream_icon_category_" + entity.getId();// drawable resource name, e.g. "dream_icon_category_4"
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no drawable of that name exists, so a top-level id
            // without a matching resource also yields 0; for example, id 12 looks up
            // dream_icon_category_12.
            int iconId = resources.getIdentifier(idName, "drawable", packageName);

            return iconId;
        }

        return 0;
    }

    private class DreamCategoryHolder {
        ImageView iconView;
        TextView nameText;
    }
}
