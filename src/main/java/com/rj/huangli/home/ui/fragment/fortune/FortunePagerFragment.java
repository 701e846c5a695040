/*
 * Fills one vertical list page of fortune content for a single tab, chosen by an integer passed
 * through the fragment arguments. refresh rebuilds the item list from FortuneDataManager (or, for
 * tab 4, from the year object's own conversion), then addTipItems may interleave AdFeedItem rows,
 * and the adapter is told the whole list changed. Ads are inserted only while the page is
 * user-visible and at most once per load, tracked by isResumed and tipsAdded, so onUserVisible
 * retries insertion when a load happened while the page was hidden. refreshPending lets outside
 * code defer a refresh until the fragment is next shown.
 */
package com.rj.huangli.home.ui.fragment.fortune;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.fragment.CalendarBaseFragment;
import com.rj.huangli.home.base.model.AdFeedItem;
import com.rj.huangli.http.entity.tab.fortune.FortuneIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneWeekIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.huangli.http.entity.tab.fortune.FortuneYear;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FortunePagerFragment extends CalendarBaseFragment {

    private static final String ARG_TAB_TYPE = "tabType";

    private FortuneAdapter adapter;
    private List<Object> items;

    private int tabType;

    /**
     * True between onUserVisible and onUserInvisible; addTipItems refuses to insert ads while this
     * is false.
     */
    private boolean isResumed = false;
    /**
     * Set once addTipItems has run its insertion pass for the current item list, even when that
     * pass inserted nothing; cleared whenever the list is reloaded so the next pass can run.
     */
    private boolean tipsAdded = false;
    /**
     * Consumed by onHiddenChanged: when the fragment becomes shown with this set, the flag is
     * cleared and refresh runs once.
     */
    private boolean refreshPending = false;

    /**
     * The tab index is kept in the arguments so it survives recreation; initViews reads it back
     * and falls back to 0, the tab that loads getTodayFortune, when it is absent.
     */
    public static FortunePagerFragment newInstance(int tabType) {
        FortunePagerFragment fragment = new FortunePagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_TYPE, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshPending(boolean pending) {
        this.refreshPending = pending;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_fortune_pager, container, false);
        }
        return null;
    }

    @Override
    protected void initViews(View view) {
        Bundle args = getArguments();
        if (args != null) {
            tabType = args.getInt(ARG_TAB_TYPE, 0);
        }

        // The adapter receives this list object, and loadFortuneItems and addTipItems later clear
        // and refill it rather than assigning a new list.
        items = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.fortuneRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FortuneAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here; if the page is not yet visible, isResumed is still false
        // and the ad rows are left for onUserVisible.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && refreshPending) {
            refreshPending = false;
            refresh();
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        isResumed = true;
        // adapter stays null until initViews has run.
        if (adapter != null) {
            // If ads were inserted just now, row positions shifted and a full refresh is needed;
            // otherwise only the rows the adapter reports as failed ads are rebound, with a
            // negative position meaning there is none.
            if (addTipItems()) {
                adapter.notifyDataSetChanged();
            } else {
                int i = adapter.getFirstAdFailedPos();
                if (i >= 0) {
                    adapter.notifyItemChanged(i);
                }
                int i2 = adapter.getSecondAdFailedPos();
                if (i2 >= 0) {
                    adapter.notifyItemChanged(i2);
                }
            }
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        isResumed = false;
    }

    /**
     * Clears tipsAdded itself because loadFortuneItems returns before resetting it when there is
     * no activity.
     */
    void loadIfReady() {
        tipsAdded = false;
        refresh();
    }

    /**
     * Ads are interleaved into the freshly loaded list, and the adapter is notified only after
     * both steps, so it never sees the list between them.
     */
    void refresh() {
        loadFortuneItems();
        addTipItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFortuneItems() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Clearing in place keeps the list object the adapter was built with; resetting tipsAdded
        // lets ads be inserted into the new content.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        tipsAdded = false;

        UserInformation userInformation = UserInformationPrefs.getUserInformation(activity);
        Calendar calendar = Calendar.getInstance();

        // Any tabType outside 0 to 4 leaves the list empty.
        switch (tabType) {
            case 0: {
                List<Object> todayList = FortuneDataManager.toItemList(
                        FortuneDataManager.getTodayFortune(userInformation, calendar), tabType);
                if (todayList != null) {
                    items.addAll(todayList);
                }
                break;
            }

            case 1: {
                // Works on a copy so calendar keeps the current date; adding 1 to DAY_OF_WEEK
                // moves the date forward one day, rolling into the next month or year as needed.
                // If the copy is null, null is passed on to getTomorrowFortune.
                Calendar tomorrowCalendar = CalendarUtil.copyCalendar(calendar);
                if (tomorrowCalendar != null) {
                    tomorrowCalendar.add(Calendar.DAY_OF_WEEK, 1);
                }
                List<Object> tomorrowList = FortuneDataManager.toItemList(
                        FortuneDataManager.getTomorrowFortune(userInformation, tomorrowCalendar), tabType);
                if (tomorrowList != null) {
                    items.addAll(tomorrowList);
                }
                break;
            }

            case 2: {
                List<Object> weekList = FortuneDataManager.toItemList(
                        FortuneDataManager.getWeekFortune(userInformation), tabType);
                if (weekList != null) {
                    items.addAll(weekList);
                }
                break;
            }

            case 3: {
                List<Object> monthList = FortuneDataManager.toItemList(
                        FortuneDataManager.getMonthFortune(userInformation), tabType);
                if (monthList != null) {
                    items.addAll(monthList);
                }
                break;
            }

            case 4: {
                // Tab 4 skips toItemList and lets the year object build its own rows, using the
                // activity.
                FortuneYear yearFortune = FortuneDataManager.getYearFortune(userInformation);
                if (yearFortune != null) {
                    List<Object> yearList = yearFortune.getYearFortuneConvertList(activity);
                    if (yearList != null) {
                        items.addAll(yearList);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns true only if at least one ad row was inserted; the pass runs at most once per load
     * because tipsAdded is set before any item is examined.
     */
    private boolean addTipItems() {
        if (FortuneTabFragment.adEnabled && !tipsAdded && isResumed && ListUtils.getSize(items) > 0) {
            tipsAdded = true;
            boolean changed = false;
            List<Object> newList = new ArrayList<>();
            for (Object item : items) {
                newList.add(item);
                // The result depends only on tabType, so on an index-only tab every item gets a
                // 1308 ad after it, whatever its type.
                boolean c = FortuneDataManager.isIndexOnlyTab(tabType);
                // For a tab that is not index-only and items [FortuneWhole, FortuneIndex, other],
                // the new list is [FortuneWhole, ad 1307, FortuneIndex, ad 1308, other] and
                // changed is true.
                if (item instanceof FortuneWhole && !c) {
                    newList.add(new AdFeedItem(1307, "", "", true));
                    changed = true;
                } else if (item instanceof FortuneIndex || item instanceof FortuneWeekIndex || c) {
                    newList.add(new AdFeedItem(1308, "", "", true));
                    changed = true;
                }
            }
            items.clear();
            items.addAll(newList);
            return changed;
        }
        return false;
    }
}
