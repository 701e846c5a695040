package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.adapter.ExpandCityAdapter;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.data.CityHistory;
import com.rj.huangli.data.UserCityPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** In the district list and the municipality grid, picking a district saves it as the user's city, adds it to the history and closes the picker. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDistrictAndAreaTest {

    @Test
    public void districtOfAProvinceCityBecomesTheUserCity() throws InterruptedException {
        CalendarApplication app = CalendarApplication.getInstance();
        Intent intent = new Intent(app, ChooseDistrictActivity.class).putExtra("province_name", "广东");
        ActivityController<ChooseDistrictActivity> controller = Robolectric.buildActivity(ChooseDistrictActivity.class, intent).setup();
        ChooseDistrictActivity activity = controller.get();
        LaidOut.assertInTitleBar(activity.findViewById(R.id.activity_top_title_main), activity.findViewById(R.id.activity_title_bar));
        ListView cities = activity.findViewById(R.id.choose_district_province_list);
        cities.measure(0, 0);
        cities.layout(0, 0, 1080, 1920);
        // the first row holds 广州 and 深圳 (by name); 广州 opens its districts
        View row = cities.getAdapter().getView(0, null, cities);
        row.findViewById(R.id.expand_city_item_name_left_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView districts = row.findViewById(R.id.expand_city_item_grid_view);
        int panyu = -1;
        for (int i = 0; i < districts.getAdapter().getCount(); i++) {
            if ("番禺".equals(((com.rj.huangli.bean.CommonCity) districts.getAdapter().getItem(i)).getCityZh())) panyu = i;
        }
        Thread.sleep(700); // RapidClickGuard lets one click through per 600 ms of wall time
        districts.performItemClick(null, panyu, panyu);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("101280102", UserCityPrefs.getUserCity(app).getCityId());
        assertEquals("番禺", CityHistory.getHistory(app).get(0).getCityZh());
        assertTrue(activity.isFinishing());
        // in a list of two rows, scrolled: the open row's view is reused for the other row, which shows closed
        ExpandCityAdapter longer = new ExpandCityAdapter(activity, Arrays.asList("广州", "深圳", "佛山", "珠海"), "广东");
        View open = longer.getView(0, null, cities);
        Thread.sleep(700);
        open.findViewById(R.id.expand_city_item_name_left_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, open.findViewById(R.id.expand_city_item_container).getVisibility());
        assertEquals(View.GONE, longer.getView(1, open, cities).findViewById(R.id.expand_city_item_container).getVisibility());
    }

    @Test
    public void areaOfAMunicipalityBecomesTheUserCity() throws InterruptedException {
        CalendarApplication app = CalendarApplication.getInstance();
        ChooseAreaActivity.start(app, "北京");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ChooseAreaActivity activity = Robolectric.buildActivity(ChooseAreaActivity.class, intent).setup().get();
        LaidOut.assertInTitleBar(activity.findViewById(R.id.activity_top_title_main), activity.findViewById(R.id.activity_title_bar));
        GridView grid = activity.findViewById(R.id.choose_district_area_grid);
        int chaoyang = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("朝阳".equals(((com.rj.huangli.bean.CommonCity) grid.getAdapter().getItem(i)).getCityZh())) chaoyang = i;
        }
        Thread.sleep(700); // RapidClickGuard lets one click through per 600 ms of wall time
        grid.performItemClick(null, chaoyang, chaoyang);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("101010300", UserCityPrefs.getUserCity(app).getCityId());
        assertTrue(activity.isFinishing());
    }
}
