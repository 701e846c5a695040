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

import com.rj.huangli.LaidOut;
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
 * On a fresh install, from the calendar tab's settings through the
 * empty reminder list, a note, a lunar birthday and an anniversary are added, listed and shown on their days.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAddTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts on its own empty events table. */
    @Before
    @After
    public void closeDatabase() {
        HuangliDatabaseHelper.closeInstance();
    }

    @Test
    public void addsNoteBirthdayAndAnniversaryThatAreListedAndShownOnTheirDays() throws Exception {
        HomeActivity home = HomeCalendar.start().get();
        Calendar today = Calendar.getInstance();
        AllEventsActivity list = HomeCalendar.openReminderList(home);
        // nothing saved yet: the list shows its empty state, whose button adds
        View emptyAdd = list.findViewById(R.id.event_empty_data_add_view);
        LaidOut.assertInWindow(emptyAdd);
        ViewGroup bar = list.findViewById(R.id.activity_title_bar);
        LaidOut.assertInTitleBar(bar.getChildAt(1), bar);

        View note = openAddPage(list, emptyAdd, 0);
        EditEventMainActivity add = (EditEventMainActivity) note.getContext();
        LaidOut.assertInTitleBar(add.findViewById(R.id.tv_simple_title_main), add.findViewById(R.id.activity_title_bar));
        note.findViewById(R.id.edit_event_page_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入记事内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) note.findViewById(R.id.edit_event_page_title_edit)).setText("交电费");
        note.findViewById(R.id.edit_event_page_date_layout).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        NumberPicker dayWheel = datePicker.findViewById(R.id.popup_content_wheel_day);
        turn(dayWheel, (dayWheel.getValue() + 1) % (dayWheel.getMaxValue() + 1));
        datePicker.findViewById(R.id.popup_button_confirm).performClick();
        Thread.sleep(650);
        save(list, note);

        View birthday = openAddPage(list, list.findViewById(R.id.title_add), 1);
        ((EditText) birthday.findViewById(R.id.edit_event_page_title_edit)).setText("妈妈");
        birthday.findViewById(R.id.edit_event_page_date_layout).performClick();
        Dialog lunarPicker = ShadowDialog.getLatestDialog();
        ((ViewGroup) lunarPicker.findViewById(R.id.popup_tab_selector)).getChildAt(1).performClick();
        lunarPicker.findViewById(R.id.popup_button_confirm).performClick();
        save(list, birthday);

        // the anniversary's day: the 13th of a 2026 month half a year from today's picked on the wheels,
        // then the day wheel moved 5 days on; so it never falls on today
        int weddingMonth = (today.get(Calendar.MONTH) + 6) % 12;
        View anniversary = openAddPage(list, list.findViewById(R.id.title_add), 2);
        ((EditText) anniversary.findViewById(R.id.edit_event_page_title_edit)).setText("结婚纪念日");
        anniversary.findViewById(R.id.edit_event_page_date_layout).performClick();
        Dialog yearPicker = ShadowDialog.getLatestDialog();
        turn(yearPicker.findViewById(R.id.popup_content_wheel_year), 2026 - 1901);
        turn(yearPicker.findViewById(R.id.popup_content_wheel_month), weddingMonth);
        turn(yearPicker.findViewById(R.id.popup_content_wheel_day), 13 - 1);
        yearPicker.findViewById(R.id.popup_button_confirm).performClick();
        Thread.sleep(650);
        anniversary.findViewById(R.id.edit_event_page_date_layout).performClick();
        yearPicker = ShadowDialog.getLatestDialog();
        dayWheel = yearPicker.findViewById(R.id.popup_content_wheel_day);
        turn(dayWheel, dayWheel.getValue() + 5);
        yearPicker.findViewById(R.id.popup_button_confirm).performClick();
        Thread.sleep(650);
        save(list, anniversary);

        List<EventEntry> events = EventRepository.getAllEvents(app);
        assertEquals(3, events.size());
        EventEntry mother = find(events, "妈妈");
        assertEquals(1, mother.getType());
        assertTrue(mother.isLunar());
        assertEquals(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR, mother.getRepeatType());
        EventEntry wedding = find(events, "结婚纪念日");
        assertEquals(2, wedding.getType());
        Calendar weddingDay = Calendar.getInstance();
        weddingDay.set(2026, weddingMonth, 18, 8, 0, 0);
        weddingDay.set(Calendar.MILLISECOND, 0);
        assertEquals(weddingDay.getTimeInMillis(), wedding.getDtstart());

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
        assertEquals(List.of("妈妈"), onToday);
        // a year on, the lunar birthday falls on the solar day of the same lunar month and day
        int[] lunar = LunarFormatter.solarToLunar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Calendar nextBirthday = LunarFormatter.lunarToSolar(lunar[0] + 1, lunar[1], lunar[2], false);
        if (nextBirthday != null) {
            assertEquals("妈妈", days.getTitleForDay(nextBirthday));
        }
    }

    /** The list's add button opens the add screen for a result; returns its page (0 note, 1 birthday, 2 anniversary). */
    static View openAddPage(AllEventsActivity list, View addButton, int index) throws InterruptedException {
        Thread.sleep(650);
        addButton.performClick();
        Intent request = HomeCalendar.nextStarted(list);
        assertEquals(EditEventMainActivity.class.getName(), request.getComponent().getClassName());
        EditEventMainActivity add = Robolectric.buildActivity(EditEventMainActivity.class, request).setup().get();
        ViewPager pager = add.findViewById(R.id.edit_event_main_view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> type = new Class<?>[]{EditEventNormalView.class, EditEventBirthdayView.class, EditEventMemoriseView.class}[index];
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return pager.getChildAt(i);
        }
        throw new AssertionError("page " + index);
    }

    /** Saves the page, runs the queued save and hands the add screen's result back to the list. */
    static void save(AllEventsActivity list, View page) {
        EditEventMainActivity add = (EditEventMainActivity) page.getContext();
        page.findViewById(R.id.edit_event_page_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (EventDealService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(EventDealService.class, intent).create().get().onHandleIntent(intent);
            }
        }
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the wheel to the value as a fling does, telling its listener. */
    public static void turn(NumberPicker wheel, int value) throws Exception {
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(wheel, value, true);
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

    static EventEntry find(List<EventEntry> events, String title) {
        for (EventEntry event : events) if (title.equals(event.getTitle())) return event;
        throw new AssertionError(title);
    }
}
