package com.rj.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Route of the local server stand-in for Weather/Index (param cityId): the city's weather from
 * stubs/data/weather/&lt;cityId&gt;.json, with its times computed from the request's time, so the
 * forecast always starts today:
 * <ul>
 * <li>now: the reading, nowtime = now;</li>
 * <li>hourly: entry i is the hour now + i (time, timeText "HH:00");</li>
 * <li>daily: entry i is day i - 1 (yesterday first), at noon;</li>
 * <li>lifestyle: the indexes of today.</li>
 * </ul>
 * Times are Unix seconds as text. A city id of the city list's form (101 and six digits) without a
 * data file gets weather computed from its id and the date ({@link #computed}); any other id answers 404.
 */
final class WeatherRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        String cityId = call.params.get("cityId");
        if (cityId == null || !cityId.matches("101\\d{6}")) {
            return StubServer.answer(404, null);
        }
        Calendar now = Calendar.getInstance();
        JsonElement data = call.server.data("weather/" + cityId + ".json");
        JsonObject src = data != null ? data.getAsJsonObject() : computed(cityId, now);

        JsonObject info = new JsonObject();
        info.addProperty("cityId", cityId);
        info.add("cityName", src.get("cityName"));
        info.addProperty("showHourlyCondition", src.get("showHourlyCondition").getAsInt());

        JsonObject reading = src.getAsJsonObject("now").deepCopy();
        reading.addProperty("nowtime", seconds(now));
        info.add("now", reading);

        JsonArray hourly = new JsonArray();
        Calendar hour = (Calendar) now.clone();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        for (JsonElement e : src.getAsJsonArray("hourly")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("time", seconds(hour));
            item.addProperty("timeText", String.format(Locale.US, "%02d:00", hour.get(Calendar.HOUR_OF_DAY)));
            hourly.add(item);
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        info.add("hourlyWeathers", hourly);

        JsonArray daily = new JsonArray();
        Calendar day = (Calendar) now.clone();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.add(Calendar.DATE, -1);
        for (JsonElement e : src.getAsJsonArray("daily")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("time", seconds(day));
            daily.add(item);
            day.add(Calendar.DATE, 1);
        }
        info.add("weather", daily);

        JsonObject today = new JsonObject();
        today.addProperty("time", seconds(now));
        today.add("data", src.getAsJsonArray("lifestyle"));
        JsonArray lifestyle = new JsonArray();
        lifestyle.add(today);
        info.add("lifestyle", lifestyle);

        JsonObject detail = new JsonObject();
        detail.add("weatherInfo", info);
        return StubServer.answer(200, detail);
    }

    /**
     * The weather of a city without a data file, in the data files' shape: the temperature from
     * the id and the day of the year, the air quality from the id, the rest as in the data files.
     */
    private static JsonObject computed(String cityId, Calendar now) {
        int temp = 5 + Math.floorMod(Integer.parseInt(cityId.substring(3)) / 100 + now.get(Calendar.DAY_OF_YEAR), 25);
        int aqi = 30 + Math.floorMod(Integer.parseInt(cityId.substring(3)), 50);
        JsonObject src = new JsonObject();
        src.addProperty("showHourlyCondition", 1);
        JsonObject reading = new JsonObject();
        reading.addProperty("temp", String.valueOf(temp));
        reading.addProperty("atm", "1012");
        reading.addProperty("humidity", "65%");
        src.add("now", reading);
        JsonArray hourly = new JsonArray();
        for (int i = 0; i < 24; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("weather", "晴");
            item.addProperty("weaImg", String.valueOf(i % 3));
            item.addProperty("temp", String.valueOf(temp - 4 + i % 4));
            hourly.add(item);
        }
        src.add("hourly", hourly);
        JsonArray daily = new JsonArray();
        for (int i = 0; i < 8; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("dayWea", "晴");
            item.addProperty("nightWea", "晴");
            item.addProperty("dayTemp", String.valueOf(temp + i % 3));
            item.addProperty("nightTemp", String.valueOf(temp - 7 + i % 2));
            item.addProperty("dayWindLevel", "3级");
            item.addProperty("nightWindLevel", "2级");
            item.addProperty("dayImg", String.valueOf(i % 3));
            item.addProperty("nightImg", String.valueOf((i + 1) % 3));
            item.addProperty("dayWind", "东南风");
            item.addProperty("nightWind", "北风");
            item.addProperty("aqi", String.valueOf(aqi + 10 * i));
            daily.add(item);
        }
        src.add("daily", daily);
        JsonArray lifestyle = new JsonArray();
        for (String[] index : new String[][] {{"穿衣", "舒适"}, {"紫外线", "中等"}, {"洗车", "适宜"}, {"运动", "较适宜"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("name", index[0]);
            item.addProperty("icon", "");
            item.addProperty("desc", index[0] + " " + index[1]);
            lifestyle.add(item);
        }
        src.add("lifestyle", lifestyle);
        return src;
    }

    private static String seconds(Calendar calendar) {
        return String.valueOf(calendar.getTimeInMillis() / 1000L);
    }
}
