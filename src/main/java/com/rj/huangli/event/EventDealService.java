/*
 * Runs event work off the main thread as an IntentService. The static enqueue helpers tag an
 * intent with an action string and start this service, and onHandleIntent dispatches on that same
 * string. One action saves an event with its reminder category and reports the outcome by a short
 * toast. The other rebuilds event instances and then starts the alert service. The action strings
 * in the helpers and in the handler must match exactly, or a request falls through both branches
 * and does nothing.
 */
package com.rj.huangli.event;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.rj.huangli.alerts.AlertService;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.app.util.ToastUtils;

public class EventDealService extends IntentService {

    public static final String EXTRA_EVENT = "com.runji.calendar.EXTRA_EVENT";
    public static final String EXTRA_REMINDER = "com.runji.calendar.EXTRA_REMINDER";

    /**
     * The event travels as a Serializable extra, so EventEntry has to stay serializable for this
     * round trip through the intent.
     */
    public static void enqueueAddOrUpdateReminder(Context context, EventEntry eventEntry, int category) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction("com.runji.calendar.action.ACTION_AUTO_ADD_UPDATE_EVENT");
        intent.putExtra(EXTRA_EVENT, eventEntry);
        intent.putExtra(EXTRA_REMINDER, category);
        AndroidSystemUtils.startService(context, intent);
    }

    public static void enqueueUpdateInstancesTable(Context context) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction("com.runji.calendar.action.ACTION_UPDATE_INSTANCES_TABLE");
        AndroidSystemUtils.startService(context, intent);
    }

    public EventDealService() {
        // The name given to the superclass names the worker thread that runs onHandleIntent.
        super("com.runji.calendar.EventDealService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) return;
        if ("com.runji.calendar.action.ACTION_AUTO_ADD_UPDATE_EVENT".equals(intent.getAction())) {
            EventEntry event = (EventEntry) intent.getSerializableExtra(EXTRA_EVENT);
            // A missing reminder extra reads as category 0.
            int category = intent.getIntExtra(EXTRA_REMINDER, 0);
            // An event that is not new counts as an edit; this flag picks the wording of both the
            // success and the failure toast.
            boolean isUpdate = !event.isNewEvent();
            if (EventRepository.saveEvent(this, event, category)) { // 保存成功
                // Even after a successful save, the user gets a warning instead of a confirmation
                // when the alert time for this category has already passed.
                if (event.isAlertPassedEvent(category)) {
                    ToastUtils.showShort("你设置的提醒时间已经过去了哦");
                } else {
                    ToastUtils.showShort(isUpdate ? "已保存编辑" : "提醒已添加");
                }
            } else { // 保存失败
                ToastUtils.showShort(isUpdate ? "提醒更新失败" : "提醒创建失败");
            }
        } else if ("com.runji.calendar.action.ACTION_UPDATE_INSTANCES_TABLE".equals(intent.getAction())) {
            // The alert service starts only after the refresh returns, so it runs against the
            // rebuilt instances.
            EventInstanceHelper.refreshAllInstances(this);
            AlertService.startAlertService(this);
        }
    }

}
