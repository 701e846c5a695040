/*
 * Dream home screen with a grid of hot dreams, a grid of root categories, and below them one
 * DreamCategoryMainView per root category listing some of its dreams. Hot dreams and root
 * categories are read in onCreate. The per-category dream lists are read on an IO thread when the
 * view is created and turned into views on the main thread. Taps open a dream's detail or ask the
 * host activity to show the category fragment for the chosen category. A back-to-top button
 * appears after scrolling past about one screen.
 */
package com.rj.huangli.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.activity.DreamDetailActivity;
import com.rj.huangli.adapter.DreamCategoryAdapter;
import com.rj.huangli.adapter.DreamObjectAdapter;
import com.rj.huangli.database.DreamDatabaseManager;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.utils.CompletableCallback;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.ObjectArrayUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.CustomScrollView;
import com.rj.huangli.view.DreamCategoryMainView;
import com.rj.util.analytics.EventTracker;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DreamHomeFragment extends CalendarBaseFragment implements DreamCategoryMainView.OnMoreActionListener {

    private List<DreamEntity> hotDreams;
    private List<DreamCategoryEntity> categories;
    /**
     * Index i holds the dreams for categories.get(i); addCategoryViews relies on this pairing by
     * index.
     */
    private List<List<DreamEntity>> categoryDreams;

    private GridView hotGridView;
    private GridView categoryGridView;
    private ViewGroup categoryContainer;

    private DreamObjectAdapter hotAdapter;
    private DreamCategoryAdapter categoryAdapter;

    private CustomScrollView scrollView;
    private View backToTopView;
    private int backToTopThreshold;

    /**
     * isIdle reads only element 0.
     */
    private boolean[] busyFlag = {false}; // compute busy flag

    public static DreamHomeFragment newInstance() {
        return new DreamHomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // Asks the database for 8 hot dreams for the top grid.
        hotDreams = DreamDatabaseManager.queryHotDreams(8);
        categories = DreamDatabaseManager.queryRootDreamCategories();

        hotAdapter = new DreamObjectAdapter(getContext(), hotDreams);
        categoryAdapter = new DreamCategoryAdapter(getContext(), categories);

        // Screen height less 120 dp in pixels; for example, on a 1920 px screen at density 3, 1920
        // - 360 = 1560, so the button appears once the content has scrolled more than 1560 px.
        backToTopThreshold = DensityUtils.getScreenHeight() - DensityUtils.dpToPx(120f);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dream_home, container, false);

        hotGridView = (GridView) view.findViewById(R.id.dream_hot_gridview);
        categoryGridView = (GridView) view.findViewById(R.id.dream_category_gridview);
        categoryContainer = (ViewGroup) view.findViewById(R.id.dream_category_main_parent_layout);

        view.findViewById(R.id.dream_main_search_layout).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.showFragment("search", true, false);
                }
            }
        }));

        // 滚动view
        scrollView = (CustomScrollView) view.findViewById(R.id.dream_main_scroll_view);
        backToTopView = view.findViewById(R.id.dream_main_back_to_top_view);
        backToTopView.setVisibility(View.GONE);
        scrollView.setScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
                // t is the vertical scroll offset; visibility changes only when t crosses the
                // threshold, so repeated callbacks on the same side change nothing.
                if (t > backToTopThreshold) {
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
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        }));

        hotGridView.setAdapter(hotAdapter);
        categoryGridView.setAdapter(categoryAdapter);

        hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Drops taps that come too soon after the previous one.
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }
                    Object object = adapterView.getItemAtPosition(i);
                    if (object instanceof DreamEntity) {
                        int id = ((DreamEntity) object).getId();
                        DreamDetailActivity.startDetail(getContext(), id);
                    }
                    // The event is logged even when the item is not a DreamEntity.
                    EventTracker.onEvent("周公解梦详情-点击");
                } catch (Exception e) {
                }
            }
        });

        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                try {
                    Object object = adapterView.getItemAtPosition(i);
                    if (object instanceof DreamCategoryEntity) {
                        if (activity != null) {
                            // The category object is handed to the host, which shows the category
                            // screen for it.
                            activity.showFragmentWithData("category", object);
                        }
                    }
                    EventTracker.onEvent("周公解梦详情-点击");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Started here rather than in initViews; the base class calls createContentView only while
        // contentView is null, so this load runs once per fragment instance.
        loadCategoryDreams();
        return view;
    }

    private void addCategoryViews() {
        // A detached fragment or any missing piece stops here; the context is also needed to build
        // each child view.
        if (!isAdded() || ObjectArrayUtils.anyNull(new Object[]{getContext(), categoryContainer, categories, categoryDreams})) {
            return;
        }
        // Views are added only once; a container that already has children is left as it is.
        if (categoryContainer.getChildCount() > 0) { // has add main view
            return;
        }
        // Mismatched lengths mean the pairing by index cannot hold, so nothing is added.
        if (categories.size() != categoryDreams.size()) { // data not equal
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            DreamCategoryEntity categoryEntity = categories.get(i);
            DreamCategoryMainView mainView = new DreamCategoryMainView(getContext());
            mainView.setData(categoryEntity, categoryDreams.get(i));
            // Each child's more action calls back into onMoreAction on this fragment.
            mainView.setMoreListener(this);
            categoryContainer.addView(mainView);
        }
    }

    private void loadCategoryDreams() {
        if (categories == null) {
            return;
        }
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                categoryDreams = new ArrayList<>();
                // size is never reset inside the loop, so once a direct category is met, it and
                // every later category ask for 6 dreams, while earlier ones ask for 9; for
                // example, categories [plain, direct, plain] get 9, 6 and 6.
                int size = 9;
                for (DreamCategoryEntity category : categories) {
                    if (category.isDirectCategory()) {
                        size = 6;
                    }
                    List<DreamEntity> dreams = DreamDatabaseManager.queryDreamsByFirstCategory(category.getId(), size);
                    categoryDreams.add(dreams);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableCallback() {
                    @Override
                    public void onComplete() {
                        // Runs on the main thread, where the child views are added.
                        addCategoryViews();
                    }
                });
    }

    @Override
    public void onMoreAction(DreamCategoryEntity category) {
        // Does nothing when the category is null or there is no host.
        if (activity != null && category != null) {
            activity.showFragmentWithData("category", category);
        }
    }

    public boolean isIdle() {
        // A null or empty array counts as idle.
        if (busyFlag != null && busyFlag.length > 0) {
            return !busyFlag[0];
        }
        return true;
    }

    /**
     * Nothing to do here, because createContentView already wires every view and starts the load.
     */
    @Override
    protected void initViews(View view) {
    }
}
