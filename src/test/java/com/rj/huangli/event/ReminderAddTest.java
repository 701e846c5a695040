package com.rj.huangli.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import com.rj.huangli.R;
import com.rj.huangli.activity.AllEventsActivity;
import com.rj.huangli.activity.EditEventMainActivity;
import com.rj.huangli.adapter.HistoryEventAdapter;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.database.HuangliDatabaseHelper;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.view.EditEventBirthdayView;
import com.rj.huangli.view.EditEventMemoriseView;
import com.rj.huangli.view.EditEventNormalView;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 1 (and 3: an empty note is refused): from the calendar tab, through a day's reminder list, a note,
 * a lunar birthday and an anniversary are added, listed and shown on their days.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAddTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Intent addRequest;

    /** Each test starts on its own empty events table. */
    @Before
    @After
    public void closeDatabase() {
        HuangliDatabaseHelper.closeInstance();
    }

    @Test
    public void addsNoteBirthdayAndAnniversaryThatAreListedAndShownOnTheirDays() throws Exception {
        // the calendar tab opens the reminder list from a day that has a reminder: one saved earlier today
        Calendar today = Calendar.getInstance();
        EventEntry earlier = new EventEntry();
        earlier.setTitle("体检");
        earlier.setDtstart(today.getTimeInMillis());
        assertTrue(EventRepository.saveEvent(app, earlier, 0));
        HomeActivity home = HomeCalendar.start().get();
        assertEquals("体检", HomeCalendar.eventText(home, today));
        Intent opened = HomeCalendar.openDay(home, today);
        assertEquals(AllEventsActivity.class.getName(), opened.getComponent().getClassName());
        AllEventsActivity list = Robolectric.buildActivity(AllEventsActivity.class, opened).setup().get();

        EditEventMainActivity add = openAddScreen(list);
        View note = page(add, 0);
        note.findViewById(R.id.edit_event_page_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入记事内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) note.findViewById(R.id.edit_event_page_title_edit)).setText("交电费");
        note.findViewById(R.id.edit_event_page_date_layout).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        NumberPicker dayWheel = datePicker.findViewById(R.id.popup_content_wheel_day);
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(dayWheel, (dayWheel.getValue() + 1) % (dayWheel.getMaxValue() + 1), true);
        datePicker.findViewById(R.id.popup_button_confirm).performClick();
        Thread.sleep(650);
        save(list, add, note);

        add = openAddScreen(list);
        View birthday = page(add, 1);
        ((EditText) birthday.findViewById(R.id.edit_event_page_title_edit)).setText("妈妈");
        birthday.findViewById(R.id.edit_event_page_date_layout).performClick();
        Dialog lunarPicker = ShadowDialog.getLatestDialog();
        ((ViewGroup) lunarPicker.findViewById(R.id.popup_tab_selector)).getChildAt(1).performClick();
        lunarPicker.findViewById(R.id.popup_button_confirm).performClick();
        save(list, add, birthday);

        add = openAddScreen(list);
        View anniversary = page(add, 2);
        ((EditText) anniversary.findViewById(R.id.edit_event_page_title_edit)).setText("结婚纪念日");
        save(list, add, anniversary);

        List<EventEntry> events = EventRepository.getAllEvents(app);
        assertEquals(4, events.size());
        EventEntry mother = find(events, "妈妈");
        assertEquals(1, mother.getType());
        assertTrue(mother.isLunar());
        assertEquals(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR, mother.getRepeatType());
        assertEquals(2, find(events, "结婚纪念日").getType());

        List<String> titles = listedTitles(list.findViewById(R.id.all_events_list_view), 3);
        assertTrue(titles.toString(), titles.contains("交电费") && titles.contains("妈妈") && titles.contains("结婚纪念日"));

        Calendar noteDay = Calendar.getInstance();
        noteDay.setTimeInMillis(find(events, "交电费").getDtstart());
        assertFalse(noteDay.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));
        // the calendar tab's month grid shows the note under its day
        assertEquals("交电费", HomeCalendar.eventText(home, noteDay));
        EventDayCache days = new EventDayCache();
        days.reload(app);
        List<String> onToday = new ArrayList<>();
        for (EventEntry event : days.getEventsOnDay(app, today)) onToday.add(event.getTitle());
        assertTrue(onToday.toString(), onToday.size() == 3 && onToday.containsAll(List.of("体检", "妈妈", "结婚纪念日")));
        // a year on, the lunar birthday falls on the solar day of the same lunar month and day
        int[] lunar = LunarFormatter.solarToLunar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Calendar nextBirthday = LunarFormatter.lunarToSolar(lunar[0] + 1, lunar[1], lunar[2], false);
        if (nextBirthday != null) {
            assertEquals("妈妈", days.getTitleForDay(nextBirthday));
        }
    }

    /** The list's "+" opens the add screen for a result. */
    private EditEventMainActivity openAddScreen(AllEventsActivity list) throws InterruptedException {
        Thread.sleep(650);
        list.findViewById(R.id.title_add).performClick();
        addRequest = HomeCalendar.nextStarted(list);
        assertEquals(EditEventMainActivity.class.getName(), addRequest.getComponent().getClassName());
        return Robolectric.buildActivity(EditEventMainActivity.class, addRequest).setup().get();
    }

    /** Saves the page, runs the queued save and hands the add screen's result back to the list. */
    private void save(AllEventsActivity list, EditEventMainActivity add, View page) {
        page.findViewById(R.id.edit_event_page_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (EventDealService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(EventDealService.class, intent).create().get().onHandleIntent(intent);
            }
        }
        shadowOf(list).receiveResult(addRequest, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(EditEventMainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.edit_event_main_view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> type = new Class<?>[]{EditEventNormalView.class, EditEventBirthdayView.class, EditEventMemoriseView.class}[index];
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return pager.getChildAt(i);
        }
        throw new AssertionError("page " + index);
    }

    /** The titles of the normal rows the list shows, once its background reload is in. */
    private static List<String> listedTitles(ListView list, int expected) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (int wait = 0; wait < 50 && titles.size() < expected; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            titles.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                HistoryEventAdapter.EventItem item = (HistoryEventAdapter.EventItem) list.getAdapter().getItem(i);
                if (item.entry != null) titles.add(item.entry.getTitle());
            }
        }
        return titles;
    }

    private static EventEntry find(List<EventEntry> events, String title) {
        for (EventEntry event : events) if (title.equals(event.getTitle())) return event;
        throw new AssertionError(title);
    }
}
