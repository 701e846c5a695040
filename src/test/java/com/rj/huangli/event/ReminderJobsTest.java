package com.rj.huangli.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.activity.AllEventsActivity;
import com.rj.huangli.activity.EditEventInfoActivity;
import com.rj.huangli.activity.HistoryEventsActivity;
import com.rj.huangli.adapter.HistoryEventAdapter;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.database.HuangliDatabaseHelper;
import com.rj.huangli.view.HomeCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The reminder jobs on reminders added from the calendar tab's settings: edit (an empty title refused), delete, history. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts on its own empty events table. */
    @Before
    @After
    public void closeDatabase() {
        HuangliDatabaseHelper.closeInstance();
    }

    @Test
    public void editsTitleDateRepeatAndRemindersThenDeletes() throws Exception {
        // a fresh install: a note and a birthday added from the empty reminder list the settings open
        AllEventsActivity list = HomeCalendar.openReminderList(HomeCalendar.start().get());
        // While the list is empty, its empty-state button adds; after the first save, the title
        // bar's add does.
        View page = ReminderAddTest.openAddPage(list, list.findViewById(R.id.event_empty_data_add_view), 0);
        ((EditText) page.findViewById(R.id.edit_event_page_title_edit)).setText("开会");
        ReminderAddTest.save(list, page);
        page = ReminderAddTest.openAddPage(list, list.findViewById(R.id.title_add), 1);
        ((EditText) page.findViewById(R.id.edit_event_page_title_edit)).setText("小明");
        ReminderAddTest.save(list, page);
        EventEntry note = ReminderAddTest.find(EventRepository.getAllEvents(app), "开会");
        EventEntry birthday = ReminderAddTest.find(EventRepository.getAllEvents(app), "小明");

        ListView rows = list.findViewById(R.id.all_events_list_view);
        assertTrue(listedTitles(rows).contains("开会"));
        int row = rowOf(rows, "开会");
        // The row view is made fresh from the adapter, and its position also serves as the id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent opened = HomeCalendar.nextStarted(list);
        // The editor is opened with the tapped note's id under event_id.
        assertEquals(note.getId(), opened.getLongExtra("event_id", -1));
        EditEventInfoActivity editor = Robolectric.buildActivity(EditEventInfoActivity.class, opened).setup().get();
        LaidOut.assertInTitleBar(editor.findViewById(R.id.title_date_text_view), editor.findViewById(R.id.activity_title_bar));

        // an empty title is refused with the prompt, and nothing is saved
        EditText name = editor.findViewById(R.id.edit_event_info_name_normal_edit_view);
        // An empty title must show the prompt, leave the editor open and keep confirm enabled for
        // another try.
        name.setText("");
        View confirm = editor.findViewById(R.id.edit_event_info_confirm_view);
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入记事内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(confirm.isEnabled());
        // The test pauses 650 ms before the next taps.
        Thread.sleep(650);

        name.setText("开会改期");
        editor.findViewById(R.id.edit_event_info_pick_date_layout).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        NumberPicker dayWheel = datePicker.findViewById(R.id.popup_content_wheel_day);
        // The day goes one on, or one back when it is already at the wheel's largest value. The
        // stored dtstart is checked to move by the same step.
        int step = dayWheel.getValue() < dayWheel.getMaxValue() ? 1 : -1;
        ReminderAddTest.turn(dayWheel, dayWheel.getValue() + step);
        datePicker.findViewById(R.id.popup_button_confirm).performClick();
        editor.findViewById(R.id.edit_event_info_repeat_layout).performClick();
        Dialog repeatPicker = ShadowDialog.getLatestDialog();
        GridView repeats = repeatPicker.findViewById(R.id.grid_picker_grid_view);
        // Idling lets the grid lay out its children before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid position is the weekly type's index in getAllRepeatNames.
        int weekly = indexOf(RepeatHelper.getAllRepeatNames(), RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK.getName());
        repeats.performItemClick(repeats.getChildAt(weekly), weekly, weekly);
        repeatPicker.findViewById(R.id.grid_picker_button_confirm).performClick();
        editor.findViewById(R.id.edit_event_info_confirm_view).performClick();
        assertTrue(editor.isFinishing());
        // This runs the queued save so the edit is in the table before it is read.
        runStartedServices();

        EventEntry edited = EventRepository.getEvent(app, note.getId());
        assertEquals("开会改期", edited.getTitle());
        Calendar moved = Calendar.getInstance();
        moved.setTimeInMillis(note.getDtstart());
        // The date moves by the same number of days, and the time of day is kept.
        moved.add(Calendar.DAY_OF_MONTH, step);
        assertEquals(moved.getTimeInMillis(), edited.getDtstart());
        assertEquals(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK, edited.getRepeatType());

        Thread.sleep(650);
        editor = openEditor(birthday.getId());
        editor.findViewById(R.id.edit_event_info_reminder_layout).performClick();
        Dialog reminderPicker = ShadowDialog.getLatestDialog();
        GridView reminders = reminderPicker.findViewById(R.id.reminder_picker_grid_view);
        shadowOf(Looper.getMainLooper()).idle();
        // After the cell at position 1 is tapped, the birthday holds two reminder types: at the
        // event and one day before.
        reminders.performItemClick(reminders.getChildAt(1), 1, 1);
        reminderPicker.findViewById(R.id.reminder_picker_button_confirm).performClick();
        editor.findViewById(R.id.edit_event_info_confirm_view).performClick();
        runStartedServices();
        List<ReminderHelper.ReminderType> offsets = ReminderHelper.queryByEventId(app, birthday.getId());
        assertEquals(2, offsets.size());
        assertTrue(offsets.contains(ReminderHelper.ReminderType.RT_EVENT_HAPPEN));
        assertTrue(offsets.contains(ReminderHelper.ReminderType.RT_BEFORE_1_DAY));

        editor = openEditor(birthday.getId());
        // Delete asks first, and only the dialog's confirm removes the event.
        editor.findViewById(R.id.title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(EventRepository.getEvent(app, birthday.getId()));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastRemindersAreListedInHistoryAndOpenInTheEditor() throws Exception {
        // a fresh install: from the empty reminder list the settings open, a note put a month back and one now
        AllEventsActivity reminders = HomeCalendar.openReminderList(HomeCalendar.start().get());
        View page = ReminderAddTest.openAddPage(reminders, reminders.findViewById(R.id.event_empty_data_add_view), 0);
        ((EditText) page.findViewById(R.id.edit_event_page_title_edit)).setText("体检");
        page.findViewById(R.id.edit_event_page_date_layout).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        NumberPicker monthWheel = datePicker.findViewById(R.id.popup_content_wheel_month);
        // The month wheel goes one back through (value + 11) % 12, for example 5 → 4.
        ReminderAddTest.turn(monthWheel, (monthWheel.getValue() + 11) % 12);
        datePicker.findViewById(R.id.popup_button_confirm).performClick();
        Thread.sleep(650);
        ReminderAddTest.save(reminders, page);
        page = ReminderAddTest.openAddPage(reminders, reminders.findViewById(R.id.title_add), 0);
        ((EditText) page.findViewById(R.id.edit_event_page_title_edit)).setText("复诊");
        ReminderAddTest.save(reminders, page);
        EventEntry past = ReminderAddTest.find(EventRepository.getAllEvents(app), "体检");

        // the reminder list's footer opens the history
        ListView upcoming = reminders.findViewById(R.id.all_events_list_view);
        // Only the note left on the current month is upcoming; 体检 is expected in the history.
        assertEquals(List.of("复诊"), listedTitles(upcoming));
        // The adapter's last item is the footer that holds the history button.
        int footer = upcoming.getAdapter().getCount() - 1;
        upcoming.getAdapter().getView(footer, null, upcoming).findViewById(R.id.event_show_history_view).performClick();
        Intent historyIntent = HomeCalendar.nextStarted(reminders);
        assertEquals(HistoryEventsActivity.class.getName(), historyIntent.getComponent().getClassName());
        HistoryEventsActivity history = Robolectric.buildActivity(HistoryEventsActivity.class, historyIntent).setup().get();
        ListView list = history.findViewById(R.id.history_events_list_view);
        assertEquals(List.of("体检"), listedTitles(list));
        // Position 1 must open 体检; the id check below confirms it.
        int row = 1;
        Thread.sleep(650);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent opened = HomeCalendar.nextStarted(history);
        assertEquals(EditEventInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(past.getId(), opened.getLongExtra("event_id", -1));
    }

    private EditEventInfoActivity openEditor(long id) {
        Intent intent = new Intent(app, EditEventInfoActivity.class).putExtra("event_id", id);
        return Robolectric.buildActivity(EditEventInfoActivity.class, intent).setup().get();
    }

    /** Runs the saves queued to EventDealService; the alarm service is left to its own test. */
    private void runStartedServices() {
        Intent intent;
        // Every started service is drained, and only EventDealService intents are run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (EventDealService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(EventDealService.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }

    /** The titles of the normal rows the list shows, once its background load is in. */
    private static List<String> listedTitles(ListView list) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // It polls up to 50 × 100 ms = 5 s and stops after the first pass that finds any entry
        // row.
        for (int wait = 0; wait < 50 && titles.isEmpty(); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                HistoryEventAdapter.EventItem item = (HistoryEventAdapter.EventItem) list.getAdapter().getItem(i);
                if (item.entry != null) titles.add(item.entry.getTitle());
            }
        }
        return titles;
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HistoryEventAdapter.EventItem item = (HistoryEventAdapter.EventItem) list.getAdapter().getItem(i);
            // Rows without an entry are passed over.
            if (item.entry != null && title.equals(item.entry.getTitle())) return i;
        }
        throw new AssertionError(title);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return i;
        // An absent name gives −1.
        return -1;
    }
}
