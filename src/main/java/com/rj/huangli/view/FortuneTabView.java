/*
 * Builds a horizontal bar of equal-width tabs from a list of labels, each inflated from one item
 * layout, and tracks a single selected index. Each tab's TextView stores its index as a tag.
 * Clicks pass through ThrottledClickListener to onClick, which parses the tag and selects that
 * tab. Selecting marks only the matching child, then fires onTabReSelect for the same index, or
 * onTabSelected followed by onTabUnSelect for the old one.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.utils.NumberParser;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 运势页 Tab 栏组件。
 * <p>
 * 通过 {@link #setTabs(List)} 或 {@link #setTabsWithBackgrounds(List, List)} 设置标签，
 * 并通过 {@link OnTabListener} 监听选中变化。
 */
public class FortuneTabView extends LinearLayout implements OnLimitClickListener {

    private LayoutInflater inflater;
    /**
     * Shared by all tabs: width 0 with weight 1 splits the bar evenly, so four tabs each take a
     * quarter.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Filled by setTabs only; setTabsWithBackgrounds neither clears it nor adds to it.
     */
    public List<View> tabViews = new ArrayList<>();
    private OnTabListener tabListener;
    /**
     * Kept across rebuilds, so newly built tabs start with this index marked as selected.
     */
    private int selectedPosition = 0; // 当前选中的位置

    public FortuneTabView(Context context) {
        super(context);
        initView(context);
    }

    public FortuneTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FortuneTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        inflater = LayoutInflater.from(context);
        itemLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        itemLayoutParams.weight = 1.0f;
    }

    /**
     * 设置 Tab 标签列表。
     *
     * @param tabs Tab 文字列表
     */
    public void setTabs(List<String> tabs) {
        // Null leaves the current tabs in place; a list replaces them. The tag and click listener
        // go on the TextView, while the selected state is set on the inflated root.
        if (tabs == null) return;
        removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabs.size(); i++) {
            String tab = tabs.get(i);
            View view = inflater.inflate(R.layout.fortune_tab_item_layout, null);
            TextView textView = view.findViewById(R.id.tv_tab);
            textView.setText(tab);
            if (selectedPosition == i) {
                view.setSelected(true);
            }
            textView.setTag(Integer.valueOf(i));
            textView.setOnClickListener(new ThrottledClickListener(this));
            addView(view, itemLayoutParams);
            tabViews.add(view);
        }
    }

    /**
     * 设置带背景的 Tab 标签。
     * 要求 texts 和 backgroundSelectors 长度一致，否则隐藏本组件。
     *
     * @param texts               Tab 文字列表
     * @param backgroundSelectors 每个 Tab 的背景资源 ID 列表
     */
    public void setTabsWithBackgrounds(List<String> texts, List<Integer> backgroundSelectors) {
        // A null list or a length mismatch hides the whole view instead of building tabs.
        if (texts == null) {
            setVisibility(GONE);
            return;
        }
        if (backgroundSelectors == null) {
            setVisibility(GONE);
            return;
        }
        if (texts.size() != backgroundSelectors.size()) {
            setVisibility(GONE);
            return;
        }
        removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            View view = inflater.inflate(R.layout.fortune_tab_item_layout, null);
            TextView textView = view.findViewById(R.id.tv_tab);
            textView.setText(text);
            textView.setBackgroundResource(backgroundSelectors.get(i));
            if (selectedPosition == i) {
                view.setSelected(true);
            }
            textView.setTag(Integer.valueOf(i));
            textView.setOnClickListener(new ThrottledClickListener(this));
            addView(view, itemLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // Tags hold Integer indexes, so converting to text and parsing gives the index back.
            int position = NumberParser.parseInt(v.getTag().toString());
            selectTab(position);
        }
    }

    /**
     * 选中指定位置的 Tab。等效于用户点击。
     *
     * @param position Tab 索引（从 0 开始）
     */
    public void selectTab(int position) {
        switchToTab(position);
    }

    /**
     * 切换到指定位置的 Tab，更新选中状态并回调 {@link #tabListener}。
     *
     * @param position 目标 Tab 索引
     */
    private void switchToTab(int position) {
        // Views are updated before the comparison, so a reselect also re-marks them.
        updateSelectedViews(position);
        int lastPosition = selectedPosition;
        if (position == lastPosition) {
            if (tabListener != null) {
                tabListener.onTabReSelect(position);
            }
        } else {
            if (tabListener != null) {
                tabListener.onTabSelected(position, lastPosition);
                // selectedPosition still holds the old index here, so onTabUnSelect receives the
                // same value as lastPosition; the field changes only after both callbacks.
                tabListener.onTabUnSelect(selectedPosition);
            }
            selectedPosition = position;
        }
    }

    /**
     * 获取当前选中的 Tab 索引。
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Marks the child at position and clears all others; an index outside 0..childCount-1 leaves
     * every tab unselected.
     */
    private void updateSelectedViews(int position) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (i == position) {

                    view.setSelected(true);
                } else {
                    view.setSelected(false);

                }

            }
        }
    }

    /**
     * 设置 Tab 切换回调。
     */
    public void setTabListener(OnTabListener listener) {
        this.tabListener = listener;
    }

    public interface OnTabListener {
        /**
         * 切换到新 Tab 时回调
         *
         * @param position     新选中的 Tab 索引
         * @param lastPosition 之前选中的 Tab 索引
         */
        void onTabSelected(int position, int lastPosition);

        /**
         * 取消选中旧 Tab 时回调（在 onTabSelected 之后）
         *
         * @param position 被取消选中的 Tab 索引
         */
        void onTabUnSelect(int position);

        /**
         * 重复点击已选中 Tab 时回调
         *
         * @param position 当前选中的 Tab 索引
         */
        void onTabReSelect(int position);
    }
}
