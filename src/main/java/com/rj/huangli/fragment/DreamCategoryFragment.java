/*
 * Shows one dream category: its subcategories sit in a grid inside a list header, and the dreams
 * of the selected subcategory fill the list below. onCreate looks up the category from the
 * argument id. initViews then loads its children and triggers onRefresh, which selects the
 * remembered index. loadDreams reads the dreams on an IO thread and hands them to the list adapter
 * on the main thread. Tapping the search bar asks the host to show the search fragment, and a
 * back-to-top button appears once the list has scrolled about one screenful of rows.
 */
package com.rj.huangli.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.adapter.DreamCategoryAdapter2;
import com.rj.huangli.adapter.DreamListAdapter;
import com.rj.huangli.database.DreamDatabaseManager;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.utils.CompletableCallback;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DreamCategoryFragment extends CalendarBaseFragment {

    /**
     * Argument key whose int value is the id of the parent category to show.
     */
    public static final String CATEGORY_ID_KEY = "category_id";
    private DreamCategoryEntity category;

    private View searchLayout;

    private GridView secondGridView;
    private TextView titleView;
    private TextView secondTitleView;
    private List<DreamCategoryEntity> categories;

    private ListView dropDownListView;
    private DreamListAdapter dropDownAdapter;
    private View headerGridLayout;
    private View backToTopView;

    private List<DreamEntity> dreams = new ArrayList<>();
    /**
     * Starts at 0, so the first refresh selects the first subcategory; the fragment instance keeps
     * it across view recreations.
     */
    private int selectedIndex;
    private DreamCategoryEntity selectedCategory;
    private DreamCategoryAdapter2 categoryAdapter;
    /**
     * -1 means not yet measured; the first scroll callback that sees more than one visible row
     * stores that row count here.
     */
    private int scrollThreshold = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        if (getArguments() != null) {
            // Without arguments category stays null, so the title becomes empty and the
            // subcategory list stays the empty one created below.
            category = DreamDatabaseManager.queryDreamCategoryById(getArguments().getInt(CATEGORY_ID_KEY));
        }
        categories = new ArrayList<>();
        categoryAdapter = new DreamCategoryAdapter2(getContext(), categories);

        dropDownAdapter = new DreamListAdapter(getContext(), false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dream_category, container, false);

        searchLayout = view.findViewById(R.id.dream_category_search_layout);
        searchLayout.requestFocus();
        searchLayout.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.showFragment("search", true, false);
                }

                if (searchLayout != null) {
                    searchLayout.requestFocus();
                }
            }
        }));

        // 列表view
        dropDownListView = (ListView) view.findViewById(R.id.dream_category_drop_down_list_view);
        View headerView = inflater.inflate(R.layout.item_dream_category_drop_down_header, null);
        // The header becomes list position 0 and scrolls with the dreams; it is wired here because
        // initViews and onRefresh, which run after createContentView, use headerGridLayout,
        // titleView and secondTitleView.
        initHeader(headerView);
        dropDownListView.addHeaderView(headerView);
        dropDownListView.setAdapter(dropDownAdapter);

        // 返回顶部
        backToTopView = view.findViewById(R.id.dream_category_back_to_top_view);
        backToTopView.setVisibility(View.GONE);
        dropDownListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A single visible row, or none, gives no usable measure, so such callbacks are
                // ignored.
                if (visibleItemCount <= 1) {
                    return;
                }
                if (visibleItemCount > 0 && scrollThreshold <= 1) {
                    scrollThreshold = visibleItemCount;
                }
                if (scrollThreshold <= 1) {
                    return;
                }
                // Example: if the first measured count is 8, the button shows once the first
                // visible position is 7 or more and hides again below that; the header counts as
                // position 0.
                if (firstVisibleItem >= (scrollThreshold - 1)) {
                    if (backToTopView.getVisibility() != View.VISIBLE) {
                        backToTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backToTopView.getVisibility() == View.VISIBLE) {
                        backToTopView.setVisibility(View.GONE);
                    }
                }
            }
        });
        backToTopView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                if (dropDownListView != null) {
                    // Scrolls to position 0, the header, aligned with the top, over 150 ms.
                    dropDownListView.smoothScrollToPositionFromTop(0, 0, 150);
                }
            }
        }));

        return view;
    }

    @Override
    protected void initViews(View view) {
        // load categories
        if (category != null) {
            // Replaces the list created in initData; the adapter receives the new list just below.
            categories = DreamDatabaseManager.queryDreamCategoriesByParent(category.getId());
        }

        // The grid is hidden only when there is exactly one subcategory or none; a null result
        // keeps it visible.
        if (categories == null || categories.size() > 1) {
            headerGridLayout.setVisibility(View.VISIBLE);
        } else {
            headerGridLayout.setVisibility(View.GONE);
        }

        categoryAdapter.setCategories(categories);
        // contentView is already set when initViews runs, so this always reaches onRefresh here
        // and selects a subcategory before loadDreams needs selectedCategory.
        refreshIfCreated();
        // load list
        loadDreams();
    }

    @Override
    protected void onRefresh() {
        titleView.setText(category != null ? category.getName() : "");
        selectCategory(selectedIndex);
    }

    private void initHeader(View headerView) {
        this.headerGridLayout = headerView.findViewById(R.id.dream_category_header_grid_layout);
        titleView = (TextView) headerView.findViewById(R.id.dream_category_title_view);
        secondGridView = (GridView) headerView.findViewById(R.id.dream_category_second_gridview);
        secondTitleView = (TextView) headerView.findViewById(R.id.dream_category_second_title_view);

        secondGridView.setAdapter(categoryAdapter);
        secondGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the cell that is already selected neither reselects nor reloads.
                if (position == selectedIndex) { // 已经选中
                    return;
                }
                selectCategory(position);
                loadDreams();
            }
        });
    }

    private void selectCategory(int index) {
        // An out-of-range index, or null categories, keeps the previous selection and only
        // rewrites the subtitle from selectedCategory.
        if (categories != null && index >= 0 && index < categories.size()) {
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSelect(i == index);
            }
            selectedIndex = index;
            selectedCategory = categories.get(selectedIndex);
            categoryAdapter.notifyDataSetChanged();
        }
        secondTitleView.setText(selectedCategory != null ? selectedCategory.getName() : "");
    }

    private void loadDreams() {
        if (selectedCategory == null) {
            return;
        }
        // The body runs on an IO thread and writes the dreams field; the main-thread callback then
        // reads that field as it stands when the callback runs.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                // Wiki categories are split by a flag into two groups. Each group gets a
                // placeholder entry with id -1 and a section name in front of it, added only when
                // that group has results. For example, 3 flagged and 0 unflagged dreams give 4
                // entries.
                if (selectedCategory.isDreamWiKi()) {
                    List<DreamEntity> hotDreams = DreamDatabaseManager.queryDreamsBySecondCategoryWithFlag(selectedCategory.getId(), true);
                    List<DreamEntity> byWiki = DreamDatabaseManager.queryDreamsBySecondCategoryWithFlag(selectedCategory.getId(), false);
                    dreams = new ArrayList<>();
                    if (hotDreams != null && hotDreams.size() > 0) {
                        DreamEntity hot = new DreamEntity();
                        hot.setId(-1); // header view
                        hot.setName("热门百科");
                        dreams.add(hot);
                        dreams.addAll(hotDreams);
                    }
                    if (byWiki != null && byWiki.size() > 0) {
                        DreamEntity dream = new DreamEntity();
                        dream.setId(-1); // header view
                        dream.setName("百科大全");
                        dreams.add(dream);
                        dreams.addAll(byWiki);
                    }

                } else {
                    dreams = DreamDatabaseManager.queryDreamsBySecondCategory(selectedCategory.getId());
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableCallback() {
                    @Override
                    public void onComplete() {
                        // The fragment may have been detached while the query ran, in which case
                        // the result is dropped.
                        if (!isAdded() || dropDownAdapter == null) {
                            return;
                        }
                        // The adapter is told whether the list is wiki style, which is the case
                        // that contains the id -1 header entries.
                        dropDownAdapter.setData(dreams, selectedCategory != null && selectedCategory.isDreamWiKi());
                    }
                });
    }
}
