/*
 * Feeds a list or grid of CommonCity entries, showing each city's getCityZh name and always hiding
 * the row's location marker. Rows are inflated once and then reused through the CityHolder stored
 * as the view tag. When a positive maxWidth is given, fitCityName compares the measured name
 * width, taken at the area_normal_text_size dimension, against the row's padded width. Names that
 * do not fit drop from size 15 to 12.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonCityAdapter extends BaseAdapter {
    private Context context;
    private List<CommonCity> cities = new ArrayList<>();
    /**
     * Cell width in pixels used for fitting names; it stays 0 with the two-argument constructor,
     * and then fitCityName always uses size 15.
     */
    private int maxWidth;
    /**
     * Pixel size read from resources and used only for measuring names; it is never applied to the
     * view.
     */
    private float textSize;

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public CommonCityAdapter(Context context, List<CommonCity> cities) {
        this.context = context;
        Resources res = context.getResources();
        textSize = res.getDimension(R.dimen.area_normal_text_size);
        // A null list is ignored, so the empty default keeps getCount at 0; a non-null list is
        // kept by reference, not copied.
        if (cities != null) this.cities = cities;
    }

    public CommonCityAdapter(Context context, List<CommonCity> cities, int maxWidth) {
        this.context = context;
        Resources res = context.getResources();
        textSize = res.getDimension(R.dimen.area_normal_text_size);
        this.maxWidth = maxWidth;
        if (cities != null) this.cities = cities;
    }

    public void setCities(List<CommonCity> cities) {
        if (cities != null) {
            this.cities = cities;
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

    public CommonCity getCity(int pos) {
        if (pos < 0 || pos >= cities.size()) {
            return null;
        }
        return cities.get(pos);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        CityHolder holder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_area_city, null);

            TextView nameText = view.findViewById(R.id.area_city_item_name_view);
            View locationView = view.findViewById(R.id.area_city_item_location_view);

            holder = new CityHolder();
            holder.nameText = nameText;
            holder.locationView = locationView;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CityHolder) view.getTag();
        }

        // cities.get is called here without the bounds check of getCity, so pos must be below
        // getCount.
        fitCityName(holder.nameText, cities.get(pos).getCityZh());
        holder.locationView.setVisibility(View.GONE);
        return view;
    }

    private void fitCityName(TextView nameView, String cityZh) {
        if (nameView == null) {
            return;
        }

        if (maxWidth <= 0) {
            nameView.setTextSize(15);
            nameView.setText(cityZh);
            return;
        }

        int left = nameView.getPaddingLeft();
        int right = nameView.getPaddingRight();
        // Example: maxWidth 200 with 10 px padding on each side gives 180; a name measuring 180 or
        // more gets size 12, and one measuring 179 keeps 15.
        int correctWidth = maxWidth - left - right;// correct effective width
        int width = DensityUtils.measureTextWidth(cityZh, textSize);
        if (width >= correctWidth) {// text does not fit the available width
            // setTextSize(float) takes scaled-pixel units, while textSize and the widths compared
            // above are pixels.
            nameView.setTextSize(12);
            nameView.setText(cityZh);
        } else {// text fits the available width
            nameView.setTextSize(15);
            nameView.setText(cityZh);
        }
    }

    private class CityHolder {
        TextView nameText;
        View locationView;
    }
}
