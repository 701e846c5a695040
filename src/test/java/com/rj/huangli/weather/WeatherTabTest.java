package com.rj.huangli.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.home.ui.widget.HomeTabView;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.huangli.utils.PrefsHelper;
import com.rj.stub.server.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 4 from the home screen's 天气 tab: the city's weather from the server stand-in; with the server down the error view, and its retry loads. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    /**
     * Restores the shared stub server's address even when a test fails before its own reset.
     */
    @After
    public void tearDown() {
        ApiList.Companion.setCurrentApiUrl(TestCalendarApplication.server.apiUrl());
    }

    /** Starts the home screen and clicks its 天气 tab; with no city given the tab locates one itself, as on the first start. */
    public static ActivityController<HomeActivity> openWeatherTab(String cityId) throws InterruptedException {
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
        CalendarApplication app = CalendarApplication.getInstance();
        // PrefsHelper keeps the preferences of the first app of this JVM
        if (cityId == null) PrefsHelper.remove(app, "sp_user_city");
        else UserCityPrefs.saveUserCity(app, CityDatabase.findCityByIdAndType(cityId, "city", false));
        // Built without a launch intent, unlike HomeCalendar.start.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Two seconds of main-looper time for startup work before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup tabs = home.findViewById(R.id.home_tab_view_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // If no tab has indicator 2, nothing is clicked and the checks below fail on the
            // weather views.
            if (((HomeTabView) tabs.getChildAt(i)).getTabIndicator() == 2) tabs.getChildAt(i).performClick();
        }
        settle();
        return controller;
    }

    /** Lets the request's answer come back (io thread, then the main looper). */
    public static void settle() throws InterruptedException {
        // About 2 s of real time in 50 ms steps; idling after each sleep runs callbacks as the io
        // thread posts them.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tabShowsNowHourlyDailyAirQualityAndLifeStyle() throws Exception {
        HomeActivity home = openWeatherTab(null).get();
        RecyclerView list = home.findViewById(R.id.rv_weather);
        // An exact 9000 px height lets the list lay out every section at once, so lookups below
        // the first screen find their views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);

        assertEquals("北京", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("12", ((TextView) home.findViewById(R.id.tv_current_temp)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tv_air_quality)).getText().toString().startsWith("良"));
        // The hourly list is found two parents up from one item's time view.
        assertEquals(24, ((RecyclerView) home.findViewById(R.id.tv_hourly_time).getParent().getParent()).getAdapter().getItemCount());
        View trend = home.findViewById(R.id.hsv_daily_weather_trend_style);
        ViewGroup daily = home.findViewById(R.id.daily_weather_list_style);
        assertEquals(View.VISIBLE, trend.getVisibility());
        // a trend column: day icon above the line area, night icon below it
        assertTrue(trend.findViewById(R.id.iv_weather_icon_night).getTop() > trend.findViewById(R.id.iv_weather_icon_day).getBottom());
        ((RadioButton) home.findViewById(R.id.rb_daily_weather_style_list)).performClick();
        assertEquals(View.VISIBLE, daily.getVisibility());
        assertEquals(8, daily.getChildCount());
        assertEquals(4, ((GridView) home.findViewById(R.id.weather_life_style_grid_view)).getAdapter().getCount());

        // the user's city changes to one whose weather is not stored yet (成都): it gets none of 北京's
        CommonCity chengdu = CityDatabase.findCityByIdAndType("101270101", "city", false);
        UserCityPrefs.saveUserCity(home, chengdu);
        // The refresh runs for 成都, which has no stored weather, so it gets no weather.
        WeatherCache.INSTANCE.refreshCurrentCityWeather();
        assertNull(WeatherCache.INSTANCE.getCurrentWeather(chengdu));
    }

    @Test
    public void serverDownShowsTheErrorViewAndRetryLoads() throws Exception {
        // A started and then stopped server gives an address that answers no request.
        StubServer down = StubServer.start();
        down.stop();
        ApiList.Companion.setCurrentApiUrl(down.apiUrl());
        // A given city skips locating, so the only request is the weather request that fails.
        HomeActivity home = openWeatherTab("101280101").get();
        View error = home.findViewById(R.id.view_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Points back at the running server before the retry click, so the retry's request gets an
        // answer.
        ApiList.Companion.setCurrentApiUrl(TestCalendarApplication.server.apiUrl());
        error.performClick();
        settle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.refresh_layout).getVisibility());
        assertEquals("27", ((TextView) home.findViewById(R.id.tv_current_temp)).getText().toString());
    }
}
