/*
 * Lets the user pick a city in three ways: typing in the search box, tapping a cell of the popular
 * grid, or tapping a province to open a further screen. Typing swaps the main grids for a result
 * list fed by a background search thread, and only the newest search, tracked through
 * latestSearchTime, may post its items to the list adapter. The popular grid starts with an
 * empty-string cell that leads to a location permission check and a location lookup, followed by
 * history cities and then hot cities. Every pick ends in selectCity, which stores the city, shows
 * a toast and finishes the screen. A close broadcast registered in onCreate and removed in
 * onDestroy also finishes it.
 */
package com.rj.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.adapter.PopularCityAdapter;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.data.CityHistory;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.notification.NotificationHelper;
import com.rj.huangli.permission.PermissionHelper;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.location.LocationFetcher;
import com.rj.huangli.utils.location.LocationListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.CalendarUtil;
import com.app.util.ToastUtils;
import com.rj.util.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends CalendarBaseActivity {

    /**
     * Marks the location cell, which refreshPopularCities always puts first in the popular grid,
     * and is the value the clear button writes into the search box.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Shared monitor for every CitySearchTask; a string literal is interned, so all tasks lock the
     * same object and only one at a time builds and posts its items.
     */
    private static final String LOCK_TAG = "lock_tag";

    private ListView searchResultList;
    private EditText searchEdit;
    private View clearView;
    private View searchIconView;
    private View noResultView;
    private View mainLayout;
    private GridView popularGrid;
    private GridView provinceGrid;

    private PopularCityAdapter popularAdapter;
    private PopularCityAdapter provinceAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Start time of the most recently created search task; each task compares its own start time
     * with this value and drops its results once a newer task exists.
     */
    private long latestSearchTime;
    /**
     * Hot cities in HOT_CITY_NAMES order; they fill the popular grid after the history cities.
     */
    private List<CommonCity> allCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        initStatusBar();

        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // initData must run before initViews, because initViews hands popularAdapter and
        // provinceAdapter to the grids; in the reverse order the grids would get null adapters.
        initData();
        initViews();
        registerCloseReceiver();
    }

    /**
     * Registers closeReceiver for the close action as not exported, so only broadcasts from this
     * app reach it; ChooseDistrictActivity sends that action after a pick. Any exception is
     * printed and swallowed, leaving the screen without the receiver.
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

    /**
     * Exceptions, such as unregistering a receiver that was never registered, are printed and
     * ignored, so onDestroy goes on to cancel location and save history.
     */
    protected void unregisterCloseReceiver() {
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        ArrayList<String> provinces = CityDatabase.getProvinces(true);
        provinceAdapter = new PopularCityAdapter(this, provinces);
        popularAdapter = new PopularCityAdapter(this, null);
        // filterHotCities rebuilds the list in HOT_CITY_NAMES order, whatever order the database
        // returns.
        allCities = filterHotCities(CityDatabase.getCitiesByNames(HOT_CITY_NAMES));
        // Needs popularAdapter to exist already, since refreshPopularCities writes straight into
        // it.
        refreshPopularCities();
        searchAdapter = new SearchResultAdapter();
    }

    private void initViews() {
        findViewById(R.id.choose_top_title_back).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        mainLayout = findViewById(R.id.choose_city_main_layout);
        // Dragging over the main layout hides the soft keyboard; returning false leaves the event
        // unconsumed, so the views still scroll.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_SCROLL:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });

        searchEdit = (EditText) findViewById(R.id.choose_search_edit_view);
        clearView = findViewById(R.id.choose_search_edit_clear_view);
        searchIconView = findViewById(R.id.choose_search_icon_view);
        // Emptying the text fires onTextChanged, which shows the main layout again and clears the
        // results.
        clearView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText(EMPTY_STRING);
            }
        }));

        searchResultList = (ListView) findViewById(R.id.choose_city_search_result_list);
        noResultView = findViewById(R.id.choose_city_search_no_result_layout);

        searchAdapter = new SearchResultAdapter();
        searchResultList.setAdapter(searchAdapter);

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // RapidClickGuard drops a tap that follows another too soon, so one city is
                    // not selected twice.
                    if (RapidClickGuard.isRapidClick()) { return; }
                    Object object = parent.getItemAtPosition(position);
                    // SearchResultAdapter.getItem returns null for an out-of-range position and
                    // can return a null city; the instanceof check rejects both.
                    if (object == null || !(object instanceof CommonCity)) {
                        return;
                    }
                    CommonCity city = (CommonCity) object;
                    // The pick is recorded in history before selectCity finishes the screen.
                    CityHistory.addHistory(ChooseCityActivity.this, city);
                    selectCity(city);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // A touch scroll of the results clears focus from the search box and hides the
                    // keyboard.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        View view2 = ChooseCityActivity.this.getCurrentFocus();
                        if (null != view2) {
                            view2.clearFocus();
                        }
                        hideKeyboard();
                        break;
                }
            }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs on every edit: an empty box shows the main grids and empties the result list;
            // any other text shows the result list and starts a new search thread after cancelling
            // the previous one.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<SearchItem> searchList = new ArrayList<>();
                String key = searchEdit.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    searchResultList.setVisibility(View.GONE);
                    clearView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    searchList.clear();
                    if (null != searchAdapter) {
                        searchAdapter.setItems(searchList);
                    }
                } else {
                    // noResultView stays hidden here; only the search task shows it, and only when
                    // the search finds nothing.
                    noResultView.setVisibility(View.GONE);
                    clearView.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    // Cancelling only sets a flag; the old thread still queries, but it checks the
                    // flag and latestSearchTime before posting, so its results do not reach the
                    // list.
                    if (searchTask != null) {
                        searchTask.cancel();
                    }
                    // The constructor updates latestSearchTime, so any older task still running
                    // sees a different time and drops its results.
                    searchTask = new CitySearchTask(System.currentTimeMillis(), key);
                    searchTask.start();
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        popularGrid = (GridView) findViewById(R.id.choose_city_popular_grid);
        popularGrid.setAdapter(popularAdapter);
        popularGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RapidClickGuard.isRapidClick()) { return; }
                String cityZh = popularAdapter.getCity(position);
                if (cityZh == null) {
                    return;
                }
                // The empty-string cell is the location cell; tapping it checks location
                // permissions and then looks the city up.
                if (EMPTY_STRING.equals(cityZh)) {
                    checkLocationPermission();
                } else {
                    // A history name may not be found in the database; the user is then told, the
                    // name is removed from history and the grid is rebuilt without it.
                    CommonCity city = CityDatabase.findCityByName(cityZh, false);
                    if (city != null) {
                        CityHistory.addHistory(ChooseCityActivity.this, city);
                        selectCity(city);
                    } else {
                        ToastUtils.showResource(R.string.choose_city_not_exist_tips);
                        CityHistory.removeHistory(ChooseCityActivity.this, cityZh);
                        refreshPopularCities();
                    }
                }
            }
        });

        provinceGrid = (GridView) findViewById(R.id.choose_city_province_grid);
        provinceGrid.setAdapter(provinceAdapter);
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RapidClickGuard.isRapidClick()) { return; }
                String province = provinceAdapter.getCity(position);
                if (TextUtils.isEmpty(province)) { return; }
                // Municipalities open the area screen and other provinces the district screen.
                openAreaOrDistrict(province);
            }
        });
    }

    /**
     * Builds at most MAX_POPULAR_CITIES names: the location cell first, then history cities in
     * stored order, then hot cities not already listed. Example: with the cap of 8 and 3 history
     * cities, the list holds the location cell, the 3 history names and up to 4 new hot city
     * names.
     */
    private void refreshPopularCities() {
        List<String> popularCities = new ArrayList<>();
        popularCities.add(EMPTY_STRING);
        List<CommonCity> historyCities = CityHistory.getHistory(this);
        for (CommonCity c : historyCities) {
            popularCities.add(c.getCityZh());
            // Checking the size after each add stops at exactly MAX_POPULAR_CITIES entries, the
            // location cell included.
            if (popularCities.size() >= MAX_POPULAR_CITIES) {
                break;
            }
        }
        // A list filled from history alone skips the hot cities entirely.
        if (popularCities.size() >= MAX_POPULAR_CITIES) {
            popularAdapter.setCities(popularCities);
            return;
        }
        if (null != allCities && allCities.size() > 0) {
            for (CommonCity c : allCities) {
                // Skips hot cities already listed from history, so a hot city never repeats a
                // history name.
                if (CalendarUtil.listContains(popularCities, c.getCityZh())) {
                    continue;
                }
                popularCities.add(c.getCityZh());
                if (popularCities.size() >= MAX_POPULAR_CITIES) {
                    break;
                }
            }
        }
        popularAdapter.setCities(popularCities);
    }

    /**
     * Keeps only cities whose Chinese name equals a hot name, ordered by HOT_CITY_NAMES; a hot
     * name matched by several cities adds each of them, and a name listed twice adds its cities
     * twice.
     */
    private List<CommonCity> filterHotCities(List<CommonCity> cities) {
        List<CommonCity> result = new ArrayList<>();
        for (String hotName : HOT_CITY_NAMES) {
            for (CommonCity c : cities) {
                if (hotName.equals(c.getCityZh())) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    private CitySearchTask searchTask;
    /**
     * Time of the last keyboard hide; hideKeyboard skips calls within 150 ms of it.
     */
    private long lastTouchTime;
    private static String[] HOT_CITY_NAMES = new String[]{"", "", "", "", "", "", ""};
    /**
     * Cap on popular grid cells, counting the location cell.
     */
    private static final int MAX_POPULAR_CITIES = 8;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts location only when the check reports at least one permission granted and none denied;
     * otherwise it asks for the permissions.
     */
    private void checkLocationPermission() {
        PermissionHelper.INSTANCE.checkLocationPermissions(this, new IPermissionCheckCallback() {
            @Override
            public void onCheckResult(String[] permissionGranted, String[] permissionDenied) {
                if (permissionGranted != null && permissionGranted.length > 0 && (permissionDenied == null || permissionDenied.length <= 0)) {
                    startLocation();
                } else {
                    requestLocationPermission();
                }
            }
        });
    }

    /**
     * On a full grant it logs an event and starts location; when anything is denied it logs an
     * event and shows a prompt. A result with neither granted nor denied entries does nothing.
     */
    private void requestLocationPermission() {
        PermissionHelper.INSTANCE.requestLocationPermissions(this, new IPermissionCallback() {
            @Override
            public void onRequestPermissionResult(com.galdetix.permissionsdk.model.PermissionConfig[] permissionGranted,
                                                  com.galdetix.permissionsdk.model.PermissionConfig[] permissionDenied,
                                                  boolean shouldShowRequestPermissionRationale) {
                if (permissionGranted != null && permissionGranted.length > 0 && (permissionDenied == null || permissionDenied.length <= 0)) {
                    EventTracker.track("");
                    startLocation();
                } else if (permissionDenied != null && permissionDenied.length > 0) {
                    EventTracker.track("");
                    NotificationHelper.showPrompt(ChooseCityActivity.this);
                }
            }
        });
    }

    /**
     * Created on first use, reused by later location taps and cancelled in onDestroy.
     */
    private LocationFetcher locationHelper;

    /**
     * Shows a loading dialog that both listener callbacks hide; a located city goes straight to
     * selectCity and, unlike taps in the grid and the list, is not added to history.
     */
    private void startLocation() {
        showLoading(getString(R.string.location_city), true);
        // The listener is bound once at creation, so repeated taps only call resume on the same
        // fetcher.
        if (locationHelper == null) {
            locationHelper = new LocationFetcher(this, new LocationListener() {
                @Override
                public void onLocationSuccess(CommonCity city) {
                    hideLoading();
                    selectCity(city);
                }

                @Override
                public void onLocationFailed() {
                    hideLoading();
                    ToastUtils.showResource(R.string.location_city_failed);
                }
            });
        }
        locationHelper.resume();
    }

    /**
     * Touch moves and scroll events arrive many times per gesture, so hiding runs at most once per
     * 150 ms. Example: a call at 1000 ms hides the keyboard, one at 1100 ms is skipped without
     * updating the time, and one at 1200 ms hides it again.
     */
    protected void hideKeyboard() {
        try {
            long current = System.currentTimeMillis();
            if (current - lastTouchTime > 150) {
                lastTouchTime = current;
                AndroidSystemUtils.hideSoftInput(this, getCurrentFocus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the city as the user's city, shows a toast with its Chinese name and closes this
     * screen; a null city does nothing.
     */
    private void selectCity(CommonCity city) {
        if (null == city) { return; }
        UserCityPrefs.saveUserCity(this, city);
        ToastUtils.showShort(CalendarApplication.getInstance().getString(R.string.choose_city_format_change, city.getCityZh()));
        finish();
    }

    /**
     * Municipalities go to ChooseAreaActivity with the name; every other name goes to
     * ChooseDistrictActivity as a province.
     */
    private void openAreaOrDistrict(String cityZh) {
        if (CityDatabase.isMunicipality(cityZh)) {
            ChooseAreaActivity.start(this, cityZh);
        } else {
            ChooseDistrictActivity.openDistrict(this, cityZh);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        if (locationHelper != null) {
            locationHelper.cancel();
        }
        // History is saved last, after the receiver is removed and any location lookup is
        // cancelled.
        CityHistory.saveHistory(this);
    }

    /**
     * Finishes this screen when the close action arrives; any other action or a null intent is
     * ignored.
     */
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
     * One search result: the city handed to the item click, and the HTML text shown in its row.
     */
    private class SearchItem {
        private CommonCity city;
        private String html;

        String getHtml() { return html; }
        void setHtml(String html) { this.html = html; }
        CommonCity getCity() { return city; }
        void setCity(CommonCity city) { this.city = city; }
    }

    /**
     * Search result adapter whose getItem returns the CommonCity, not the SearchItem, which the
     * result list's click listener relies on.
     */
    private class SearchResultAdapter extends BaseAdapter {
        private List<SearchItem> items;

        SearchResultAdapter() { items = new ArrayList<>(); }
        @Override public Object getItem(int position) { return getCityAt(position); }
        void setItems(List<SearchItem> itemList) {
            // A null list is ignored and the old items stay; any other list replaces them, is kept
            // without copying, and refreshes the view.
            if (null != itemList) { items = itemList; notifyDataSetChanged(); }
        }
        @Override public int getCount() { return items == null ? 0 : items.size(); }
        public CommonCity getCityAt(int position) {
            if (null != items && position >= 0 && position < items.size()) {
                return items.get(position).getCity();
            }
            return null;
        }
        @Override public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Recycles the row view and its holder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = ChooseCityActivity.this.getLayoutInflater().inflate(R.layout.item_city_list, null);
                TextView nameView = (TextView) convertView.findViewById(R.id.choose_city_list_item_name_view);
                holder = new ItemViewHolder();
                holder.nameView = nameView;
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            String html = items.get(position).getHtml();
            if (!TextUtils.isEmpty(html)) {
                holder.nameView.setText(Html.fromHtml(html));
            }
            return convertView;
        }
    }

    private class ItemViewHolder { TextView nameView; }

    // Searches cities off the UI thread; results of cancelled or outdated searches are dropped.
    private class CitySearchTask extends Thread {
        /**
         * Start time given at creation; compared with latestSearchTime to tell whether this is
         * still the newest search.
         */
        private long requestTime;
        private String keyword;
        private List<CommonCity> results;
        /**
         * Set by cancel when a newer search starts; checked before building items, before posting
         * and again on the main thread.
         */
        private boolean cancelled;

        CitySearchTask(long startTime, String key) {
            this.requestTime = startTime;
            this.keyword = key;
            latestSearchTime = this.requestTime;
        }

        void cancel() { cancelled = true; }

        @Override
        public void run() {
            // Queries the database on this background thread with a limit argument of 50; a null
            // result is treated as empty.
            results = CityDatabase.searchCities(keyword, 50);
            if (results == null) results = new ArrayList<>();
            // Exits before building any items if this search was cancelled or a newer one started.
            if (cancelled || null == searchResultList || latestSearchTime != requestTime) {
                return;
            }
            // The lock keeps two tasks from building and posting at once; the second check inside
            // catches a newer search that started while this one waited or built.
            synchronized (LOCK_TAG) {
                final List<SearchItem> matched = buildSearchItems(results);
                if (cancelled || latestSearchTime != requestTime) {
                    return;
                }
                // Views may only be touched on the main thread, so the adapter update is posted
                // there, and the cancel flag is checked once more in case a newer search began
                // meanwhile.
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) { return; }
                        // The no-result view appears only when the list is empty and the box still
                        // holds text, so a box cleared during a search does not show it.
                        if (null == matched || matched.size() == 0) {
                            String text = EMPTY_STRING + searchEdit.getText();
                            if (!text.equals(EMPTY_STRING)) {
                                noResultView.setVisibility(View.VISIBLE);
                            } else {
                                noResultView.setVisibility(View.GONE);
                            }
                        }
                        // An empty list is set too, which clears the results of an earlier search.
                        searchAdapter.setItems(matched);
                    }
                });
            }
        }

        /**
         * Wraps each city in a SearchItem with its highlighted HTML, keeping the query order; an
         * empty input gives an empty list.
         */
        private List<SearchItem> buildSearchItems(List<CommonCity> searchResults) {
            List<CommonCity> temp = new ArrayList<>(searchResults);
            List<SearchItem> out = new ArrayList<>();
            if (temp.size() <= 0) {
                out.clear();
                return out;
            }
            List<SearchItem> items = new ArrayList<>();
            for (CommonCity city : temp) {
                SearchItem item = new SearchItem();
                item.setCity(city);
                item.setHtml(highlightText(city));
                items.add(item);
            }
            return items;
        }

        // Builds the list text as HTML with the typed keyword shown in a darker color.
        private String highlightText(CommonCity city) {
            if (city == null) {
                return "";
            }
            // Chooses the code shown in brackets: the pinyin field if it starts with the
            // lowercased box text, else the English field if that does, else none.
            String shortCode = city.getCityPy();
            // The key comes from the current box text, lowercased, not from keyword; an empty box
            // or the literal text null counts as no key.
            String key = (EMPTY_STRING + searchEdit.getText()).toLowerCase();
            String fullName = city.getCityEn();
            if (!key.equals("") && !key.equals("null")) {
                if (shortCode == null || !shortCode.startsWith(key)) {
                    if (fullName != null && !TextUtils.isEmpty(fullName) && fullName.startsWith(key)) {
                        shortCode = fullName;
                    } else {
                        shortCode = "";
                    }
                }
            } else {
                shortCode = "";
            }
            String cityZh = city.getCityZh();
            String itemText;
            // Example: with name X, code abc and province P the text is "X (abc)  - P"; without a
            // code it is "X - P".
            if (!shortCode.equals("")) {
                itemText = cityZh + " (" + shortCode + ")  - " + city.getProvinceZh();
            } else {
                itemText = cityZh + " - " + city.getProvinceZh();
            }
            // Only the first occurrence of the key is marked, dark for the key and grey around it.
            // Example: key ab in "X (abc)  - P" starts at 3, giving "X (" grey, "ab" dark and "c)
            // - P" grey; a key at index 0 has no leading part.
            if (itemText.contains(key)) {
                int keyStartIndex = itemText.indexOf(key);
                int keyEndIndex = itemText.indexOf(key) + key.length();
                if (keyStartIndex == 0) {
                    String foreString = itemText.substring(keyStartIndex, keyEndIndex);
                    String postString = itemText.substring(keyEndIndex, itemText.length());
                    return "<font color='#333333'>" + foreString + "</font><font color='#999999'>" + postString + "</font>";
                } else {
                    String preString = itemText.substring(0, keyStartIndex);
                    String foreString = itemText.substring(keyStartIndex, keyEndIndex);
                    String postString = itemText.substring(keyEndIndex, itemText.length());
                    return "<font color='#999999'>" + preString + "</font><font color='#333333'>" + foreString + "</font><font color='#999999'>" + postString + "</font>";
                }
            }
            // A key absent from the text leaves the row without any colour markup.
            return itemText;
        }
    }

    /**
     * Starts this screen from any context through CalendarUtil.
     */
    public static void openChooseCity(Context context) {
        CalendarUtil.startActivityOfClass(context, ChooseCityActivity.class);
    }
}
