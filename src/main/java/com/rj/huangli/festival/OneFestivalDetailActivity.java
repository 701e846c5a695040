/*
 * Shows the detail cards of a single festival chosen by id, on the date and with the name passed
 * through start. initData reads those extras. On an io thread it fills displayCards through
 * addFestivalCards and builds the adapter from one-slot arrays holding the festival's header info
 * and card count. updateView then binds the adapter on the main thread if the activity is still
 * alive. The title bar shows the name from the intent, and an empty view replaces the list when no
 * cards were found.
 */
package com.rj.huangli.festival;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rj.huangli.R;
import com.rj.huangli.adapter.FestivalDetailAdapter;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.LunarDateInfo;
import com.rj.huangli.database.entity.FestivalDetailEntity;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.ActivityUtils;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.CompletableCallback;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.utils.TimeParser;
import com.rj.huangli.view.EmptyView;
import com.rj.huangli.view.PinnedHeaderListView;
import com.rj.huangli.view.SimpleTitleBar;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OneFestivalDetailActivity extends CalendarBaseActivity {

    private FestivalDetailAdapter adapter;
    private List<FestivalDetailEntity.DisplayCard> displayCards = new ArrayList<>();
    /**
     * Stays -1 when the extra is missing, and addFestivalCards then adds nothing.
     */
    private int festivalId = -1;
    private Calendar calendar;
    /**
     * Name from the intent; used as the title and as the label when no detail record is found.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_festival_detail);
        initTitleBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        initData();
    }

    private void initData() {
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            // Any missing part of the date leaves the calendar at today; month is the 0-based
            // value written by start.
            if (year != -1 && month != -1 && day != -1) {
                calendar.set(year, month, day);
            }
            festivalId = intent.getIntExtra("festival_id", -1);
            title = intent.getStringExtra("festival_name");
        }
        displayCards.clear();
        Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) {
                        // The adapter receives arrays with one slot each, filled by
                        // addFestivalCards; for a negative id the info slot stays null and the
                        // count stays 0.
                        LunarDateInfo[] dayInfos = new LunarDateInfo[1];
                        int[] counts = new int[1];
                        addFestivalCards(displayCards, title, festivalId, dayInfos, counts);
                        // The adapter is created here on the io thread, and updateView relies on
                        // it being set before onComplete runs.
                        adapter = new FestivalDetailAdapter(OneFestivalDetailActivity.this,
                                displayCards, dayInfos, counts);
                        adapter.setShowExtra(false);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableCallback() {
                    @Override
                    public void onComplete() {
                        if (ActivityUtils.isActivityAlive(OneFestivalDetailActivity.this)) {
                            updateView();
                        }
                    }
                });
    }

    /**
     * Fills dayInfo[0] and counts[0] for one festival. The header info is stored even when the
     * detail record is missing, keeping the intent label and a count of 0. Only a record with a
     * card list replaces the label with its name, adds a note and appends its cards. A negative id
     * returns before either array is touched.
     */
    private void addFestivalCards(List<FestivalDetailEntity.DisplayCard> cards,
                                  String label, int festivalId,
                                  LunarDateInfo[] dayInfo, int[] counts) {
        if (cards == null || festivalId < 0) {
            return;
        }
        LunarDateInfo dateInfo = new LunarDateInfo();
        dateInfo.setIndex(festivalId);
        dateInfo.setCalendar(calendar);
        dateInfo.setLabel(label);
        if (dayInfo != null && dayInfo.length > 0) {
            dayInfo[0] = dateInfo;
        }
        int count = 0;
        FestivalDetailEntity entity = FestivalDetailLoader.queryFestivalDetailById(festivalId);
        if (entity != null && entity.getDisplayCardList() != null) {
            dateInfo.setLabel(entity.getName());
            // Lunar festivals take their note from formatShowDate using the record's name; others
            // keep the record's show-date text.
            if (LunarFormatter.isLunarFestival(festivalId)) {
                dateInfo.setNote(formatShowDate(calendar.get(Calendar.YEAR), entity.getName()));
            } else {
                dateInfo.setNote(entity.getShowDate());
            }
            cards.addAll(entity.getDisplayCardList());
            count = entity.getDisplayCardList().size();
        }
        if (counts != null && counts.length > 0) {
            counts[0] = count;
        }
    }

    /**
     * Gives the shown date with hour and minute from TimeParser, or the calendar's own time of day
     * when parsing returns null; an empty string for a negative year or empty text.
     */
    private String formatShowDate(int year, String paramsData) {
        if (year < 0 || TextUtils.isEmpty(paramsData)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
        TimeParser parser = new TimeParser();
        Calendar cal = parser.parseTime(year, paramsData);
        // Cloned so setting the time leaves the calendar held by the header info unchanged.
        Calendar showCal = (Calendar) calendar.clone();
        if (cal != null) {
            showCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            showCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        }
        return format.format(showCal.getTime());
    }

    /**
     * Expects the adapter to have been built by initData's task; binds it, the pinned header and
     * the title.
     */
    protected void updateView() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(new ThrottledClickListener(v -> onBackClick(v)));
        titleBar.setTitleText(title);
        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.one_festival_detail_list_view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        View headView = getLayoutInflater().inflate(R.layout.view_festival_detail_card_header,
                listView, false);
        listView.setPinnedHeaderView(headView);
        EmptyView emptyView = (EmptyView) findViewById(R.id.view_empty);
        emptyView.setText(getString(R.string.festival_no_data));
        // An empty card list, which includes a missing record or negative id, shows the empty view
        // instead of the list.
        if (displayCards != null && displayCards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Writes the date, id and name extras that initData reads; month is Calendar's 0-based value.
     * A null calendar starts nothing.
     */
    public static void start(Context context, Calendar cal, String festivalName, int festivalId) {
        if (cal == null) return;
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("year", cal.get(Calendar.YEAR));
        extras.put("month", cal.get(Calendar.MONTH));
        extras.put("day", cal.get(Calendar.DAY_OF_MONTH));
        extras.put("festival_id", festivalId);
        extras.put("festival_name", festivalName);
        CalendarUtil.startActivityWithExtras(context, OneFestivalDetailActivity.class, extras);
    }
}
