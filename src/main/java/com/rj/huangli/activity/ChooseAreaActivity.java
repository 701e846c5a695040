/*
 * Shows the cities that belong to a leader name in a grid and lets the user pick one. A pick is
 * added to CityHistory, saved as the user's city, confirmed with a toast, and then announced by a
 * close broadcast. Each registered instance of this screen, this one included, finishes when that
 * broadcast arrives. The city history is saved when the activity is destroyed.
 */
package com.rj.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.adapter.CommonCityAdapter;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.data.CityHistory;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;
import com.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择地区的页面
 */
public class ChooseAreaActivity extends CalendarBaseActivity {
    /**
     * Read from the leader_name extra; it may be null if the extra is missing.
     */
    private String leaderName;
    private String title;
    private GridView gridView;
    private CommonCityAdapter adapter;

    /**
     * Passes the leader name as the leader_name extra, which readIntent reads back.
     */
    public static void start(Context context, String leaderName) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("leader_name", leaderName);
        CalendarUtil.startActivity(context, ChooseAreaActivity.class, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        initImmersionBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        // Must run before initViews and initCityGrid, since both use leaderName.
        readIntent(getIntent());
        initViews(savedInstanceState);
        initCityGrid();
        registerCloseReceiver();
    }

    protected void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.runji.calendar.action.close_choose_city_activity");
            // Not exported, so only broadcasts from this app can close the screen.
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

    /**
     * Finishes this screen on the close action; a null intent or any other action is ignored.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.runji.calendar.action.close_choose_city_activity".equals(action)) {
                finish();
            }
        }
    };

    private void readIntent(Intent intent) {
        if (null != intent) {
            leaderName = intent.getStringExtra("leader_name");
        }
        // The title always comes from the string resource, whatever intent arrived.
        title = getString(R.string.choose_district);
    }

    private void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.activity_top_title_main)).setText(title);
        gridView = (GridView) findViewById(R.id.choose_district_area_grid);

        findViewById(R.id.activity_top_title_back).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        TextView nameView = (TextView) findViewById(R.id.choose_district_area_name_view);
        // A null leader name is shown as blank text.
        nameView.setText(null != leaderName ? leaderName : "");
    }

    private void initCityGrid() {
        // Loads the grid's cities by leader name; a null name is passed through unchanged.
        ArrayList<CommonCity> cities = CityDatabase.getCitiesByLeader(leaderName);
        adapter = new CommonCityAdapter(this, cities);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops repeated taps that come too quickly, so one city is not saved twice.
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                // A null city for the position means the tap does nothing.
                CommonCity city = adapter.getCity(position);
                if (null != city) {
                    // The city is added to history here, but history is only saved in onDestroy.
                    CityHistory.addHistory(ChooseAreaActivity.this, city);
                    selectCity(city);
                }
            }
        });
    }


    private void selectCity(CommonCity city) {
        if (city == null) {
            return;
        }
        UserCityPrefs.saveUserCity(this, city);
        // Formats the confirmation with the city's Chinese name and shows it through the
        // application context.
        ToastUtils.showShort(CalendarApplication.getInstance().getString(R.string.choose_city_format_change, city.getCityZh()));
        
        Intent intent = new Intent("com.runji.calendar.action.close_choose_city_activity");
        // Sent through the application context, so it reaches each registered instance of this
        // screen.
        CalendarApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops listening first, then saves the city history gathered during the visit.
        unregisterCloseReceiver();
        
        //当页面退出时 保存选择过的最近历史城市
        CityHistory.saveHistory(this);
    }
}
