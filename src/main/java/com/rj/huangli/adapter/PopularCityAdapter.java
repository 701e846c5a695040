/*
 * Shows popular city names, held as plain strings, in the item_popular_city layout, reusing a
 * PopularCityHolder per row. The row whose name equals the literal "定位" has its location marker
 * shown, and every other row hides it.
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

public class PopularCityAdapter extends BaseAdapter {
    private Context context;
    private List<String> cities = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public PopularCityAdapter(Context context, List<String> cities) {
        this.context = context;
        if (cities != null) this.cities = cities;
    }

    public void setCities(List<String> cities) {
        if (cities != null) {
            this.cities = cities;
            // Null is ignored with no refresh; a non-null list is kept by reference, so later
            // edits by the caller appear after the next notify.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public String getCity(int pos) {
        if (pos < 0 || pos >= cities.size()) {
            return null;
        }
        // Out-of-range positions give null instead of throwing.
        return cities.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        PopularCityHolder holder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_popular_city, null);

            TextView nameText = view.findViewById(R.id.popular_city_item_name_view);
            View locationView = view.findViewById(R.id.popular_city_item_location_view);

            holder = new PopularCityHolder();
            holder.nameText = nameText;
            holder.locationView = locationView;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PopularCityHolder) view.getTag();
        }

        holder.nameText.setText(cities.get(pos));
        // equals is called on the element itself, so list entries must be non-null; the else
        // branch resets visibility so a recycled row does not keep the marker.
        if (cities.get(pos).equals("定位")) {
            holder.locationView.setVisibility(View.VISIBLE);
        } else {
            holder.locationView.setVisibility(View.GONE);
        }

        return view;
    }

    private class PopularCityHolder {
        TextView nameText;
        View locationView;
    }
}
