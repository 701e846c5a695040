/*
 * Shows every festival and the lunar day text that fall on one date, as pinned-header cards with a
 * side bar for jumping between them. The date comes from intent extras that start writes. initData
 * clears three parallel lists, then fills them on an io thread through addFestival and picks the
 * title. updateView runs on the main thread only if the activity is still alive. displayCards
 * holds every card in order, while dayItems and counts hold one entry per festival: its header
 * info and how many of the cards belong to it.
 */
package com.rj.huangli.festival;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.adapter.FestivalDetailAdapter;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.LunarDateInfo;
import com.rj.huangli.database.entity.FestivalDetailEntity;
import com.rj.huangli.database.entity.FestivalEntity;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.ActivityUtils;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.CompletableCallback;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.utils.TimeParser;
import com.rj.huangli.view.EmptyView;
import com.rj.huangli.view.PinnedHeaderListView;
import com.rj.huangli.view.QuickPositionSideBar;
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

public class FestivalsInDayActivity extends CalendarBaseActivity {

    private PinnedHeaderListView listView;
    private FestivalDetailAdapter adapter;
    /**
     * All cards of all shown festivals, flattened in display order; the adapter splits them into
     * sections using counts.
     */
    private List<FestivalDetailEntity.DisplayCard> displayCards = new ArrayList<>();
    /**
     * One entry per shown festival, in the same order as counts; its labels also become the side
     * bar sections.
     */
    private List<LunarDateInfo> dayItems = new ArrayList<>();
    /**
     * Number of cards owned by each dayItems entry; the sum equals displayCards.size() because
     * addFestival appends to all three lists together.
     */
    private List<Integer> counts = new ArrayList<>();
    /**
     * The date being shown. It starts as now and keeps the current time of day even after the
     * extras set year, month and day, which formatShowDate falls back to when no time is parsed.
     */
    private Calendar calendar;
    /**
     * Written on the io thread in initData and read by updateView after the task completes.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festivals_in_day);
        initTitleBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        initData();
    }

    /**
     * Reads the date, resets the lists, then builds everything off the main thread; the
     * subscriber's onComplete triggers updateView, so the lists are only read after the background
     * work has finished.
     */
    private void initData() {
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra; month is the 0-based value written by start, so 0 is
            // valid. If any of the three is missing the page shows today.
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1) {
                calendar.set(year, month, day);
            }
        }
        // The background task only appends, so these lists start empty for each load.
        displayCards.clear();
        dayItems.clear();
        counts.clear();
        Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) {
                        // An empty lunar text means no lunar entry is added and the title is
                        // chosen as if there were none.
                        String lunarText = LunarCalendar.getLunarDayText(calendar);
                        boolean hasLunar = !TextUtils.isEmpty(lunarText);
                        // lunarPending stays true until the lunar entry is placed, so it is added
                        // at most once: before the first festival with priority below 40, or after
                        // all festivals.
                        boolean lunarPending = hasLunar;
                        boolean hasFestival;
                        List<FestivalEntity> list = FestivalManager.getFestivalsOfDay(calendar);
                        if (list != null && list.size() > 0) {
                            hasFestival = true;
                            for (FestivalEntity entity : list) {
                                if (entity == null) continue;
                                // 日期文本排在优先级低于 40 的节日之前
                                if (lunarPending && entity.getPriority() < 40) {
                                    // The lunar entry uses parseLunarDay as its id and type 3; a
                                    // negative id makes addFestival drop it.
                                    addFestival(displayCards,
                                            lunarText, LunarCalendar.parseLunarDay(lunarText),
                                            3, dayItems, counts);
                                    lunarPending = false;
                                }
                                addFestival(displayCards,
                                        entity.getName(), entity.getFestivalId(),
                                        entity.getType(), dayItems, counts);
                            }
                        } else {
                            hasFestival = false;
                        }
                        // Reached when the festival list is null or empty, or no non-null festival
                        // had a priority below 40.
                        if (lunarPending) {
                            addFestival(displayCards,
                                    lunarText, LunarCalendar.parseLunarDay(lunarText),
                                    3, dayItems, counts);
                        }
                        // One of three format strings is chosen by what was found, each filled
                        // with the 1-based month (Calendar.MONTH plus one) and the day; the last
                        // branch covers both lunar-only and nothing found.
                        if (hasFestival && hasLunar) {
                            title = getString(R.string.festivals_format_in_day_all,
                                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        } else if (hasFestival) {
                            title = getString(R.string.festivals_format_in_day_festival,
                                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        } else {
                            title = getString(R.string.festivals_format_in_day_solarterm,
                                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        }
                        // Only completion is signalled; the results travel through the fields,
                        // which the main-thread callback reads after this point.
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableCallback() {
                    @Override
                    public void onComplete() {
                        // Skips all view work if the activity was closed while the io task ran.
                        if (ActivityUtils.isActivityAlive(FestivalsInDayActivity.this)) {
                            updateView();
                        }
                    }
                });
    }

    /**
     * Looks up the detail record for festivalId and, only when it has a card list, appends its
     * cards to cards, one LunarDateInfo to dayItems and the card count to counts, keeping the
     * three aligned. A negative id or a missing record adds nothing, so that festival is left out.
     * The type is stored through setCount, and the label argument is replaced by the record's
     * name.
     */
    private void addFestival(List<FestivalDetailEntity.DisplayCard> cards,
                             String label, int festivalId, int type,
                             List<LunarDateInfo> dayItems, List<Integer> counts) {
        if (dayItems == null || counts == null || cards == null || festivalId < 0) {
            return;
        }
        FestivalDetailEntity entity = FestivalDetailLoader.queryFestivalDetailById(festivalId);
        LunarDateInfo dateInfo = new LunarDateInfo();
        dateInfo.setIndex(festivalId);
        dateInfo.setCount(type);
        dateInfo.setCalendar(calendar);
        dateInfo.setLabel(label);
        if (entity != null && entity.getDisplayCardList() != null) {
            dateInfo.setLabel(entity.getName());
            // Lunar festivals get a note built from the shown date plus a time parsed from the
            // record's name; others use the record's own show-date text.
            if (LunarFormatter.isLunarFestival(festivalId)) {
                dateInfo.setNote(formatShowDate(calendar.get(Calendar.YEAR), entity.getName()));
            } else {
                dateInfo.setNote(entity.getShowDate());
            }
            cards.addAll(entity.getDisplayCardList());
            dayItems.add(dateInfo);
            counts.add(entity.getDisplayCardList().size());
        }
    }

    /**
     * Formats the shown date with month, day, hour and minute, taking hour and minute from
     * TimeParser's result for the year and text. If parsing returns null, the time of day already
     * in calendar is used. A negative year or empty text gives an empty string. Example: shown
     * date is the 5th of February and parsing yields 10:30, so the result is 2月5日 10:30.
     */
    private String formatShowDate(int year, String paramsData) {
        if (year < 0 || TextUtils.isEmpty(paramsData)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
        TimeParser parser = new TimeParser();
        Calendar cal = parser.parseTime(year, paramsData);
        // Cloned so setting the time does not change the shared calendar that every entry's
        // LunarDateInfo points to.
        Calendar showCal = (Calendar) calendar.clone();
        if (cal != null) {
            showCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            showCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        }
        return format.format(showCal.getTime());
    }

    /**
     * Runs on the main thread after initData's task and binds the filled lists to the count line,
     * title bar, list view and side bar.
     */
    protected void updateView() {
        TextView topExtra = (TextView) findViewById(R.id.festivals_in_day_top_extra);
        // The count line is made visible only with two or more festivals; INVISIBLE keeps its
        // space in the layout.
        String display = String.format(Locale.getDefault(), "共%d个节日", dayItems.size());
        if (!TextUtils.isEmpty(display)) {
            topExtra.setText(Html.fromHtml(display));
        }
        topExtra.setVisibility(dayItems.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setTitleText(title);
        titleBar.setOnBackClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        adapter = new FestivalDetailAdapter(this, displayCards, dayItems, counts);
        adapter.setShowExtra(true);
        listView = (PinnedHeaderListView) findViewById(R.id.festivals_in_day_list_view);
        // The footer is added only when there are several festivals and the last one owns at most
        // one card.
        if (dayItems.size() > 1 && counts.get(counts.size() - 1) <= 1) {
            View footerView = getLayoutInflater().inflate(R.layout.view_festival_detail_card_footer,
                    listView, false);
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        View headView = getLayoutInflater().inflate(R.layout.view_festival_detail_card_header,
                listView, false);
        listView.setPinnedHeaderView(headView);
        QuickPositionSideBar sideBar = (QuickPositionSideBar) findViewById(R.id.festivals_in_day_side_bar);
        // One side bar section per festival, using its label; null entries become empty strings so
        // indexes still line up with dayItems.
        String[] sections = new String[dayItems.size()];
        for (int i = 0; i < dayItems.size(); i++) {
            sections[i] = dayItems.get(i) == null ? "" : dayItems.get(i).getLabel();
        }
        sideBar.setSections(sections);
        adapter.setSideBar(sideBar);
        EmptyView emptyView = (EmptyView) findViewById(R.id.festivals_in_day_empty_layout);
        emptyView.setText(getString(R.string.festival_no_data));

        sideBar.setListener(new QuickPositionSideBar.OnTabActionListener() {
            @Override
            public void onTabSelected(int position) {
                if (adapter == null) return;
                // The adapter turns the tab index into a list position; negative or out-of-range
                // results are ignored.
                int selection = adapter.getSectionPosition(position);
                if (listView != null && selection >= 0 && selection < adapter.getCount()) {
                    adapter.updateStickyState(position);
                    // An offset of -5 places the target item five pixels above the list's top
                    // edge.
                    listView.setSelectionFromTop(selection, -5);
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // With no cards the list and side bar are hidden and the empty view is shown; the side bar
        // appears only for more than one festival.
        if (displayCards != null && displayCards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (dayItems.size() <= 1) {
                sideBar.setVisibility(View.INVISIBLE);
            } else {
                sideBar.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            sideBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes year, 0-based month and day as extras that initData reads back; a null calendar
     * starts nothing.
     */
    public static void start(Context context, Calendar cal) {
        if (cal == null) return;
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("year", cal.get(Calendar.YEAR));
        extras.put("month", cal.get(Calendar.MONTH));
        extras.put("day", cal.get(Calendar.DAY_OF_MONTH));
        CalendarUtil.startActivityWithExtras(context, FestivalsInDayActivity.class, extras);
    }
}
