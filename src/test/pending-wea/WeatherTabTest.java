// Pending (weather part): compiles once WeatherFragment (BaseTabFragment, AdBinder/AdFallbackBinder, AdFeedItem, AdSideView,
// HomeActivity) and ChooseCityActivity (NotificationHelper.showPrompt) are in the build; then move it to src/test/java.
// Seen passing with stand-ins for those parts.
package com.rj.huangli.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.http.api.ApiList;
import com.rj.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 4: the weather tab shows the city's weather from the server stand-in; with the server down it shows its error view, and the retry loads. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    public static class Host extends CalendarBaseActivity {
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ApiList.Companion.setCurrentApiUrl(server.apiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Host openTab(String cityId) {
        UserCityPrefs.saveUserCity(CalendarApplication.getInstance(), CityDatabase.findCityByIdAndType(cityId, "city", false));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeatherFragment()).commitNow();
        return host;
    }

    /** Lets the request's answer come back (io thread, then the main looper). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tabShowsNowHourlyDailyAirQualityAndLifeStyle() throws Exception {
        Host host = openTab("101010100");
        settle();
        RecyclerView list = host.findViewById(R.id.rv_weather);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);

        assertEquals("北京", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("12", ((TextView) host.findViewById(R.id.tv_current_temp)).getText().toString());
        assertTrue(((TextView) host.findViewById(R.id.tv_air_quality)).getText().toString().startsWith("良"));
        assertEquals(24, ((RecyclerView) host.findViewById(R.id.tv_hourly_time).getParent().getParent()).getAdapter().getItemCount());
        View trend = host.findViewById(R.id.hsv_daily_weather_trend_style);
        View daily = host.findViewById(R.id.daily_weather_list_style);
        assertEquals(View.VISIBLE, trend.getVisibility());
        ((RadioButton) host.findViewById(R.id.rb_daily_weather_style_list)).performClick();
        assertEquals(View.VISIBLE, daily.getVisibility());
        assertEquals(8, ((android.view.ViewGroup) daily).getChildCount());
        assertEquals(4, ((android.widget.GridView) host.findViewById(R.id.weather_life_style_grid_view)).getAdapter().getCount());
    }

    @Test
    public void serverDownShowsTheErrorViewAndRetryLoads() throws Exception {
        server.stop();
        Host host = openTab("101280102");
        settle();
        View error = host.findViewById(R.id.view_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        server = StubServer.start();
        ApiList.Companion.setCurrentApiUrl(server.apiUrl());
        error.performClick();
        settle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.refresh_layout).getVisibility());
        assertEquals("26", ((TextView) host.findViewById(R.id.tv_current_temp)).getText().toString());
    }
}
