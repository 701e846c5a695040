package com.rj.huangli.home.huangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.activity.HuangLiTimeDetailActivity;
import com.rj.huangli.activity.HuangliTransActivity;
import com.rj.huangli.activity.LuckyDayInquiryActivity;
import com.rj.huangli.activity.LuckyDayInquiryResultActivity;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.bean.LuckyDayInquiry;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.home.ui.widget.HomeTabView;
import com.rj.huangli.http.entity.CommonConfig;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.prefs.StartupConfigPrefs;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's almanac tab (黄历, tab 1), as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class HuangLiTabTest {

    private static HomeActivity almanacTab() {
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two seconds of main-looper time let the start-up's delayed work run before the tab bar
        // is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup tabs = home.findViewById(R.id.home_activity_tab_layout);
        // The tab is found by its indicator, not by child position, because the tabs may sit
        // inside nested groups.
        tabWith(tabs, 1).performClick(); // 黄历
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return home;
    }

    /**
     * Searches depth-first and returns the first HomeTabView with that indicator, or null when
     * none has it. The click in almanacTab would then throw.
     */
    private static HomeTabView tabWith(ViewGroup group, int indicator) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            HomeTabView tab = child instanceof HomeTabView ? (HomeTabView) child
                    : child instanceof ViewGroup ? tabWith((ViewGroup) child, indicator) : null;
            if (tab != null && tab.getTabIndicator() == indicator) {
                return tab;
            }
        }
        return null;
    }

    /** The almanac tab's list (its header holds tv_yi etc., which the calendar tab's card also has). */
    private static RecyclerView tab(HomeActivity home) {
        return home.findViewById(R.id.rl_huangli_tab);
    }

    /** Today's lunar date, stem-branch, yi and ji; the next day changes them. */
    @Test
    public void showsTodaysAlmanacAndMovesToTheNextDay() {
        HomeActivity home = almanacTab();
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DAY_OF_MONTH);
        // The title bar belongs to the page around the list, not to the list itself.
        View page = (View) tab(home).getParent();
        LaidOut.assertInTitleBar(page.findViewById(R.id.tv_title_date), page.findViewById(R.id.rl_title_bar));
        TextView lunar = tab(home).findViewById(R.id.huangli_lunar_date_view);
        // The expected text comes from the same formatter applied to today's date. This checks
        // that the right day is shown, not how it is formatted.
        assertEquals(LunarFormatter.formatLunarDate(LunarFormatter.getLunarDate(y, m, d)), lunar.getText().toString());
        assertTrue(((TextView) tab(home).findViewById(R.id.huangli_lunar_extra_view)).getText().toString()
                .contains(LunarFormatter.formatGanzhi(LunarFormatter.getDayIndex(y, m, d))));
        String[] record = dayRecord(home, today);
        TextView yi = tab(home).findViewById(R.id.tv_yi);
        // The card shows only the first two words of the day's yi and ji.
        assertEquals(AlmanacDataLoader.takeWords(record[0], 2), yi.getText().toString());
        assertEquals(AlmanacDataLoader.takeWords(record[1], 2), ((TextView) tab(home).findViewById(R.id.tv_ji)).getText().toString());

        // The same TextView is read again after the click, so the next-day button must update it
        // in place.
        String lunarBefore = lunar.getText().toString();
        tab(home).findViewById(R.id.huangli_next_day).performClick();
        assertNotEquals(lunarBefore, lunar.getText().toString());
    }

    /** The almanac's yi and ji of that day. */
    private static String[] dayRecord(Activity activity, Calendar day) {
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        int monthIndex = LunarFormatter.getMonthIndex(y, m, d), dayIndex = LunarFormatter.getDayIndex(y, m, d);
        // The first index is brought into 0..11 and the second into 0..59 for a non-negative day
        // index. Java's % keeps the sign of the dividend, hence the +12 and the second %12. E.g.
        // dayIndex 5, monthIndex 10: (10-2)%12 = 8, 5-8 = -3, -3%12 = -3, -3+12 = 9, 9%12 = 9.
        return AlmanacDataLoader.queryDayRecord(activity, ((dayIndex - (monthIndex - 2) % 12) % 12 + 12) % 12, dayIndex % 60);
    }

    /** The hours detail opens for the shown day (the list itself: HuangLiTimeDetailActivityTest). */
    @Test
    public void opensTheHoursOfTheDay() {
        HomeActivity home = almanacTab();
        tab(home).findViewById(R.id.ll_shichen_jixiong).performClick();
        Intent started = nextStarted(home, HuangLiTimeDetailActivity.class);
        ListView hours = Robolectric.buildActivity(HuangLiTimeDetailActivity.class, started).setup().get().findViewById(R.id.lv_hour_yiji);
        // One row for each of the day's twelve hour periods.
        assertEquals(12, hours.getAdapter().getCount());
    }

    /** A keyword lists the days over the coming months whose almanac holds it; a keyword no day holds says so. */
    @Test
    public void searchesLuckyDays() throws Exception {
        LuckyDayInquiryActivity search = luckyDaySearch();
        LaidOut.assertInTitleBar((View) search.findViewById(R.id.lucky_day_title_appropriate).getParent(), search.findViewById(R.id.activity_title_bar));
        tapKeyword(search, true, R.id.lucky_inquiry_building_gridview, 0);
        Intent started = nextStarted(search, LuckyDayInquiryResultActivity.class);
        assertEquals("搬家", started.getStringExtra("inquiry_key"));
        ListView days = Robolectric.buildActivity(LuckyDayInquiryResultActivity.class, started).setup().get().findViewById(R.id.lucky_inquiry_listview);
        // The results arrive later, so the test polls instead of reading the adapter straight
        // away.
        waitFor(() -> days.getAdapter().getCount() > 0);
        LaidOut.assertFirstRowInWindow(days);
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Calendar day = ((LuckyDayInquiry) days.getAdapter().getItem(i)).getCalendar();
            // The day's yi is split on spaces, so 搬家 must appear as a whole word, not just as a
            // substring.
            assertTrue(day.getTime() + " lists 搬家", Arrays.asList(dayRecord(search, day)[0].split(" ")).contains("搬家"));
        }

        Thread.sleep(700); // further apart than the click guard's 600 ms (wall clock)
        tapKeyword(search, true, R.id.lucky_inquiry_life_gridview, 13); // 探病: no day in the data has it as a yi
        View empty = Robolectric.buildActivity(LuckyDayInquiryResultActivity.class, nextStarted(search, LuckyDayInquiryResultActivity.class)).setup().get().findViewById(R.id.view_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /** When the day's searches reach the configured times, the video-unlock dialog comes first. */
    @Test
    public void luckyDaySearchWaitsForTheVideoUnlock() throws Exception {
        // With this config, the first search of the day already needs the unlock.
        CommonConfigPrefs.INSTANCE.saveConfig(new CommonConfig(null, 0, null, null, null, new CommonConfig.AdConfig(0, 0, 0, 1, 0)));
        LuckyDayInquiryActivity search = luckyDaySearch();
        Thread.sleep(700); // further apart from an earlier test's tap than the click guard's 600 ms (wall clock)
        tapSacrifice(search, true);
        // While the dialog is up, the result screen is not started.
        assertNull(nextStarted(search, LuckyDayInquiryResultActivity.class));
        assertUnlockDialogShows(search);
    }

    private static LuckyDayInquiryActivity luckyDaySearch() {
        HomeActivity home = almanacTab();
        tab(home).findViewById(R.id.huangli_select_luck_day).performClick();
        return Robolectric.buildActivity(LuckyDayInquiryActivity.class, nextStarted(home, LuckyDayInquiryActivity.class)).setup().get();
    }

    /** Taps 祭祀 among the hot keywords of the 宜 or the 忌 page. */
    private static void tapSacrifice(LuckyDayInquiryActivity search, boolean appropriate) {
        tapKeyword(search, appropriate, R.id.lucky_inquiry_hot_gridview, 6);
    }

    /** Taps the keyword at that position of a grid of the 宜 or the 忌 page. */
    private static void tapKeyword(LuckyDayInquiryActivity search, boolean appropriate, int gridId, int position) {
        ViewGroup pager = search.findViewById(R.id.all_important_view_pager);
        String title = search.getString(R.string.huangli_hot, search.getString(appropriate ? R.string.huangli_appropriate : R.string.huangli_taboo));
        // The page is chosen by its title, not by its index, so the pager's page order does not
        // matter. If no title matches, nothing is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.contentEquals(((TextView) page.findViewById(R.id.tv_lucky_day_hot)).getText())) {
                GridView grid = page.findViewById(gridId);
                // A freshly built item view is enough for the click listener, which gets the
                // position as both position and id.
                grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            }
        }
    }

    /** The day's yi opens the explanations (their text: HuangliTransActivityTest); the third time today
     * (the server's timesUnlockHuangLiInterpret, 3) the video-unlock dialog comes first, and 观看视频 asks the
     * ad SDK for the video of position 1403 (its retry dialog, as no ad fills). */
    @Test
    public void opensTheExplanationsUntilTheVideoUnlock() throws Exception {
        HomeActivity home = almanacTab();
        RecyclerView cards = tab(home);
        waitFor(() -> cards.getAdapter().getItemCount() > 1); // the tab's config has come
        View yi = cards.findViewById(R.id.tv_yi);
        // Taps one and two open the explanations; tap three reaches the limit of 3 and shows the
        // dialog instead.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(700); // taps further apart than the click throttle's 600 ms (wall clock)
            yi.performClick();
            assertEquals(i < 2, nextStarted(home, HuangliTransActivity.class) != null);
        }
        assertUnlockDialogShows(home);
        // This is the dialog's 观看视频 button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // The latest dialog is now the ad SDK's, recognised by the SDK's own confirm view.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.rj.adsdk.R.id.rjad_tv_confirm) != null);
    }

    /** The next started screen of this class; others (e.g. the upgrade dialog) are skipped. */
    private static Intent nextStarted(Activity from, Class<?> screen) {
        // Intents before the match are consumed and lost, so call this once for each expected
        // start.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void assertUnlockDialogShows(Activity activity) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.video_unlock_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text)).getText().toString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 500 × 10 ms (about 5 s wall clock), idling the main looper between checks,
        // then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
