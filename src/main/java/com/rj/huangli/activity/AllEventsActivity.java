/*
 * Shows every saved reminder in a list and lets the user open, edit, delete or add one. Loading
 * runs on a background thread through EventRepository, and the result is handed to the adapter on
 * the UI thread; after that the screen switches between the list and an empty view. A tap opens
 * the editor for that entry, and a long press shows a popup with edit and delete actions. The list
 * reloads when the event-changed broadcast arrives, and on resume if the calendar day has changed
 * since the last load. A guide bar for notification permission appears only when notifications are
 * off and the list has rows.
 */
package com.rj.huangli.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.adapter.HistoryEventAdapter;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.notification.NotiPermGuideManager;
import com.rj.huangli.notification.NotificationHelper;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.CommonDialog;
import com.app.util.ToastUtils;
import com.rj.util.analytics.EventTracker;
import com.rj.util.thread.ThreadUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 所有提醒列表
 */
public class AllEventsActivity extends CalendarBaseActivity {

    // UI组件
    private ListView listView;
    /**
     * Shown instead of the list whenever the adapter has no rows.
     */
    private View emptyView;
    private HistoryEventAdapter adapter;

    // 数据
    private List<EventEntry> events;
    /**
     * Day of the last load; onResume compares the current time against it to decide whether to
     * reload.
     */
    private Calendar today;
    /**
     * Blocks a second load from starting while one is running; it is set in loadEvents and cleared
     * by the background task before the result is posted.
     */
    private boolean loading = false;

    // 菜单
    private PopupWindow eventMenu;

    // 通知引导
    private LinearLayout notificationBar;
    /**
     * Set either by a tap on the guide bar or by the guide shown after the editor returns;
     * updateNotificationBar forwards onHostResume to it.
     */
    private NotiPermGuideManager notiGuideManager;
    private boolean guideExposed = false; // 是否已上报曝光

