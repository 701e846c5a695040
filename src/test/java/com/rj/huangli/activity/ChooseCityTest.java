package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galdetix.epermission.PermissionActivity;
import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.data.CityHistory;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.http.entity.weather.WeatherDetailEntity;
import com.rj.huangli.weather.WeatherTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 2 and 3 from the weather tab's city title: search (and no match; a city with no data file at the stand-in shows its own weather), history, province list; locate me granted at the system's request, and locate me refused. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

    /** RapidClickGuard lets one list click through per 600 ms of wall time. */
    private static void click(GridView grid, int position) throws InterruptedException {
        // 700 ms is over the guard's 600 ms, so this click is not dropped as a repeat of the last
        // one.
        Thread.sleep(700);
        grid.performItemClick(null, position, position);
        WeatherTabTest.settle();
    }

    /** Opens the picker from the tab's city title, as the user does. */
    private static ActivityController<ChooseCityActivity> openPicker(HomeActivity home) throws InterruptedException {
        // The title's click passes the same guard, so it waits as well.
        Thread.sleep(700);
        home.findViewById(R.id.ll_title_city).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ChooseCityActivity.class, intent).setup();
    }

    /** Answers the system's location request that the permission SDK makes for the picker, as the user does. */
    private static void answerSystem(ChooseCityActivity picker, int answer) throws InterruptedException {
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric starts no activity by itself: the SDK's screen is built from the intent the
        // picker recorded.
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(system).getLastRequestedPermission();
        // The SDK asks for fine and coarse location together, in this order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // The grant is recorded on the application before the result arrives, so a later
        // permission check agrees with the answer. A refusal leaves both ungranted.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(picker.getApplication()).grantPermissions(request.requestedPermissions);
        system.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        WeatherTabTest.settle();
    }

    /** The picker closes and the home screen comes back to the front. */
    private static String backToTab(ActivityController<HomeActivity> home, ChooseCityActivity picker) throws InterruptedException {
        assertTrue(picker.isFinishing());
        // Pausing and resuming the home screen stands for its return to the front, where the tab
        // reads the saved city again.
        home.pause().resume();
        WeatherTabTest.settle();
        return ((TextView) home.get().findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void searchNoMatchHistoryAndProvinceChangeTheTabsCity() throws Exception {
        // The history is written before the home screen and the picker are created, so the picker
        // reads it when it opens.
        CityHistory.addHistory(CalendarApplication.getInstance(), CityDatabase.findCityByIdAndType("101020100", "city", false));
        ActivityController<HomeActivity> home = WeatherTabTest.openWeatherTab("101010100");
        ChooseCityActivity picker = openPicker(home.get()).get();
        LaidOut.assertInTitleBar(picker.findViewById(R.id.choose_top_title_main), picker.findViewById(R.id.activity_title_bar));
        EditText search = picker.findViewById(R.id.choose_search_edit_view);
        ListView results = picker.findViewById(R.id.choose_city_search_result_list);
        // No city matches "xyz": the no-result layout shows and the list stays empty.
        search.setText("xyz");
        WeatherTabTest.settle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.choose_city_search_no_result_layout).getVisibility());
        assertEquals(0, results.getAdapter().getCount());
        // The single character matches exactly one city, the one clicked next.
        search.setText("杭");
        WeatherTabTest.settle();
        assertEquals(1, results.getAdapter().getCount());
        Thread.sleep(700);
        results.performItemClick(null, 0, 0);
        assertEquals("杭州", backToTab(home, picker));
        // 杭州 has no data file at the server stand-in: the tab shows the weather fetched for it
        WeatherDetailEntity.WeatherInfo hangzhou = CacheHelper.INSTANCE.get(UserCityPrefs.getUserCity(CalendarApplication.getInstance()).getWeatherKey(), WeatherDetailEntity.WeatherInfo.class);
        assertNotNull(hangzhou);
        TextView temp = home.get().findViewById(R.id.tv_current_temp);
        assertEquals(hangzhou.getNow().getTemp(), temp.getText().toString());
        LaidOut.assertInWindow(temp);

        ChooseCityActivity again = openPicker(home.get()).get();
        GridView provinces = again.findViewById(R.id.choose_city_province_grid);
        // 广东 is found by name, so the test does not depend on the grid's province order.
        int guangdong = -1;
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if ("广东".equals(provinces.getAdapter().getItem(i))) guangdong = i;
        }
        click(provinces, guangdong);
        // A province opens its district list with the province's name and sets no city, so the
        // picker stays open.
        Intent district = shadowOf(again).getNextStartedActivity();
        assertEquals(ChooseDistrictActivity.class.getName(), district.getComponent().getClassName());
        assertEquals("广东", district.getStringExtra("province_name"));
        GridView popular = again.findViewById(R.id.choose_city_popular_grid);
        // Position 0 is locate me, which the locate tests click. The city just picked, 杭州, comes
        // before 上海.
        assertEquals(Arrays.asList("杭州", "上海"), Arrays.asList(popular.getAdapter().getItem(1), popular.getAdapter().getItem(2)));
        click(popular, 2);
        assertEquals("上海", backToTab(home, again));
    }

    @Test
    public void locateMeSetsTheLocatedCity() throws Exception {
        CalendarApplication app = CalendarApplication.getInstance();
        // the permission SDK confirms a grant by a cached fix of the passive provider
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, new Location(LocationManager.PASSIVE_PROVIDER));
        ActivityController<HomeActivity> home = WeatherTabTest.openWeatherTab("101010100");
        ChooseCityActivity picker = openPicker(home.get()).get();
        click(picker.findViewById(R.id.choose_city_popular_grid), 0);
        answerSystem(picker, PackageManager.PERMISSION_GRANTED);
        // The located city gets the same id the district test saves for 番禺.
        assertEquals("101280102", UserCityPrefs.getUserCity(app).getCityId());
        assertEquals("番禺", backToTab(home, picker));
    }

    @Test
    public void locateMeRefusedSaysSoAndKeepsTheCity() throws Exception {
        CalendarApplication app = CalendarApplication.getInstance();
        ActivityController<HomeActivity> home = WeatherTabTest.openWeatherTab("101010100");
        ChooseCityActivity picker = openPicker(home.get()).get();
        click(picker.findViewById(R.id.choose_city_popular_grid), 0);
        answerSystem(picker, PackageManager.PERMISSION_DENIED);
        // the permission SDK first offers its settings dialog; "not now" hands the refusal to the picker
        DialogFragment setting = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("PmsSettingDialog");
        setting.requireView().findViewById(com.galdetix.epermission.R.id.pms_negative_btn).performClick();
        WeatherTabTest.settle();

        assertEquals(app.getString(R.string.permission_denied_prompt), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the city the tab was opened with, and the picker stays open for
        // another choice.
        assertEquals("101010100", UserCityPrefs.getUserCity(app).getCityId());
        assertTrue(!picker.isFinishing());
    }
}
