package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.activity.DreamDetailActivity;
import com.rj.huangli.adapter.DreamObjectAdapter;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.List;

/**
 * One root category's block on the dream home page: its icon and name, a grid of some of its
 * dreams (a tap opens the dream), and "more", which the listener answers with the category.
 */
public class DreamCategoryMainView extends LinearLayout {

    public interface OnMoreActionListener {
        void onMoreAction(DreamCategoryEntity category);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final DreamObjectAdapter adapter;
    private DreamCategoryEntity category;
    private OnMoreActionListener moreListener;

    public DreamCategoryMainView(Context context) {
        this(context, null);
    }

    public DreamCategoryMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this layout, so the ids below are found among its children.
        inflate(context, R.layout.view_dream_category_main, this);
        iconView = findViewById(R.id.dream_category_main_icon);
        titleView = findViewById(R.id.dream_category_main_title);
        MeasureGridView gridView = findViewById(R.id.dream_category_main_grid);
        adapter = new DreamObjectAdapter(context, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Drops fast repeat taps so one dream is not opened twice.
            if (RapidClickGuard.isRapidClick()) {
                return;
            }
            DreamEntity dream = adapter.getObject(position);
            // Positions with no dream do nothing.
            if (dream != null) {
                DreamDetailActivity.startDetail(getContext(), dream.getId());
            }
        });
        findViewById(R.id.dream_category_main_more).setOnClickListener(new ThrottledClickListener(v -> {
            // Does nothing until setData has given a non-null category.
            if (moreListener != null && category != null) {
                moreListener.onMoreAction(category);
            }
        }));
    }

    public void setData(DreamCategoryEntity category, List<DreamEntity> dreams) {
        this.category = category;
        titleView.setText(category != null ? category.getName() : "");
        // A null category clears the title and, through resource 0, the icon.
        iconView.setImageResource(category != null ? category.getIconResourceId() : 0);
        // dreams goes to the adapter as given.
        adapter.setObjects(dreams);
    }

    public void setMoreListener(OnMoreActionListener listener) {
        this.moreListener = listener;
    }
}
