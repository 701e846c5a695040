// Pending: job tests of issue 6, to move to src/test/java once HomeActivity, HuangLiTabFragment and
// their parts (BaseTabFragment, BaseAdFeedBinder/AdFeedView, HuangLiView, LuckyDayInquiryView,
// LuckyDayInquiryActivity/ResultActivity, HuangLiTabPresenter) are in the build.
package com.rj.huangli.home.huangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.activity.HuangLiTimeDetailActivity;
import com.rj.huangli.activity.HuangliTransActivity;
import com.rj.huangli.activity.LuckyDayInquiryActivity;
import com.rj.huangli.activity.LuckyDayInquiryResultActivity;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.lunar.LunarFormatter;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 6, from the home screen's almanac tab (tab 1). */
@RunWith(RobolectricTestRunner.class)
public class HuangLiTabTest {

    private static HomeActivity almanacTab() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity.start(app, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return home;
    }

    /** Job 1: today's lunar date, stem-branch, yi and ji; the next day changes them. */
    @Test
    public void showsTodaysAlmanacAndMovesToTheNextDay() {
        HomeActivity home = almanacTab();
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DAY_OF_MONTH);
        TextView lunar = home.findViewById(R.id.huangli_lunar_date_view);
        assertEquals(LunarFormatter.formatLunarDate(LunarFormatter.getLunarDate(y, m, d)), lunar.getText().toString());
        int monthIndex = LunarFormatter.getMonthIndex(y, m, d), dayIndex = LunarFormatter.getDayIndex(y, m, d);
        assertTrue(((TextView) home.findViewById(R.id.huangli_lunar_extra_view)).getText().toString().contains(LunarFormatter.formatGanzhi(dayIndex)));
        String[] record = AlmanacDataLoader.queryDayRecord(home, ((dayIndex - (monthIndex - 2) % 12) % 12 + 12) % 12, dayIndex % 60);
        TextView yi = home.findViewById(R.id.tv_yi);
        assertEquals(AlmanacDataLoader.takeWords(record[0], 2), yi.getText().toString());
        assertEquals(AlmanacDataLoader.takeWords(record[1], 2), ((TextView) home.findViewById(R.id.tv_ji)).getText().toString());

        String lunarBefore = lunar.getText().toString();
        home.findViewById(R.id.huangli_next_day).performClick();
        assertNotEquals(lunarBefore, lunar.getText().toString());
    }

    /** Job 2: the hours detail opens for the shown day (the list itself: HuangLiTimeDetailActivityTest). */
    @Test
    public void opensTheHoursOfTheDay() {
        HomeActivity home = almanacTab();
        home.findViewById(R.id.ll_shichen_jixiong).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HuangLiTimeDetailActivity.class.getName(), started.getComponent().getClassName());
        ListView hours = Robolectric.buildActivity(HuangLiTimeDetailActivity.class, started).setup().get().findViewById(R.id.lv_hour_yiji);
        assertEquals(12, hours.getAdapter().getCount());
    }

    /** Job 3: a keyword lists its days over the coming months; a keyword no day holds says so. */
    @Test
    public void searchesLuckyDays() throws Exception {
        HomeActivity home = almanacTab();
        home.findViewById(R.id.huangli_select_luck_day).performClick();
        LuckyDayInquiryActivity search = Robolectric.buildActivity(LuckyDayInquiryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView hot = search.findViewById(R.id.lucky_inquiry_hot_gridview);
        int sacrifice = 6; // 祭祀
        hot.performItemClick(hot.getAdapter().getView(sacrifice, null, hot), sacrifice, sacrifice);
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals("祭祀", started.getStringExtra("inquiry_key"));
        ListView days = Robolectric.buildActivity(LuckyDayInquiryResultActivity.class, started).setup().get().findViewById(R.id.lucky_inquiry_listview);
        waitFor(() -> days.getAdapter().getCount() > 0);

        LuckyDayInquiryResultActivity.start(search, "无此事项", true);
        View empty = Robolectric.buildActivity(LuckyDayInquiryResultActivity.class, shadowOf(search).getNextStartedActivity()).setup().get().findViewById(R.id.view_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /** Job 4: the explanations open from the day's yi (the text: HuangliTransActivityTest). */
    @Test
    public void opensTheExplanations() {
        HomeActivity home = almanacTab();
        home.findViewById(R.id.tv_yi).performClick();
        assertEquals(HuangliTransActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
