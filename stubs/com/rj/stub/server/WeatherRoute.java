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
 * Times are Unix seconds as text. An unknown city answers 404.
 */
final class WeatherRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        String cityId = call.params.get("cityId");
        JsonElement data = cityId == null || !cityId.matches("\\d+") ? null : call.server.data("weather/" + cityId + ".json");
        if (data == null) {
            return StubServer.answer(404, null);
        }
        JsonObject src = data.getAsJsonObject();
        Calendar now = Calendar.getInstance();

        JsonObject info = new JsonObject();
        info.addProperty("cityId", cityId);
        info.addProperty("cityName", src.get("cityName").getAsString());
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

    private static String seconds(Calendar calendar) {
        return String.valueOf(calendar.getTimeInMillis() / 1000L);
    }
}
