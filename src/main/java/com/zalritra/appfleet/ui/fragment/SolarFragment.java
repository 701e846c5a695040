/*
 * Builds a list of 24 solar-term entries grouped under year headers, starting with the terms the
 * calendar library returns for the current year and topping up with the earliest terms of the next
 * year. initView finds the list and then calls isReady, which fills solarTermItems and creates the
 * adapter with parallel section labels and counts. setupListView must run after that, because it
 * hands the same adapter to the list as both its data source and the scroll listener for the
 * pinned header.
 */
package com.zalritra.appfleet.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.base.BaseSupportFragment;
import com.zalritra.appfleet.bean.FestivalSolarTermItem;
import com.zalritra.appfleet.h.LunarCalendar;
import com.zalritra.appfleet.l.AnalyticsEvent;
import com.zalritra.appfleet.l.AnalyticsTracker;
import com.zalritra.appfleet.ui.adapter.SolarTermAdapter;
import com.zalritra.appfleet.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SolarFragment extends BaseSupportFragment {

    private PinnedHeaderListView listView;

    private SolarTermAdapter adapter;

    /**
     * Cleared at the start of each isReady call, so running it again does not append to the old
     * entries.
     */
    private List<FestivalSolarTermItem> solarTermItems = new ArrayList<>();;

    /**
     * Return a new instance
     *
     * @return SolarFragment instance
     */
    public static SolarFragment getFragmentHandler() {
        // The arguments are an empty Bundle, and nothing in this class reads them.
        SolarFragment fragment = new SolarFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_festival;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(R.id.twenty_four_st_list_view);

        // 计算节气数据
        isReady();

        // 设置列表Adapter与置顶Header
        setupListView();
    }

    /**
     * Also logs the page-view analytics event each time it runs. sections and counts are parallel
     * arrays: entry k is a year label and the number of consecutive items in solarTermItems that
     * fall under it.
     */
    private void isReady() {

        AnalyticsTracker.onEvent(AnalyticsEvent.ANALYZE_EVENT_PUBLICSOLARTERMSPAGE.getValue());

        // 一共展示24个节气，今年剩余不足时用下一年的补齐
        int viewTypeCount = 24;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String[] sections;
        int[] counts;

        int solarSize = 0;

        solarTermItems.clear();
        List<FestivalSolarTermItem> temp = LunarCalendar.getSolarTerms(year, calendar);
        if(temp != null && temp.size() > 0) {
            // The arrays are sized by how many sections will be filled: one when this year alone
            // gives 24 or more terms, two when next year must fill the gap. Example: 10 terms left
            // this year gives arrays of length 2, counts[0]=10, and viewTypeCount drops to 14.
            if (temp.size() >= viewTypeCount) {
                sections = new String[1];
                counts = new int[1];
            } else {
                sections = new String[2];
                counts = new int[2];
            }
            sections[solarSize] = String.valueOf(year) + "年";
            counts[solarSize] = temp.size();
            solarTermItems.addAll(temp);
            viewTypeCount -= temp.size();
            solarSize += 1;
        } else {
            // With nothing left this year, solarSize stays 0, so the next-year section is written
            // into index 0.
            sections = new String[1];
            counts = new int[1];
        }

        // Asks next year for exactly the shortfall, which is its first 14 terms in the example
        // above. This is skipped when this year already covered all 24.
        if (viewTypeCount > 0) {
            int nextYear = year + 1;
            List<FestivalSolarTermItem> next = LunarCalendar.getFirstSolarTerms(nextYear, viewTypeCount);
            // If next year returns nothing, a two-slot array keeps a null label and a count of 0
            // in its second slot.
            if (next != null && next.size() > 0) {
                sections[solarSize] = String.valueOf(nextYear) + "年";
                counts[solarSize] = next.size();
                solarTermItems.addAll(next);
            }
        }

        adapter = new SolarTermAdapter(getActivity(), solarTermItems, sections, counts);

    }

    // 设置列表Adapter与置顶Header
    private void setupListView() {
        // 设置Adapter
        listView.setAdapter(adapter);
        // 可见item变化监听器
        listView.setOnScrollListener(adapter);
        // 设置Header View
        View sticky = getLayoutInflater().inflate(R.layout.view_twenty_four_st_sticky_header, listView, false);
        listView.setPinnedHeaderView(sticky);

        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the list's own adapter, and a null item is
                // skipped.
                FestivalSolarTermItem termItem = (FestivalSolarTermItem)parent.getAdapter().getItem(position);
                if(termItem != null) {
                    termItem.getCalendar();
                    termItem.getName();
                    termItem.getId();
                }
            }
        });
    }

}
