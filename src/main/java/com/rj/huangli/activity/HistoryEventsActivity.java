/*
 * Lists the user's events with past ones shown, loading them from EventRepository on a background
 * thread and handing the result to HistoryEventAdapter on the UI thread. A load runs on create,
 * when a broadcast reports an event change, and on resume when the day differs from the one last
 * recorded. The loading flag drops requests made while a load is running. Tapping a row opens that
 * event's editor and logs tracking events by type, and the empty view replaces the list whenever
 * the adapter has no rows.
 */
package com.rj.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.adapter.HistoryEventAdapter;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.view.SimpleTitleBar;
import com.rj.util.analytics.EventTracker;
import com.rj.util.thread.ThreadUtils;

import java.util.Calendar;
import java.util.List;

public class HistoryEventsActivity extends CalendarBaseActivity {

    private List<EventEntry> events;
    private HistoryEventAdapter adapter;

    private ListView eventListView;
    private View emptyView;

    /**
     * The day last recorded; onResume compares it with today to decide on a reload.
     */
    private Calendar calendar;

    /**
     * True while a load is in flight; it is cleared on the background thread just before the UI
     * callback is posted, so a request arriving after that point starts a new load.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_events);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        initCalendar();
        initViews();
        // Runs before any data exists, so the empty view shows until the first load finishes.
        updateEmptyState();

        registerEventReceiver();
        loadEvents();
    }

    private void initCalendar() {
        calendar = Calendar.getInstance();
    }

    private void initViews() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(this::onBackClicked);

        eventListView = (ListView) findViewById(R.id.history_events_list_view);
        emptyView = findViewById(R.id.history_events_empty_view);
        ((TextView) emptyView.findViewById(R.id.event_empty_data_detail_text_view)).setText("暂无已过去的提醒");
        // INVISIBLE hides the add button but keeps its layout space.
        findViewById(R.id.event_empty_data_add_view).setVisibility(View.INVISIBLE);

        adapter = new HistoryEventAdapter(this);
        adapter.setShowPast(true);
        adapter.setShowSwitch(false);
        eventListView.setAdapter(adapter);

        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while RapidClickGuard.isRapidClick() returns true or the list
                // has no adapter.
                if (parent.getAdapter() == null || RapidClickGuard.isRapidClick()) {
                    return;
                }

                HistoryEventAdapter.EventItem item = (HistoryEventAdapter.EventItem) parent.getAdapter().getItem(position);
                if (item != null && item.entry != null) {
                    EditEventInfoActivity.startEditorForEvent(view.getContext(), item.entry.getId());

                    EventTracker.track("历史提醒列表-单条提醒-点击");
                    // Types 1 and 1001 both count as birthdays for tracking; other unlisted types
                    // log only the general click above.
                    switch (item.entry.getType()) {
                        case 0:
                            EventTracker.track("记事提醒-列表-记事-查看历史提醒-点击");
                            break;
                        case 1:
                        case 1001:
                            EventTracker.track("记事提醒-列表-生日-查看历史提醒-点击");
                            break;
                        case 2:
                            EventTracker.track("记事提醒-列表-纪念日-查看历史提醒-点击");
                            break;
                    }
                }
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshIfDateChanged();
    }

    private void refreshIfDateChanged() {
        Calendar today = Calendar.getInstance();
        // Same-day resumes skip the reload; otherwise the new day is recorded before loading.
        if (CalendarUtil.isSameDay(today, calendar)) {
            return;
        }

        calendar = today;

        loadEvents();
    }

    protected void updateEmptyState() {
        // A null adapter counts as empty. The list is made INVISIBLE rather than GONE, while the
        // empty view is made GONE once rows exist.
        if (adapter == null || adapter.getCount() <= 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (eventListView != null) {
                eventListView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            if (eventListView != null) {
                eventListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadEvents() {
        if (loading) {
            return;
        }

        loading = true;

        ThreadUtils.runInBackground(this::loadEventsInBackground);
    }

    private void loadEventsInBackground() {
        // Runs off the UI thread; the result is stored in the field and read later by
        // onEventsLoaded on the UI thread.
        events = EventRepository.getAllEvents(this);
        loading = false;

        ThreadUtils.runOnUiThread(this::onEventsLoaded);
    }

    private void onEventsLoaded() {
        if (adapter != null) {
            adapter.setEvents(events);
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    public void reloadEvents() {
        loadEvents();
    }

    /**
     * Reacts only to the event-changed action; the reload is handed to postTask rather than run
     * inside onReceive.
     */
    private BroadcastReceiver eventChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.runji.calendar.action.event_info_changed".equals(action)) {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        reloadEvents();
                    }
                });
            }
        }
    };

    /**
     * 注册广播接收者
     */
    protected void registerEventReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.runji.calendar.action.event_info_changed");
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
            // A failure here is only printed, leaving the screen without change-triggered reloads.
            ContextCompat.registerReceiver(this, eventChangedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 反注册广播接收者
     */
    protected void unregisterEventReceiver() {
        try {
            unregisterReceiver(eventChangedReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventReceiver in onCreate; any exception, e.g. when registration had
        // failed, is caught and printed.
        unregisterEventReceiver();
    }

    public static void launch(Context context) {
        CalendarUtil.startActivityOfClass(context, HistoryEventsActivity.class);
    }
}
