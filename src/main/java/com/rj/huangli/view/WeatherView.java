/*
 * Shows a compact weather card for the user's saved city: either today's current temperature and
 * range, or the forecast for a selected date 1 to 14 days ahead. setCalendar is the entry point.
 * refreshCity either starts location when no city is saved, or asks WeatherPresenter to reload
 * when WeatherPrefs reports the cached weather stale; the presenter answers through the
 * IWeatherView callbacks. updateView draws only from WeatherCache and hides the whole card when
 * there is no city or no cached day. The fetching and locating flags stop a second request while
 * one is pending, and detaching cancels an active location request.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.data.CityShortNames;
import com.rj.huangli.data.UserCityPrefs;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.http.entity.weather.WeatherDetailEntity;
import com.rj.huangli.prefs.WeatherPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.utils.location.LocationFetcher;
import com.rj.huangli.utils.location.LocationListener;
import com.rj.huangli.weather.IWeatherView;
import com.rj.huangli.weather.WeatherCache;
import com.rj.huangli.weather.WeatherFragment;
import com.rj.huangli.weather.presenter.WeatherPresenter;
import com.rj.util.analytics.EventTracker;

import java.util.Calendar;
import java.util.List;

public class WeatherView extends LinearLayout implements IWeatherView {

    private Context context;

    private ImageView weatherIconView;

    private TextView temperatureView;

    private TextView temperatureTitle;

    private TextView temperatureRangeView;

    private TextView weatherTextView;

    private TextView locationView;

    private TextView dateView;

    private CommonCity city;

    private WeatherPresenter weatherPresenter;

    private Calendar calendar;

    private boolean fetching;

    private boolean locating;

    private LocationFetcher locationHelper;

    @Override
    public void onFetchSuccess(Pair<WeatherDetailEntity, List<?>> o) {
        // The payload is passed on, but handleWeatherData ignores it and redraws from
        // WeatherCache.
        Pair<WeatherDetailEntity, List<?>> data = (Pair<WeatherDetailEntity, List<?>>) o;
        handleWeatherData(data);
    }

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.calendar = Calendar.getInstance();
        LayoutInflater.from(context).inflate(R.layout.view_weather, this);
        temperatureTitle = findViewById(R.id.tv_current_temperature_title);
        temperatureView = findViewById(R.id.tv_current_temperature);
        try {
            // If the asset font cannot be loaded, the exception is swallowed and the default
            // typeface stays.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/calendar_num.otf");
            temperatureView.setTypeface(typeface);
        } catch (Exception e) {

        }
        dateView = findViewById(R.id.tv_weather_date);
        weatherIconView = findViewById(R.id.iv_weather_icon);
        weatherTextView = findViewById(R.id.tv_weather_text);
        temperatureRangeView = findViewById(R.id.tv_temperature_range);
        locationView = findViewById(R.id.tv_weather_location);
        // A click anywhere on the card, throttled, opens WeatherFragment and records an analytics
        // event.
        setOnClickListener(new ThrottledClickListener(this::onWeatherClick));
        weatherPresenter = new WeatherPresenter(this);
    }

    private void onWeatherClick(View view) {
        WeatherFragment.Companion.launch(getContext());
        EventTracker.track("首页-黄历卡片-天气");
    }

    private void refreshCity() {
        // The city is re-read from prefs each time, so a change saved elsewhere is picked up. A
        // missing city starts location unless one is already running; otherwise a fetch starts
        // only when the weather is stale and no fetch is pending.
        city = UserCityPrefs.getUserCity(getContext());
        if (city == null && !locating) {
            locate();
        } else if (WeatherPrefs.INSTANCE.isCityWeatherStale(city) && !fetching) {
            fetchWeather();
        }
    }

    public void setCalendar(Calendar calendar) {
        // A null calendar keeps the previous date, but the card is still refreshed.
        if (calendar != null) {
            this.calendar = calendar;
        }
        refreshCity();
        updateView();
    }

    private void updateView() {
        city = UserCityPrefs.getUserCity(getContext());
        if (city == null) {
            setVisibility(View.GONE);
            return;
        }
        int displayDateNumber;
        boolean showCurrentTemperature;
        Calendar today = Calendar.getInstance();
        long daysFromToday = CalendarUtil.daysBetween(today.getTimeInMillis(), calendar.getTimeInMillis());
        int calendarDateNumber = CalendarUtil.toDateNumber(calendar);
        int todayDateNumber = CalendarUtil.toDateNumber(today);
        // Only dates 1 to 14 days ahead show their own forecast; today, past dates and dates 15 or
        // more days out fall back to today's entry with the live temperature. Example: a date 3
        // days ahead gives daysFromToday 3, looks up that date's cached day and labels it "3天后".
        if (daysFromToday <= 0 || daysFromToday >= 15) {
            showCurrentTemperature = true;
            displayDateNumber = todayDateNumber;
        } else {
            showCurrentTemperature = false;
            displayDateNumber = calendarDateNumber;
        }
        // The lookup is keyed by city and a date number from CalendarUtil.toDateNumber. A miss
        // hides the card instead of showing partial data.
        WeatherDetailEntity.DailyWeather daily = WeatherCache.INSTANCE.getCachedDailyWeather(city, displayDateNumber);
        if (daily == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        updateLocation(city);
        int iconRes = WeatherCache.INSTANCE.getWeatherIconRes(daily, 0);
        if (weatherIconView != null) {
            weatherIconView.setImageResource(iconRes);
        }
        String weatherText = daily.getWeatherCondition();
        if (weatherTextView != null) {
            weatherTextView.setText(weatherText);
        }
        String tempRange = buildTempRange(daily);
        // In current mode, the large number is the live temperature and the range has its own
        // view. In forecast mode, the range takes the large number's place and the date label
        // replaces the title.
        if (showCurrentTemperature) {
            if (null != temperatureTitle) {
                temperatureTitle.setVisibility(View.VISIBLE);
            }
            if (null != dateView) {
                dateView.setVisibility(View.GONE);
            }
            if (null != temperatureRangeView) {
                temperatureRangeView.setVisibility(View.VISIBLE);
                temperatureRangeView.setText(tempRange);
            }
            WeatherDetailEntity.CurrentWeather weather = WeatherCache.INSTANCE.getCurrentWeather(city);
            // If no current weather is cached, the previous temperature text remains.
            if (null != temperatureView && null != weather) {
                temperatureView.setText(weather.getTemp() + "°");
            }
        } else {
            if (null != temperatureTitle) {
                temperatureTitle.setVisibility(View.GONE);
            }
            if (null != dateView) {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(formatDayOffset(daysFromToday));
            }
            if (null != temperatureRangeView) {
                temperatureRangeView.setVisibility(View.GONE);
            }
            if (null != temperatureView) {
                temperatureView.setText(tempRange);
            }
        }
    }

    private void updateLocation(CommonCity city) {
        if (locationView == null) {
            return;
        }
        // A null argument falls back to the saved city; if there is none, the label is left
        // unchanged.
        if (city == null) {
            city = UserCityPrefs.getUserCity(getContext());
        }
        if (city == null) {
            return;
        }
        String locationText = CityShortNames.getShortCityName(getContext(), city.getCityZh(), city.getCityId());
        locationView.setText(locationText);
    }

    public void locate() {
        // Location runs when no city is known or the city database is not ready; otherwise the
        // card just redraws from cache.
        if (city == null || !CityDatabase.isCityDataReady()) {
            locating = true;
            // The fetcher and its listener are created once and reused by later calls.
            if (locationHelper == null) {
                locationHelper = new LocationFetcher(context, new LocationListener() {
                    @Override
                    public void onLocationSuccess(CommonCity city) {
                        locating = false;
                        // The located city is saved to prefs before fetching because fetchWeather
                        // reads the city back from prefs.
                        if (city != null) {
                            UserCityPrefs.saveUserCity(context, city);
                            if (!fetching) {
                                fetchWeather();
                            }
                        }
                    }

                    @Override
                    public void onLocationFailed() {
                        // On failure only the flag is cleared; the card keeps its current state.
                        locating = false;
                    }
                });
            }
            locationHelper.start(context);
        } else {
            updateView();
        }
    }

    public void fetchWeather() {
        // The flag is cleared again in handleWeatherData or onFetchFailed, whichever the presenter
        // calls.
        fetching = true;
        CommonCity fetchedCity = UserCityPrefs.getUserCity(context);
        // When prefs hold a different city than the field, the field is updated and loadWeather
        // gets true as its second argument. Otherwise it gets false with the current city.
        if (fetchedCity != null && !fetchedCity.equals(city)) {
            city = fetchedCity;
            weatherPresenter.loadWeather(city, true, false);
        } else {
            weatherPresenter.loadWeather(city, false, false);
        }
    }

    public void handleWeatherData(Pair<WeatherDetailEntity, List<?>> data) {
        fetching = false;
        updateView();
    }

    @Override
    public void onFetchFailed() {
        fetching = false;
        updateView();
    }

    private String buildTempRange(WeatherDetailEntity.DailyWeather daily) {
        if (daily == null) {
            return null;
        }
        String dayTemp = daily.getDayTemp();
        String nightTemp = daily.getNightTemp();
        // If either temperature is missing the result is null, which clears the view it is set on.
        // Night "12" and day "20" give "12/20°".
        if (TextUtils.isEmpty(dayTemp) || TextUtils.isEmpty(nightTemp)) {
            return null;
        }
        return nightTemp + "/" + dayTemp + "°";
    }

    /**
     * Offsets 1 and 2 map to their Chinese words and other values to "N天后"; for example, 5 gives
     * "5天后".
     */
    private String formatDayOffset(long daysOffset) {
        if (daysOffset == -1) {
            return "昨天";
        } else if (daysOffset == 1) {
            return "明天";
        } else if (daysOffset == 2) {
            return "后天";
        } else {
            return daysOffset + "天后";
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops a pending location request once the view leaves the window; the
        // fetching flag is not reset here.
        if (locationHelper != null) {
            locationHelper.cancel();
        }
        locating = false;
    }

}
