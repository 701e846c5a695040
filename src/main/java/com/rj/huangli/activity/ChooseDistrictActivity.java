/*
 * Shows the cities of the province named by the province_name extra in an expandable list and
 * stores the one the user picks. A pick is added to history, saved as the user's city and then
 * announced with the close action broadcast. This screen's own receiver handles that broadcast by
 * finishing, as does the city search screen's, so a single send closes both. History is saved in
 * onDestroy after the receiver is removed.
 */
package com.rj.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.adapter.ExpandCityAdapter;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.data.CityHistory;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.utils.CalendarUtil;
import com.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseDistrictActivity extends CalendarBaseActivity {
    private String title;
    /**
     * Read from the intent extra; stays null when the extra is missing, and the name view then
     * shows an empty string.
     */
    private String provinceName;
    private ListView provinceList;
    private ExpandCityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);
        initStatusBar();

        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // readIntent must run before initViews and loadCities, which both use provinceName.
        readIntent(getIntent());
        initViews(savedInstanceState);
        loadCities();
        registerCloseReceiver();
    }

    /**
     * Not exported, so only this app's broadcasts reach it; a failure is printed and swallowed.
     */
    protected void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.runji.calendar.action.close_choose_city_activity");
            ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterCloseReceiver() {
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            provinceName = intent.getStringExtra("province_name");
        }
        // The title is the same district label whatever the intent holds.
        title = getString(R.string.choose_district);
    }

    private void initViews(Bundle savedInstanceState) {
        TextView titleView = (TextView) findViewById(R.id.activity_top_title_main);
        titleView.setText(title);

        provinceList = (ListView) findViewById(R.id.choose_district_province_list);

        findViewById(R.id.activity_top_title_back).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        TextView provinceNameView = (TextView) findViewById(R.id.choose_district_province_name_view);
        provinceNameView.setText(null != provinceName ? provinceName : "");
    }

    private void loadCities() {
        // The province's cities come from getLeaders, and the adapter reports the chosen
        // CommonCity through its listener.
        ArrayList<String> cityList = CityDatabase.getLeaders(provinceName, true);
        cityAdapter = new ExpandCityAdapter(this, cityList, provinceName);
        provinceList.setAdapter(cityAdapter);

        cityAdapter.setOnCitySelectedListener(new ExpandCityAdapter.OnCitySelectedListener() {
            @Override
            public void onCitySelected(CommonCity city) {
                // History is added first, then selectCity, whose broadcast closes this screen.
                CityHistory.addHistory(ChooseDistrictActivity.this, city);
                selectCity(city);
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        // History is saved after the receiver is removed.
        CityHistory.saveHistory(this);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) { return; }
            String action = intent.getAction();
            if ("com.runji.calendar.action.close_choose_city_activity".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Passes the province under the province_name key that readIntent reads, so the two keys must
     * match.
     */
    public static void openDistrict(Context context, String provinceName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("province_name", provinceName);
        CalendarUtil.startActivityWithExtras(context, ChooseDistrictActivity.class, map);
    }

    /**
     * Saves the city and shows the toast; a null city returns before anything else, so no screen
     * closes.
     */
    private void selectCity(CommonCity city) {
        if (null == city) {
            return;
        }
        UserCityPrefs.saveUserCity(this, city);
        ToastUtils.showShort(CalendarApplication.getInstance().getString(R.string.choose_city_format_change, city.getCityZh()));

        // Closes every city selection screen that is still open.
        Intent intent = new Intent("com.runji.calendar.action.close_choose_city_activity");
        // Sent through the application context; receivers registered as not exported still get
        // this app's own broadcasts.
        CalendarApplication.getInstance().sendBroadcast(intent);
    }
}
