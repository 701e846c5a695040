/*
 * Shows the days that are appropriate or taboo for one activity key, starting from the current
 * month, and keeps a header date and a match count in step with the list as it scrolls. initData
 * reads the key and the flag from the intent. It then starts a background LuckyDayFinder query
 * through loadInquiries, and the result comes back on the UI thread to showInquiries. The
 * inquiries list is one shared object: it is filled in place and is both the adapter's data and
 * the lookup table for onScroll. Picking a month in the date picker sets currentCalendar,
 * calendarType and pastMode first, and then reloads, because showInquiries reads those fields to
 * choose which row to scroll to.
 */
package com.rj.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.adapter.LuckyDayResultAdapter;
import com.rj.huangli.constant.ApiRequester;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.LuckyDayInquiry;
import com.rj.huangli.data.LuckyDayFinder;
import com.rj.huangli.home.huangli.view.HuangLiTabFragment;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.AlertTimePicker;
import com.rj.huangli.view.EmptyView;
import com.rj.huangli.view.SimpleTitleBar;
import com.app.util.Analytics;
import com.app.util.ToastUtils;
import com.rj.util.thread.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LuckyDayInquiryResultActivity extends CalendarBaseActivity {
    /**
     * Passed as the span argument to LuckyDayFinder.findLuckyDaysInMonths on every load, both the
     * first load and each load after a date pick.
     */
    private static final int INQUIRY_DAYS = 24;

    private SimpleTitleBar titleBar;
    private EmptyView emptyView;

    private TextView dateText;
    private TextView matchCountText;
    private ListView listView;

    /**
     * True selects the 宜 label and query, false selects 忌. It stays true when the intent lacks
     * either extra.
     */
    private boolean appropriate = true;

    private SimpleDateFormat dateFormat;
    private TextAppearanceSpan matchSpan;

    private String inquiryKey;
    private String actionLabel;

    private List<LuckyDayInquiry> inquiries;

    private LuckyDayResultAdapter adapter;

    /**
     * Month shown in the header. It is the scroll target for loads after a date pick and the
     * picker's starting value. Scroll callbacks, the picker and setCurrentDate all overwrite it,
     * and setCurrentDate stores the inquiry's own Calendar reference rather than a copy.
     */
    private Calendar currentCalendar;

    /**
     * Only the date picker changes this. It drives header formatting, month matching in
     * showInquiries and the adapter's display.
     */
    private AlertTimePicker.CalendarTypeEnum calendarType = AlertTimePicker.CalendarTypeEnum.SOLAR;

    /**
     * Starts at -1 so that the first onScroll call always passes the change test.
     */
    private int lastFirstVisible = -1;

    /**
     * True when the picked year and month are before today's. It only chooses which toast shows
     * when the picked month has no matches.
     */
    private boolean pastMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckyday_inquiry_result);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        initViews();
        initListeners();
        initData();
        ApiRequester.INSTANCE.sendRequest(2);
    }

    private void initViews() {
        titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        emptyView = (EmptyView) findViewById(R.id.view_empty);
        dateText = (TextView) findViewById(R.id.lucky_inquiry_date);
        matchCountText = (TextView) findViewById(R.id.lucky_inquiry_current_month_match);
        listView = (ListView) findViewById(R.id.lucky_inquiry_listview);
    }

    private void initListeners() {
        titleBar.setOnBackClickListener(this::onBackClick);
        dateText.setOnClickListener(new ThrottledClickListener(this::onDateClick));
        listView.setOnItemClickListener(this::onInquiryItemClick);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @SuppressWarnings("all")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //首个可见项变化或滑到底部时更新日期和匹配数
                if (firstVisibleItem != lastFirstVisible || visibleItemCount + firstVisibleItem == totalItemCount) {
                    lastFirstVisible = firstVisibleItem;
                    if (firstVisibleItem < 0 || inquiries == null || inquiries.size() == 0) {
                        return;
                    }

                    // Indexes inquiries by list position, which relies on the adapter showing
                    // exactly this list in the same order.
                    final LuckyDayInquiry inquiry = inquiries.get(firstVisibleItem);
                    if (inquiry != null) {
                        // The header update is queued rather than run inside the scroll callback.
                        // The inquiry is captured as final, so a later clear of inquiries cannot
                        // change what gets shown.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                Calendar calendar = inquiry.getCalendar();
                                showMatchCount(inquiry.getMatchCount());
                                setCurrentDate(calendar);
                                currentCalendar = calendar;
                            }
                        });
                    }
                }
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onDateClick(View view) {
        Analytics.EventTracker.onEvent("吉日查询-选择日期");
        showDatePicker();
    }

    //查询列表日期点击事件
    private void onInquiryItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drops taps that arrive too quickly one after another, so one tap cannot open the detail
        // screen twice.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        Analytics.EventTracker.onEvent("吉日查询-结果页日期点击");

        LuckyDayResultAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }

        LuckyDayInquiry inquiry = adapter.getInquiry(position);
        if (inquiry == null) {
            return;
        }

        Calendar calendar = inquiry.getCalendar();
        if (calendar == null) {
            return;
        }

        // Hands the detail screen a clone, so the inquiry's own Calendar is not shared with it.
        HuangLiTabFragment.launch(this, (Calendar) calendar.clone());
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras must be present. Otherwise inquiryKey stays null and loadInquiries returns
        // at once, leaving the list and the empty view untouched.
        if (intent != null && intent.hasExtra("inquiry_key") && intent.hasExtra("inquiry_appropriate_flag")) {
            this.inquiryKey = intent.getStringExtra("inquiry_key");
            this.appropriate = intent.getBooleanExtra("inquiry_appropriate_flag", true);
        }

        dateFormat = new SimpleDateFormat("yyyy年M月");
        actionLabel = getString(appropriate ? R.string.huangli_appropriate : R.string.huangli_taboo);
        // One bold 16sp red span is built here and reused by every showMatchCount call.
        matchSpan = new TextAppearanceSpan("sans", Typeface.BOLD,
                DensityUtils.sp2px(16.0F), getResources().getColorStateList(R.color.lucky_day_query_red),
                getResources().getColorStateList(R.color.lucky_day_query_red));

        String title = actionLabel + inquiryKey;
        titleBar.setTitleText(title);

        currentCalendar = Calendar.getInstance();
        dateText.setText(formatDate(currentCalendar));
        inquiries = new ArrayList<>();

        adapter = new LuckyDayResultAdapter(this, calendarType, inquiries);
        listView.setAdapter(adapter);

        // The first load scrolls to the first upcoming inquiry (appendTomorrow true), not to a
        // month.
        loadInquiries(currentCalendar, INQUIRY_DAYS, true);
    }

    private void loadInquiries(final Calendar calendar, final int days, final boolean appendTomorrow) {
        // With no key or no calendar type, no query is started and the screen keeps its current
        // rows.
        if (calendar == null || TextUtils.isEmpty(inquiryKey) || calendarType == null) {
            return;
        }
        ThreadUtils.runInBackground(() -> queryInquiries(calendar, days, appendTomorrow));
    }

    private void queryInquiries(Calendar calendar, int days, boolean appendTomorrow) {
        // The key is passed with 搬家 replaced by 入宅, while the title and the messages keep the
        // original key. A clone goes to the finder, so the caller's Calendar is not handed to the
        // background thread.
        final List<LuckyDayInquiry> inquiryList = LuckyDayFinder.findLuckyDaysInMonths(
                this, (Calendar) calendar.clone(), days, inquiryKey.replace("搬家", "入宅"), appropriate, calendarType);
        // Results are passed back to the UI thread, because showInquiries touches views and the
        // shared list.
        ThreadUtils.runOnUiThread(() -> onInquiriesReady(appendTomorrow, inquiryList));
    }

    private void onInquiriesReady(boolean appendTomorrow, List<LuckyDayInquiry> inquiryList) {
        showInquiries(appendTomorrow, inquiryList);
    }

    private void showInquiries(boolean appendTomorrow, List<LuckyDayInquiry> inquiryList) {
        // An empty result clears both the adapter and the inquiries field, so onScroll has no old
        // rows to read.
        if (inquiryList == null || inquiryList.size() == 0) {
            showMatchCount(0);
            inquiries.clear();
            adapter.clearInquiries();
            emptyView.setText(getString(R.string.huangli_inquiry_empty, actionLabel, inquiryKey));
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);

        // Refills the existing list rather than replacing it, so the adapter and onScroll keep
        // seeing the same object.
        inquiries.clear();
        inquiries.addAll(inquiryList);
        adapter.setInquiries(inquiries);

        int position = -1;
        LuckyDayInquiry current = null;

        // Initial-load mode picks the first entry whose getDaysAway() is not negative. If none
        // exists, position stays -1 and no scroll or header update happens.
        if (appendTomorrow) {
            for (int i = 0; i < inquiries.size(); i++) {
                LuckyDayInquiry inquiry = inquiries.get(i);
                if (inquiry.getDaysAway() < 0) {
                    continue;
                }
                current = inquiry;
                position = i;
                break;
            }
        } else {
            int year = currentCalendar.get(Calendar.YEAR);
            int month = currentCalendar.get(Calendar.MONTH);
            int leapFlag = 0;
            // In lunar mode, matching is by lunar year, month and leap flag (index 3 of the
            // solarToLunar result), so a leap month is told from the month it follows. Index 2 (the
            // day) is never read.
            if (calendarType == AlertTimePicker.CalendarTypeEnum.LUNAR) {
                int[] lunar = LunarCalendar.solarToLunar(currentCalendar);
                year = lunar[0];
                month = lunar[1];
                leapFlag = lunar[3];
            }
            //查找所选月份的第一条数据，同时记录之前的最后一条和之后的第一条
            int firstPosition = -1;
            int lastBeforePosition = -1;
            for (int i = 0; i < inquiries.size(); i++) {
                LuckyDayInquiry inquiry = inquiries.get(i);
                Calendar temp = inquiry.getCalendar();
                if (temp.before(currentCalendar)) {
                    lastBeforePosition = i;
                }

                if (calendarType == AlertTimePicker.CalendarTypeEnum.LUNAR) {
                    int[] lunar = LunarCalendar.solarToLunar(temp);
                    if (year == lunar[0] && month == lunar[1] && leapFlag == lunar[3]) {
                        position = i;
                        break;
                    }
                } else if (temp.get(Calendar.YEAR) == year && temp.get(Calendar.MONTH) == month) {
                    position = i;
                    break;
                }

                if (temp.after(currentCalendar) && firstPosition == -1) {
                    firstPosition = i;
                }
            }

            //没有找到，则查询为空，如果是过去查询，则显示为空，已过吉凶日。
            if (position == -1) {
                if (pastMode) {
                    ToastUtils.showResource(R.string.huangli_inquiry_past);
                } else {
                    ToastUtils.showShort(CalendarApplication.getInstance().getString(R.string.huangli_inquiry_current_empty, actionLabel, inquiryKey));
                }
                if (firstPosition != -1) {
                    position = firstPosition;
                } else {
                    position = lastBeforePosition;
                }
            }

            current = inquiries.get(position);
        }


        if (position != -1 && current != null) {
            // When isStart() is true, the row is placed 30dp above the list's top edge; otherwise
            // it is aligned flush with the top.
            listView.setSelectionFromTop(position, current.isStart() ? -DensityUtils.dp2px(30.0F) : 0);
            setCurrentDate(current.getCalendar());
            showMatchCount(current.getMatchCount());
        }
    }

    /**
     * A null calendar leaves both the header and currentCalendar unchanged.
     */
    private void setCurrentDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        this.currentCalendar = calendar;
        if (calendarType == AlertTimePicker.CalendarTypeEnum.SOLAR) {
            dateText.setText(formatDate(currentCalendar));
        } else {
            int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), day = calendar.get(Calendar.DAY_OF_MONTH);
            // Passes the Calendar fields as read, so the month given to LunarFormatter is
            // Calendar's zero-based month.
            int[] lunar = LunarFormatter.solarToLunar(year, month, day);
            dateText.setText(LunarFormatter.formatLunarDate(lunar));
        }
    }

    /**
     * formatDate relies on dateFormat, which is only set in initData, so it must not be called
     * before initData runs.
     */
    private String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return dateFormat.format(calendar.getTime());
    }

    private void showMatchCount(int count) {
        String text = getString(R.string.huangli_inquiry_current, actionLabel, inquiryKey, String.valueOf(count));
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // The span indices assume the formatted text ends with the count followed by exactly one
        // more character. For count 12 and text length L, the span covers [L-3, L-1), which is the
        // two digits.
        spannable.setSpan(matchSpan, spannable.length() - String.valueOf(count).length() - 1,
                spannable.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        matchCountText.setText(spannable);
    }

    private void showDatePicker() {
        final AlertTimePicker picker = new AlertTimePicker(this, AlertTimePicker.TimePickerTypeEnum.YEAR_MONTH);
        picker.setOnTimePickerEventListener(new AlertTimePicker.OnTimePickerEventListener() {
            @Override
            public void onDismiss(AlertTimePicker picker) {
            }

            @Override
            public void onTimePick(AlertTimePicker picker, AlertTimePicker.DateResult dateResult) {
                if (dateResult.getCalendarType() == AlertTimePicker.CalendarTypeEnum.LUNAR) {
                    Analytics.EventTracker.onEvent("吉日查询-选择日期-按农历选择并确认");
                }

                // Starts from the current time, so only year, month and day come from the picker,
                // and the time of day stays as now.
                Calendar cal = Calendar.getInstance();
                int y = cal.get(Calendar.YEAR);
                int m = cal.get(Calendar.MONTH);

                int year = dateResult.getYear();
                int month = dateResult.getMonth();
                int day = dateResult.getDay();

                AlertTimePicker.CalendarTypeEnum type = dateResult.getCalendarType();
                // The picker month is compared with Calendar.MONTH and then stored into it, so it
                // is treated as zero-based. Picking the current month counts as not past; picking
                // last month sets pastMode.
                if (year > y || (year == y && dateResult.getMonth() >= m)) {
                    pastMode = false;
                } else {
                    pastMode = true;
                }

                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                calendarType = type;
                // currentCalendar must be set before the reload below, because showInquiries reads
                // it to find the month to scroll to.
                currentCalendar = cal;

                setCurrentDate(cal);
                adapter.setCalendarType(calendarType);

                // The reload window starts 11 months before the picked month. Earlier matches
                // therefore load too, and showInquiries then scrolls forward to the picked month.
                Calendar beforeCalendar = (Calendar) cal.clone();
                beforeCalendar.add(Calendar.MONTH, -11);
                loadInquiries(beforeCalendar, INQUIRY_DAYS, false);
            }

            @Override
            public void onCancel(AlertTimePicker picker) {
            }
        });
        picker.setDateFields(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        // Years before the current year cannot be picked, so pastMode can only come from an
        // earlier month of the current year.
        picker.setYearRange(Calendar.getInstance().get(Calendar.YEAR), 2099);
        picker.setYearWrapSelectorWheel(false);
        picker.setCalendarType(calendarType);
        picker.show();
    }

    /**
     * An empty or null key opens nothing.
     */
    public static void start(Context context, String inquiryKey, boolean appropriate) {
        if (!TextUtils.isEmpty(inquiryKey)) {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("inquiry_key", inquiryKey);
            extras.put("inquiry_appropriate_flag", appropriate);
            CalendarUtil.startActivityWithExtras(context, LuckyDayInquiryResultActivity.class, extras);
        }
    }
}
