/*
 * Lays out a province's cities three to a row, where tapping a city opens a panel under that row
 * with a grid of its districts. getView binds names and click handlers for each row. Each city's
 * click handler closes whichever panel is open, loads districts from CityDatabase, marks the
 * column with an arrow and a highlight, and animates the new panel open. Only one row is open at a
 * time; selectedHolder and selectedRow track it, and getView clears them when a recycled view
 * holding the open panel is reused for another row. Tapping a district passes its CommonCity to
 * the OnCitySelectedListener.
 */
package com.rj.huangli.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class ExpandCityAdapter extends BaseAdapter {
    
    /**
     * 每行3列显示城市
     */
    private static final int COLUMN_COUNT = 3;

    /**
     * 列表中的城市数据
     */
    private List<String> cities = new ArrayList<>();

    /**
     * 当前展开的项
     */
    private CityViewHolder selectedHolder;

    /**
     * 当前展开项所在的行
     */
    private int selectedRow = -1;

    /**
     * Province passed with each city to the district query, so the city is looked up within this
     * province.
     */
    private String province;
    private Context context;

    /**
     * 城市选择回调接口
     */
    private OnCitySelectedListener citySelectedListener;

    @Override
    public Object getItem(int position) {
        return getCityAt(position);
    }

    public ExpandCityAdapter(Context context, List<String> cities, String province) {
        this.context = context;
        this.province = province;
        // A null list is ignored and the empty default kept; setCities does the same, so cities is
        // never null.
        if (cities != null) {
            this.cities = cities;
        }
    }
    
    public void setCities(List<String> cities) {
        if (cities != null) {
            this.cities = cities;
            // Replacing the list does not close an open panel; selectedHolder and selectedRow keep
            // their values.
            notifyDataSetChanged();
        }
    }
    
    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.citySelectedListener = listener;
    }

    @Override
    public int getCount() {
        // One row per three cities, rounding up: 7 cities give 7 / 3 = 2, plus 1 for the
        // remainder, so 3 rows; an empty list gives 0.
        int count = cities.size() / COLUMN_COUNT;
        if (cities.size() % COLUMN_COUNT > 0) {
            count += 1;
        }
        return count;
    }
    
    public String getCityAt(int index) {
        if (index >= 0 && index * COLUMN_COUNT < cities.size()) {
            return cities.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            // The child lookups run only when a view is first inflated; the holder kept in the tag
            // spares them on reuse.
            convertView = View.inflate(context, R.layout.item_expand_city, null);
            TextView leftCityTextView = (TextView) convertView.findViewById(R.id.expand_city_item_name_left_view);
            TextView middleCityTextView = (TextView) convertView.findViewById(R.id.expand_city_item_name_middle_view);
            TextView rightCityTextView = (TextView) convertView.findViewById(R.id.expand_city_item_name_right_view);

            View expandCityItemContainer = convertView.findViewById(R.id.expand_city_item_container);
            View leftArrow = convertView.findViewById(R.id.expand_city_item_left_arrow);
            View middleArrow = convertView.findViewById(R.id.expand_city_item_middle_arrow);
            View rightArrow = convertView.findViewById(R.id.expand_city_item_right_arrow);
            GridView districtGridView = (GridView) convertView.findViewById(R.id.expand_city_item_grid_view);

            holder = new CityViewHolder();
            holder.leftText = leftCityTextView;
            holder.middleText = middleCityTextView;
            holder.rightText = rightCityTextView;
            holder.expandPanel = expandCityItemContainer;

            holder.leftArrow = leftArrow;
            holder.middleArrow = middleArrow;
            holder.rightArrow = rightArrow;
            holder.districtGrid = districtGridView;

            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
            // The open row's view now shows another row: it closes, and no row stays open.
            if (holder == selectedHolder && position != selectedRow) {
                holder.expandPanel.setVisibility(View.GONE);
                holder.leftArrow.setVisibility(View.INVISIBLE);
                holder.middleArrow.setVisibility(View.INVISIBLE);
                holder.rightArrow.setVisibility(View.INVISIBLE);
                resetItemStyles(holder);
                selectedHolder = null;
            }
        }
        // Texts and clicks both index cities as row * 3 + column, so they stay in step.
        bindTexts(position, holder);
        bindClicks(position, holder);
        return convertView;
    }
    
    private void bindClicks(int position, CityViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Row 2 covers indexes 6, 7 and 8; only cells that have a city get a listener, each
        // wrapped in ThrottledClickListener.
        int leftPosition = position * COLUMN_COUNT;
        if (leftPosition < cities.size()) {
            OnLimitClickListener listener = new CityClickListener(holder, position, leftPosition, 0);
            holder.leftText.setOnClickListener(new ThrottledClickListener(listener));
        }
        int middlePosition = leftPosition + 1;

        if (middlePosition < cities.size()) {
            OnLimitClickListener listener = new CityClickListener(holder, position, middlePosition, 1);
            holder.middleText.setOnClickListener(new ThrottledClickListener(listener));
        }
        int rightPosition = leftPosition + 2;
        if (rightPosition < cities.size()) {
            OnLimitClickListener listener = new CityClickListener(holder, position, rightPosition, 2);
            holder.rightText.setOnClickListener(new ThrottledClickListener(listener));
        }
    }
    
    /**
     * Restores the normal text colour and background on all three cells of the row.
     */
    private void resetItemStyles(CityViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.leftText.setTextColor(context.getResources().getColor(R.color.common_city_text_normal_color));
        holder.leftText.setBackgroundResource(R.drawable.city_bg_item);
        holder.middleText.setTextColor(context.getResources().getColor(R.color.common_city_text_normal_color));
        holder.middleText.setBackgroundResource(R.drawable.city_bg_item);
        holder.rightText.setTextColor(context.getResources().getColor(R.color.common_city_text_normal_color));
        holder.rightText.setBackgroundResource(R.drawable.city_bg_item);
    }

    private void highlightItem(CityViewHolder holder, int column) {
        if (holder == null) {
            return;
        }
        // The other cells are cleared first; a column outside 0 to 2 leaves all three in normal
        // style.
        resetItemStyles(holder);
        TextView targetCity = null;
        switch (column) {
            case 0:
                targetCity = holder.leftText;
                break;
            case 1:
                targetCity = holder.middleText;
                break;
            case 2:
                targetCity = holder.rightText;
                break;
            default:
                break;
        }
        if (targetCity != null) {
            targetCity.setTextColor(Color.WHITE);
            targetCity.setBackgroundResource(R.drawable.city_bg_item_selected);
        }
        
    }
    
    private void bindTexts(int position, CityViewHolder holder) {
        if (holder == null) {
            return;
        }
        int leftPosition = position * COLUMN_COUNT;
        // Cells past the end of the list become INVISIBLE rather than GONE, so the last row keeps
        // its three-column spacing; with 7 cities, row 2 shows only its left cell. Null names show
        // as empty text.
        if (leftPosition < cities.size()) {
            String leftName = cities.get(leftPosition);
            holder.leftText.setVisibility(View.VISIBLE);
            holder.leftText.setText(leftName == null ? "" : leftName);
        } else {
            holder.leftText.setVisibility(View.INVISIBLE);
        }
        
        int middlePosition = leftPosition + 1;
        if (middlePosition < cities.size()) {
            String middleName = cities.get(middlePosition);
            holder.middleText.setVisibility(View.VISIBLE);
            holder.middleText.setText(middleName == null ? "" : middleName);
        } else {
            holder.middleText.setVisibility(View.INVISIBLE);
        }
        
        int rightPosition = leftPosition + 2;
        if (rightPosition < cities.size()) {
            String rightName = cities.get(rightPosition);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(rightName == null ? "" : rightName);
        } else {
            holder.rightText.setVisibility(View.INVISIBLE);
        }
    }
    
    private void dispatchCitySelected(CommonCity city) {
        // Does nothing when no listener has been set.
        if (citySelectedListener != null) {
            citySelectedListener.onCitySelected(city);
        }
    }


    /**
     * 主城市点击事件<br>
     * 主城市点击后：区县需要可见，此时判断是否有选中的城市，
     * 有则此城市收缩，当前选中城市展开若有区县，展开区县列表
     */
    private class CityClickListener implements OnLimitClickListener {

        /**
         * Row and holder are captured at bind time; row is stored into selectedRow once this panel
         * opens.
         */
        private int row; 
        private int cityIndex;
        private CityViewHolder holder;
        private int column;

        CityClickListener(CityViewHolder holder, int row, int cityIndex, int column) {
            this.holder = holder;
            this.row = row;
            this.cityIndex = cityIndex;
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            try {
                // cities may have been replaced since binding, so the index is checked again
                // before use.
                if (cityIndex < 0 || cityIndex >= cities.size()) {
                    return;
                }
                // A panel is already open, possibly this row's own. The highlight moves at once,
                // the old panel animates shut, and only when that ends are districts loaded and
                // this panel opened. If it is the same row, the same panel closes and reopens.
                if (selectedHolder != null) {
                    ExpandCityAdapter.this.resetItemStyles(selectedHolder);
                    ExpandCityAdapter.this.highlightItem(holder, column);
                    ValueAnimator a = createHeightAnimator(selectedHolder.expandPanel, false);
                    if (a != null) {
                        a.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // 上一个折叠完毕后，再展开当前holder
                                selectedHolder.expandPanel.setVisibility(View.GONE);
                                selectedHolder = null;
                                loadDistricts(cities.get(cityIndex), column, holder);
                                holder.expandPanel.setVisibility(View.VISIBLE);

                                // selectedRow changes only here and in the branch below, always
                                // together with selectedHolder.
                                selectedHolder = holder;
                                selectedRow = row;
                                createHeightAnimator(holder.expandPanel, true).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        a.start();
                    }
                } else {
                    // No panel is open. The panel is filled and made visible before
                    // createHeightAnimator reads its height.
                    loadDistricts(cities.get(cityIndex), column, holder);
                    holder.expandPanel.setVisibility(View.VISIBLE);
                    highlightItem(holder, column);
                    selectedHolder = holder;
                    selectedRow = row;
                    ValueAnimator a = createHeightAnimator(holder.expandPanel, true);
                    if (a != null) {
                        a.start();
                    }
                }
            } catch (Exception e) {
                // Any exception, an index error included, is printed and the click is dropped.
                e.printStackTrace();
            }
        }

        private ValueAnimator createHeightAnimator(final View panel, final boolean expand) {
            if (panel == null) {
                return null;
            }
            // The height is read once, when the animator is built. Each frame sets
            // layoutParams.height to that height times the animated fraction, so a 300 px panel at
            // 0.5 is 150 px. Both directions take 150 ms.
            final int targetHeight = DensityUtils.getViewHeight(panel);

            ValueAnimator a;
            if (expand) {
                a = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(150);
            } else {
                a = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(150);
            }
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null) {
                        return;
                    }
                    float v = (Float) animation.getAnimatedValue();
                    int realHeight = (int) (targetHeight * v);
                    ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                    if (layoutParams == null) {
                        return;
                    }
                    layoutParams.height = realHeight;
                    // Setting layoutParams.height alone does not resize the panel; requestLayout
                    // makes the new height apply on the next layout pass.
                    panel.requestLayout();
                }
            });
            return a;
        }

        private void loadDistricts(String city, int column, CityViewHolder holder) {
            if (holder == null) {
                return;
            }
            // An empty city or an out-of-range column empties the grid and leaves the arrows
            // unchanged.
            if (TextUtils.isEmpty(city) || column < 0 || column >= COLUMN_COUNT) {
                holder.districtGrid.setAdapter(null);
                return;
            }
            // Only the arrow under the tapped column is shown.
            if (column == 0) {
                holder.leftArrow.setVisibility(View.VISIBLE);
                holder.middleArrow.setVisibility(View.INVISIBLE);
                holder.rightArrow.setVisibility(View.INVISIBLE);
            } else if (column == 1) {
                holder.leftArrow.setVisibility(View.INVISIBLE);
                holder.middleArrow.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.leftArrow.setVisibility(View.INVISIBLE);
                holder.middleArrow.setVisibility(View.INVISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
            }

            List<CommonCity> districts = CityDatabase.getCitiesByLeaderAndProvince(province, city);
            // No districts found also empties the grid, so the panel shows nothing.
            if (districts != null && districts.size() > 0) {
                int paddingLeft = holder.districtGrid.getPaddingLeft();
                int paddingRight = holder.districtGrid.getPaddingRight();
                int horizontalSpace = 10; // 横向间距10dp
                // Three cells per grid row share the screen width minus the paddings and three 10
                // dp gaps; on a 1080 px screen with no padding and 10 dp = 30 px, (1080 - 90) / 3
                // = 330 px each.
                int itemWidth = (DensityUtils.getScreenWidth() - paddingLeft - paddingRight - DensityUtils.dp2px(horizontalSpace) * COLUMN_COUNT) / COLUMN_COUNT;
                CommonCityAdapter adapter = new CommonCityAdapter(context, districts, itemWidth);
                holder.districtGrid.setAdapter(adapter);
                holder.districtGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (RapidClickGuard.isRapidClick()) { // 快速点击冷却中，直接返回
                                return;
                            }
                            // Only CommonCity items reach the listener; anything else is ignored.
                            Object districtItem = parent.getItemAtPosition(position);
                            if (districtItem != null && districtItem instanceof CommonCity) {
                                CommonCity child = (CommonCity) districtItem;
                                dispatchCitySelected(child);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                adapter.notifyDataSetChanged();
            } else {
                holder.districtGrid.setAdapter(null);
            }
        }
    }
    
    /**
     * Views of one row, found once per inflated view and kept in its tag; selectedHolder compares
     * against this object's identity.
     */
    private class CityViewHolder {
        View expandPanel;

        TextView leftText;
        TextView middleText;
        TextView rightText;

        View leftArrow;
        View middleArrow;
        View rightArrow;

        GridView districtGrid;
    }
    
    /**
     * Receives the district tapped in an open panel.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(CommonCity city);
    }
}
