// Pending (weather part): compiles once WeatherFragment (BaseTabFragment, AdBinder/AdFallbackBinder, AdFeedItem, AdSideView,
// HomeActivity) and ChooseCityActivity (NotificationHelper.showPrompt) are in the build; then move it to src/test/java.
// Seen passing with stand-ins for those parts.
package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.galdetix.epermission.PermissionActivity;
import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.data.UserCityPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Jobs 2 and 3 on the city picker: search, no match, history, province list; locate me, and locate me refused. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** RapidClickGuard lets one list click through per 600 ms of wall time. */
    private static void click(GridView grid, int position) throws InterruptedException {
        Thread.sleep(700);
        grid.performItemClick(null, position, position);
        settle();
    }

    @Test
    public void searchNoMatchHistoryAndProvince() throws Exception {
        CalendarApplication app = CalendarApplication.getInstance();
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        EditText search = picker.findViewById(R.id.choose_search_edit_view);
        ListView results = picker.findViewById(R.id.choose_city_search_result_list);

        search.setText("xyz");
        settle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.choose_city_search_no_result_layout).getVisibility());
        assertEquals(0, results.getAdapter().getCount());

        search.setText("杭");
        settle();
        assertEquals(1, results.getAdapter().getCount());
        Thread.sleep(700);
        results.performItemClick(null, 0, 0);
        settle();
        assertEquals("101210101", UserCityPrefs.getUserCity(app).getCityId());
        assertTrue(picker.isFinishing());

        UserCityPrefs.saveUserCity(app, null);
        ChooseCityActivity again = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        GridView popular = again.findViewById(R.id.choose_city_popular_grid);
        assertEquals("杭州", popular.getAdapter().getItem(1));
        click(popular, 1);
        assertEquals("101210101", UserCityPrefs.getUserCity(app).getCityId());

        GridView provinces = again.findViewById(R.id.choose_city_province_grid);
        int guangdong = -1;
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if ("广东".equals(provinces.getAdapter().getItem(i))) guangdong = i;
        }
        click(provinces, guangdong);
        Intent district = shadowOf(again).getNextStartedActivity();
        assertEquals(ChooseDistrictActivity.class.getName(), district.getComponent().getClassName());
        assertEquals("广东", district.getStringExtra("province_name"));
    }

    @Test
    public void locateMeSetsTheLocatedCity() throws Exception {
        CalendarApplication app = CalendarApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the permission SDK confirms a grant by a cached fix of the passive provider
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, new Location(LocationManager.PASSIVE_PROVIDER));
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        click(picker.findViewById(R.id.choose_city_popular_grid), 0);
        assertEquals("101280102", UserCityPrefs.getUserCity(app).getCityId());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void locateMeRefusedSaysSoAndKeepsTheCity() throws Exception {
        CalendarApplication app = CalendarApplication.getInstance();
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        click(picker.findViewById(R.id.choose_city_popular_grid), 0);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(system).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        system.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        settle();

        DialogFragment setting = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("PmsSettingDialog");
        assertNotNull(setting);
        assertNull(UserCityPrefs.getUserCity(app));
        assertTrue(!picker.isFinishing());
    }
}