    // 事件变化广播接收器
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Only the event-changed action triggers a reload, and the reload goes through
            // runSafely.
            if (action != null && "com.runji.calendar.action.event_info_changed".equals(action)) {
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        reloadEvents();
                    }
                });
            }
        }
    };

    // ==================== 生命周期 ====================

    public static void start(Context context) {
        // Opens this screen with no extras.
        CalendarUtil.startActivity(context, AllEventsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_events);
        initImmersionBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // Order matters: today must be set before any day comparison, and the adapter must exist
        // before setupEmptyState and loadEvents, because onEventsLoaded writes into it.
        initToday();
        initViews();
        // At this point the adapter is still empty, so the empty view shows and the list stays
        // invisible until the first load finishes.
        setupEmptyState();
        registerChangeReceiver();

        loadEvents();
    }


    // ==================== 初始化 ====================

    private void initToday() {
        today = Calendar.getInstance();
    }

    private void initViews() {
        View titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(new ThrottledClickListener(v -> onBackClick(v)));

        View titleAdd = findViewById(R.id.title_add);
        titleAdd.setOnClickListener(new ThrottledClickListener(v -> onAddClick(v)));

        listView = (ListView) findViewById(R.id.all_events_list_view);
        emptyView = findViewById(R.id.all_events_empty_view);

        // 空态新增按钮
        View emptyAddView = findViewById(R.id.event_empty_data_add_view);
        emptyAddView.setOnClickListener(new ThrottledClickListener(v -> onEmptyAddClick(v)));

        // 通知引导栏
        notificationBar = (LinearLayout) findViewById(R.id.ll_open_notification);
        notificationBar.setOnClickListener(new ThrottledClickListener(v -> onNotificationGuideClick(v)));

        // 初始化Adapter
        adapter = new HistoryEventAdapter(this);
        adapter.setShowUpcoming(true);
        adapter.setShowFooter(true);
        listView.setAdapter(adapter);

        // 设置点击和长按事件
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(parent, view, position, id));
    }
    private void onBackClick(View v) {
        finish();
    }

    private void onAddClick(View v) {
        openEditor("记事提醒-列表-加号-点击");
    }

    private void onEmptyAddClick(View v) {
        openEditor("提醒列表-新添加提醒按钮-点击");
    }

    /**
     * Marks the guide manager as going to settings and then opens the system notification
     * settings; on return, onResume calls updateNotificationBar, which passes onHostResume to this
     * manager.
     */
    private void onNotificationGuideClick(View v) {
        // 创建通知权限引导管理器
        notiGuideManager = new NotiPermGuideManager(this, 4, null);
        notiGuideManager.setGoingToSettings(true);
        NotificationHelper.openSettings(this);
        EventTracker.track("记事提醒-列表页-开启推送通知引导栏-去开启-点击");
    }

    private void setupEmptyState() {
        updateEmptyState();
    }

    /**
     * With rows, the list is visible and the empty view is gone; without rows, the empty view is
     * shown and the list is made INVISIBLE. The notification bar is refreshed on every call.
     */
    protected void updateEmptyState() {
        updateNotificationBar();
        if (adapter != null && adapter.getCount() > 0) {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (listView != null)
                listView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if (listView != null)
                listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新通知权限引导栏显示状态
     * 通知未开启且有提醒数据时显示
     */
    private void updateNotificationBar() {

        if (notificationBar == null) {
            return;
        }


        // Example: with notifications off and three rows the bar shows; with notifications on, or
        // with zero rows, it is GONE.
        boolean canShowGuide =
                !NotificationHelper.areNotificationsEnabled()
                && adapter != null
                && adapter.getCount() > 0;

        notificationBar.setVisibility(canShowGuide ? View.VISIBLE : View.GONE);
        if(canShowGuide){
            // The exposure is tracked at most once per activity instance, even though this method
            // runs on every resume and every load.
            if (!guideExposed) {
                EventTracker.track("记事提醒-列表页-开启推送通知引导栏-曝光");
                guideExposed = true;
            }
        }



        // This runs on every call, including after each load, not only from onResume.
        if (notiGuideManager != null) {
            notiGuideManager.onHostResume();
        }
    }

    // ==================== 交互 ====================

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps are filtered for rapid repeats; long presses are not.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        EventTracker.track("提醒列表-单条提醒点击");
        // Type 1 and type 1001 both log the birthday event. A missing entry gives -1, which
        // matches no case, so only the generic click is tracked.
        int eventType = getEventType(parent, position);
        switch (eventType) {
            case 0:
                EventTracker.track("记事提醒-列表-记事-点击");
                break;
            case 1:
                EventTracker.track("记事提醒-列表-生日-点击");
                break;
            case 2:
                EventTracker.track("记事提醒-列表-纪念日-点击");
                break;
            case 1001:
                EventTracker.track("记事提醒-列表-生日-点击");
                break;
        }
        // A short tap goes to the editor; a long press goes to the popup menu.
        handleItemAction(parent, position, false);
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        EventTracker.track("提醒列表-长按-点击");
        handleItemAction(parent, position, true);
        return true;
    }

    private void handleItemAction(AdapterView<?> parent, int position, boolean longPress) {
        if (parent == null) {
            return;
        }

        long eventId = getEventId(parent, position);
        // A value of -1 means the row has no entry, and then nothing happens.
        if (eventId != -1) {
            if (longPress) {
                showEventMenu(parent, position, eventId);
            } else {
                // A tap opens startEditorForEvent, while the menu's edit action uses
                // startEditorAtNow instead.
                EditEventInfoActivity.startEditorForEvent(this, eventId);
            }
        }
    }

    private void showEventMenu(AdapterView<?> parent, int position, final long eventId) {
        if (parent == null) {
            return;
        }

        try {
            // getChildAt works with on-screen child indexes. For example, position 12 with first
            // visible 10 gives child 2. A row that is off screen gives null, and no menu is shown.
            View view = parent.getChildAt(position - parent.getFirstVisiblePosition());
            if (view == null) {
                return;
            }

            int[] location = new int[2];
            // Fills location with window coordinates; only the y value is used to place the menu.
            view.getLocationInWindow(location);

            int anchorY = location[1];
            int anchorHeight = view.getMeasuredHeight();

            View contentView = getLayoutInflater().inflate(R.layout.pop_event, null, false);
            if (contentView == null) {
                return;
            }

            contentView.findViewById(R.id.tv_edit).setOnClickListener(new ThrottledClickListener(v -> onEditClick(eventId, v)));
            contentView.findViewById(R.id.tv_delete).setOnClickListener(new ThrottledClickListener(v -> onDeleteClick(eventId, v)));
            // The popup content is measured before it is shown, so its natural size is known when
            // choosing where to place it.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int contentHeight = contentView.getMeasuredHeight();
            int contentWidth = contentView.getMeasuredWidth();

            // Centers the popup horizontally. For example, a screen width of 1080 and a content
            // width of 400 give 340.
            int xOffset = (DensityUtils.getScreenWidth() - contentWidth) / 2;
            int yOffset = anchorY + anchorHeight;
            // The menu opens below the row unless its bottom would pass the screen height.
            // Example: row at 1800, height 150, content 300, screen 2200 gives 1950 + 300 = 2250,
            // which is over 2200, so it opens above at 1500, with the other background.
            if (yOffset + contentHeight > DensityUtils.getScreenHeight()) {
                yOffset = anchorY - contentHeight;
                contentView.setBackgroundResource(R.drawable.event_dialog_down_bg);
            } else {
                contentView.setBackgroundResource(R.drawable.event_dialog_up_bg);
            }

            eventMenu = new PopupWindow(contentView);
            eventMenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            eventMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            eventMenu.setAnimationStyle(R.style.PopupMenuAnimation);
            eventMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Focusable, outside-touchable and a non-null background together let a tap outside
            // the popup dismiss it.
            eventMenu.setFocusable(true);
            eventMenu.setOutsideTouchable(true);

            View anchorView = findViewById(R.id.anchor_view);
            // The offsets computed above are applied relative to anchor_view.
            eventMenu.showAsDropDown(anchorView, xOffset, yOffset);
        } catch (Exception e) {
            // Any failure while building or showing the menu is logged, and no menu appears.
            e.printStackTrace();
        }
    }

    private void onEditClick(long eventId, View view) {
        dismissEventMenu();
        EventTracker.track("提醒列表-编辑-点击");
        EditEventInfoActivity.startEditorAtNow(this, eventId, false);
    }

    /**
     * The popup closes before the confirmation dialog opens.
     */
    private void onDeleteClick(long eventId, View view) {
        dismissEventMenu();
        EventTracker.track("提醒列表-删除-点击");
        confirmDelete(eventId);
    }

    /**
     * Also called from onDestroy, so an open popup does not outlive the activity.
     */
    private void dismissEventMenu() {
        if (eventMenu != null && eventMenu.isShowing()) {
            eventMenu.dismiss();
        }
    }

    private long getEventId(AdapterView<?> parent, int position) {
        if (parent != null) {
            // Casts the adapter's item to EventItem, so the adapter must return that type for
            // every position.
            HistoryEventAdapter.EventItem item = (HistoryEventAdapter.EventItem) parent.getAdapter().getItem(position);
            if (item != null && item.entry != null) {
                return item.entry.getId();
            }
        }

        return -1;
    }

    private int getEventType(AdapterView<?> parent, int position) {
        if (parent != null) {
            HistoryEventAdapter.EventItem item = (HistoryEventAdapter.EventItem) parent.getAdapter().getItem(position);
            if (item != null && item.entry != null) {
                return item.entry.getType();
            }
        }
        return -1;
    }

    private void confirmDelete(final long eventId) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentHtml(getString(R.string.event_delete_confirm));
        dialog.setContentGravity(Gravity.CENTER);
        // The lambda's parameter is the dialog itself, which is passed on to deleteEvent.
        dialog.setConfirmListener((v) -> deleteEvent(eventId, v));
        dialog.show();
    }

    private void deleteEvent(final long eventId, CommonDialog dialog) {
        // A toast appears only if the repository reports success. The list itself is not changed
        // here.
        if (EventRepository.deleteEvent(this, eventId)) {
            ToastUtils.showResource(R.string.event_deleted);
        }
    }

    // ==================== 生命周期回调 ====================

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads first if the day has rolled over, then refreshes the guide bar; this covers the
        // user returning from notification settings.
        refreshDateIfChanged();
    updateNotificationBar();
    }

    /**
     * Catches a screen left open past midnight: a different day replaces today and starts a fresh
     * load.
     */
    private void refreshDateIfChanged() {
        Calendar now = Calendar.getInstance();
        if (CalendarUtil.isSameDay(now, today)) {
            return;
        }
        today = now;
        loadEvents();
    }

    // ==================== 数据加载 ====================

    private void loadEvents() {
        // A call made while a load is running is dropped, not queued.
        if (loading) {
            return;
        }

        loading = true;
        ThreadUtils.runOnBackground(() -> loadEventsInBackground());
    }

    private void loadEventsInBackground() {
        // Runs off the main thread and stores the list in a field that onEventsLoaded reads on the
        // UI thread.
        events = EventRepository.getAllEvents(this);
        loading = false;
        ThreadUtils.runOnUiThread(() -> onEventsLoaded());
    }

    private void onEventsLoaded() {
        if (adapter != null) {
            // Replaces the adapter's data and redraws, then updates the empty view and the guide
            // bar.
            adapter.setEvents(events);
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    // ==================== 补充方法 ====================

    /**
     * 打开事件编辑页
     */
    private void openEditor(String trackName) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, EditEventMainActivity.class);
        // Request code 10001 must match the check in onActivityResult. The track name is logged
        // only if it is non-empty.
        startActivityForResult(intent, 10001);

        if (!TextUtils.isEmpty(trackName)) {
            EventTracker.track(trackName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on RESULT_OK with request code 10001 and non-null data. When the
        // showAlarmedDialog extra is true, the permission guide is shown and its manager kept.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001 && data != null) {
            boolean showAlarmedDialog = data.getBooleanExtra("showAlarmedDialog", false);
            if (showAlarmedDialog) {
                notiGuideManager = NotiPermGuideManager.Companion.show(this, 4, true, null);
            }
        }
    }

    /**
     * 重新加载事件数据（供外部调用）
     */
    public void reloadEvents() {
        // Public entry point that still passes through the loading guard.
        loadEvents();
    }

    /**
     * 注册广播接收器
     */
    protected void registerChangeReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.runji.calendar.action.event_info_changed");
            // Registered as not exported, so other apps cannot deliver this action to it.
            ContextCompat.registerReceiver(this, changeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销广播接收器
     */
    protected void unregisterChangeReceiver() {
        try {
            // Errors are swallowed, for example when registration failed earlier and there is
            // nothing to unregister.
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 清理 ====================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open popup and stops listening for change broadcasts.
        dismissEventMenu();
        unregisterChangeReceiver();
    }
}
