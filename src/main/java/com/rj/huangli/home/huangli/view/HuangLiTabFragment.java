/*
 * Shows the almanac tab: a title bar with the selected date and a back-to-today button, above a
 * vertical list whose header is a HuangLiDetailView and whose items are cards and ad feed items.
 * The selectDate field is the shared state. The date picker, the back-to-today button, incoming
 * intents and the detail view's previous/next callbacks all replace it and then call updateViews,
 * which redraws the title and passes the date to the detail view. setupViews binds the views
 * first, then starts a background database import, then creates the presenter, whose result
 * arrives through onFetchSuccess and replaces the list items.
 */
package com.rj.huangli.home.huangli.view;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.home.base.model.AdFeedItem;
import com.rj.huangli.home.base.binder.BaseAdFeedBinder;
import com.rj.huangli.home.huangli.presenter.HuangLiTabPresenter;
import com.rj.huangli.home.huangli.view.binder.HuangLiCardToolBinder;
import com.rj.huangli.home.ui.fragment.BaseTabFragment;
import com.rj.huangli.http.entity.card.CardCommon;
import com.rj.huangli.http.entity.tab.HuangLiTabEntity;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.AlertTimePicker;
import com.rj.huangli.widget.multitype.HeaderBinder;
import com.rj.huangli.widget.multitype.MultiTypeAdapter;
import com.rj.util.analytics.EventTracker;
import com.rj.util.thread.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HuangLiTabFragment extends BaseTabFragment
        implements HuangLiDetailView.SwitchViewPagerListener, IHuangLiTabView, OnLimitClickListener {

    private RecyclerView mRvTab;

    private SimpleDateFormat dateFormat;
    /**
     * The day currently shown. This class only reassigns it and never mutates it in place, so a
     * Calendar already handed to the detail view or the picker is not changed afterwards by this
     * class.
     */
    private Calendar selectDate;
    /**
     * Inclusive bounds that are checked only when stepping a day forward or back. The picker,
     * intents and the back-to-today button do not check them.
     */
    private Calendar maxDate;
    private Calendar minDate;

    private TextView mTvTitleDate;
    private View mIvTitleBackToday;

    private HuangLiDetailView mHuangLiDetailView;
    private MultiTypeAdapter mAdapter;

    private HuangLiTabPresenter mHuangLiTabPresenter;

    public static void launch(Context context, Calendar selectDate) {
        if (context == null || selectDate == null) {
            return;
        }
        HomeActivity.startWithDate(context, 1, selectDate);
    }

    @Override
    public void onFetchSuccess(Object data) {
        // data must be a Pair, or the cast throws ClassCastException; the generic element types
        // are not checked here.
        showHuangLiData((Pair<HuangLiTabEntity, List<?>>) data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView calls setupViews, so the format, the bounds and a
        // non-null selectDate exist before any view reads them.
        initData();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_tab_huangli, container, false);
    }

    @Override
    protected void setupViews(View rootView) {
        // The order matters: updateViews writes into the title views and the detail view that
        // bindViews creates, and the presenter is created last so its callback finds the adapter
        // already in place.
        bindViews(rootView);
        loadDatabaseAsync();
        updateViews();
        mHuangLiTabPresenter = new HuangLiTabPresenter(this);
        mHuangLiTabPresenter.fetchHuangLiTabData();
        EventTracker.onEvent("");
    }

    // Init

    private void initData() {
        dateFormat = new SimpleDateFormat("", Locale.getDefault());
        minDate = Calendar.getInstance();
        // Calendar months are zero-based, so this is February 19, 1901, and the next bound is
        // December 31, 2099. Only the date fields are set, so the time of day stays at the moment
        // of creation.
        minDate.set(1901, 1, 19);
        maxDate = Calendar.getInstance();
        maxDate.set(2099, 11, 31);
        if (selectDate == null) {
            selectDate = Calendar.getInstance();
        }
    }

    private void bindViews(View rootView) {
        if (rootView == null) {
            return;
        }

        View rlTitleBar = rootView.findViewById(R.id.rl_title_bar);
        activity.setClipPaddingView(rlTitleBar);

        // Both clickable title views wrap this fragment in a ThrottledClickListener, so their taps
        // end up in onClick's switch on the view id.
        rootView.findViewById(R.id.ll_title_date).setOnClickListener(new ThrottledClickListener(this));
        mTvTitleDate = rootView.findViewById(R.id.tv_title_date);
        mIvTitleBackToday = rootView.findViewById(R.id.iv_title_back_today);
        mIvTitleBackToday.setOnClickListener(new ThrottledClickListener(this));

        // This must be created before bindAdapter, because the header binder returns this exact
        // instance.
        mHuangLiDetailView = new HuangLiDetailView(activity);
        mHuangLiDetailView.setSwitchViewPagerListener(this);

        mRvTab = rootView.findViewById(R.id.rl_huangli_tab);
        mRvTab.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // bindAdapter calls setAdapter on mRvTab, so mRvTab must be looked up first.
        bindAdapter();
    }

    private void bindAdapter() {
        if (activity == null) {
            return;
        }
        mAdapter = new MultiTypeAdapter();
        mAdapter.registerHeader(new HeaderBinder() {
            @Override
            protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup parent) {
                // The same detail view instance is returned each time, so the header keeps its
                // state across rebinds.
                return mHuangLiDetailView;
            }
        });
        mAdapter.register(CardCommon.class, new HuangLiCardToolBinder());

        // 配置广告 Binder
        BaseAdFeedBinder baseAdFeedBinder = new BaseAdFeedBinder();
        // The ad binder is given the hosting activity.
        baseAdFeedBinder.setActivity(getActivity());
        mAdapter.register(AdFeedItem.class, baseAdFeedBinder);

        mRvTab.setAdapter(mAdapter);
    }

    // DataBase

    private void loadDatabaseAsync() {
        // The import runs off the main thread and reports nothing back; no code in this class
        // waits for it to finish.
        ThreadUtils.execute(() -> {
            initDatabase();
        });
    }

    /**
     * Static, and it uses the application instance rather than the fragment, so the background
     * task holds no reference to this fragment. It imports nothing if no database is returned. Day
     * data is imported before trans data.
     */
    private static void initDatabase() {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(CalendarApplication.getInstance());
        if (db == null) {
            return;
        }
        AlmanacDataLoader.importDayData(CalendarApplication.getInstance(), db);
        AlmanacDataLoader.importTransData(CalendarApplication.getInstance(), db);
    }

    // DataBase

    // Update

    private void updateViews() {
        // updateViews can be reached from picker and detail-view callbacks, so it does nothing
        // once the fragment is no longer added.
        if (!isAdded()) {
            return;
        }

        updateDateTitle();

        if (mHuangLiDetailView != null) {
            mHuangLiDetailView.setDate(selectDate);
        }
    }

    private void updateDateTitle() {
        if (!isAdded()) {
            return;
        }

        if (mTvTitleDate != null) {
            mTvTitleDate.setText(dateFormat.format(selectDate.getTime()));
        }

        // When the selected day is today, the button is made INVISIBLE rather than GONE, so it
        // keeps its space and the title does not shift. For example, after stepping to tomorrow it
        // becomes visible, and tapping it hides it again.
        if (CalendarUtil.isSameDay(selectDate, Calendar.getInstance())) {
            if (mIvTitleBackToday != null) {
                mIvTitleBackToday.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mIvTitleBackToday != null) {
                mIvTitleBackToday.setVisibility(View.VISIBLE);
            }
        }
    }

    // Update

    // Overrides from BaseTabFragment

    @Override
    public void onIntentReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing or empty extra is ignored entirely, with no scrolling and no date change.
        String date = intent.getStringExtra("");
        if (TextUtils.isEmpty(date)) {
            return;
        }
        scrollListToTop(true, true);
        Calendar calendar = CalendarUtil.parseDate(date);
        // A date string that cannot be parsed falls back to today.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // selectDate is null only before initData has run; assigning it directly without a redraw
        // is enough there, because setupViews calls updateViews later.
        if (selectDate == null) {
            selectDate = calendar;
        } else {
            selectDate(calendar);
        }
    }

    // Overrides from BaseTabFragment

    private void selectDate(Calendar calendar) {
        if (selectDate == null) {
            selectDate = Calendar.getInstance();
        }
        // Returns early for the same day, which skips a redundant redraw.
        if (CalendarUtil.isSameDay(calendar, selectDate)) {
            return;
        }
        selectDate = calendar;
        updateViews();
    }

    // Life Cycle

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            EventTracker.onEvent("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHuangLiTabPresenter != null) {
            mHuangLiTabPresenter.onDestroyView();
        }
    }

    // Life Cycle

    // Listeners

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_date:
                showDatePicker();
                break;
            case R.id.iv_title_back_today:
                // Resets to the current moment. The minDate/maxDate range is not checked here.
                selectDate = Calendar.getInstance();
                updateViews();
                scrollListToTop(true, true);
                EventTracker.onEvent("");
                break;
            default:
                break;
        }
    }

    // 选择日期
    private void showDatePicker() {
        if (!isAdded() || activity == null) {
            return;
        }
        AlertTimePicker alertTimePicker = new AlertTimePicker(activity, AlertTimePicker.TimePickerTypeEnum.YEAR_MONTH_DAY);
        alertTimePicker.setOnTimePickerEventListener(new AlertTimePicker.OnTimePickerEventListener() {
            @Override
            public void onTimePick(AlertTimePicker view, AlertTimePicker.DateResult result) {
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the time-of-day fields keep the current
                // time.
                calendar.set(result.getYear(), result.getMonth(), result.getDay());
                selectDate = calendar;
                scrollListToTop(true, true);
                updateViews();

                EventTracker.onEvent("");
            }

            @Override
            public void onCancel(AlertTimePicker view) {

            }

            @Override
            public void onDismiss(AlertTimePicker view) {

            }
        });
        // The picker opens on the current selection.
        alertTimePicker.setDateFromCalendar(selectDate);
        alertTimePicker.show();
    }

    // Listeners

    // HuangLiDetailView.SwitchViewPagerListener
    @Override
    public void onRefreshRequest(boolean userOperated) {
        scrollListToTop(true, false);
    }

    @Override
    public void previous() {
        shiftDay(-1);
    }

    @Override
    public void next() {
        shiftDay(1);
    }

    private void shiftDay(int addDay) {
        if (!isAdded()) {
            return;
        }

        // The list scrolls smoothly to the top even when the new day is then rejected by the range
        // check.
        scrollListToTop(true, false);

        Calendar calendar = CalendarUtil.copyCalendar(selectDate);
        // The default lenient Calendar rolls overflow into the next field. January 31 plus 1 gives
        // day 32, which becomes February 1. March 1 minus 1 gives day 0, which becomes the last
        // day of February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + addDay);
        // A day outside minDate..maxDate is dropped, and selectDate stays as it was.
        if (CalendarUtil.isInclusiveRange(calendar, minDate, maxDate)) {
            selectDate = calendar;
            updateViews();
        }
    }

    /**
     * Every caller passes scroll as true, so always decides the motion: always=true jumps
     * instantly, and always=false animates with a smooth scroll.
     */
    private void scrollListToTop(boolean scroll, boolean always) {
        // Does nothing if the fragment is not added, the list does not exist yet, or the list is
        // already at the top.
        if (!isAdded() || mRvTab == null || !mRvTab.canScrollVertically(-1)) {
            return;
        }
        if (scroll && !always) {
            mRvTab.smoothScrollToPosition(0);
        } else {
            mRvTab.scrollToPosition(0);
        }
    }
    // HuangLiDetailView.SwitchViewPagerListener


    /***************************  mvp mvp mvp mvp mvp mvp mvp  ***************************/

    public void showHuangLiData(Pair<HuangLiTabEntity, List<?>> datas) {
        if (!isAdded() || datas == null) {
            return;
        }
        List<?> cards = datas.second;
        if (mAdapter != null && cards != null) {
            // The whole item list is replaced. If the list is null, the old items stay but the
            // detail header is still refreshed.
            mAdapter.setItems(cards);
            mAdapter.notifyDataSetChanged();
        }

        if (mHuangLiDetailView != null) {
            mHuangLiDetailView.refresh();
        }
    }

    /***************************  mvp mvp mvp mvp mvp mvp mvp  ***************************/

}
