package com.rj.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Route of the local server stand-in for Fortune/Fortune (params name, gender, bornYear, bornMonth,
 * bornDay, lunarType): the fortune of that person, computed from the request. Each score (60..100)
 * is a hash of the person, the period and the category; texts come from stubs/data/fortune/texts.json
 * (by score band). The answer: daily (today, tomorrow), week, month, year, demo (the same for the
 * example person of the data file) and extraConfig: the server locks tomorrow, week and month.
 * A request without a name (no profile yet) answers only the demo.
 */
final class FortuneRoute implements StubServer.ApiRoute {

    private static final String[] CATEGORIES = {"money", "health", "work", "love"};

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        String name = call.params.get("name");
        JsonObject texts = call.server.data("fortune/texts.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        Calendar now = Calendar.getInstance();
        Map<String, String> demoParams = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : texts.getAsJsonObject("demo").entrySet()) {
            demoParams.put(e.getKey(), e.getValue().getAsString());
        }
        data.add("demo", page(texts, person(demoParams), "demo", "今日运势", now, 7));
        if (name == null || name.trim().isEmpty()) {
            return StubServer.answer(200, data);
        }
        String person = person(call.params);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);

        JsonArray daily = new JsonArray();
        for (int i = 0; i < 2; i++) {
            daily.add(page(texts, person, "day" + day.get(Calendar.YEAR) + "-" + day.get(Calendar.DAY_OF_YEAR), i == 0 ? "今日运势" : "明日运势", day, 7));
            day.add(Calendar.DATE, 1);
        }
        data.add("daily", daily);
        data.add("week", page(texts, person, "week" + now.get(Calendar.YEAR) + "-" + now.get(Calendar.WEEK_OF_YEAR), "本周运势", now, 7));
        data.add("month", page(texts, person, "month" + now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH), "本月运势", now, 0));
        data.add("year", year(texts, person, now.get(Calendar.YEAR), call.server.baseUrl()));

        JsonObject locks = new JsonObject();
        locks.addProperty("tomorrowFortuneLock", 1);
        locks.addProperty("weekFortuneLock", 1);
        locks.addProperty("monthFortuneLock", 1);
        data.add("extraConfig", locks);
        return StubServer.answer(200, data);
    }

    private static String person(Map<String, String> p) {
        return p.get("name") + "|" + p.get("gender") + "|" + p.get("bornYear") + "-" + p.get("bornMonth") + "-"
                + p.get("bornDay") + "|" + p.get("lunarType");
    }

    /** 60..100, fixed for the person, period and key. */
    private static int score(String person, String period, String key) {
        return 60 + Math.floorMod((person + "#" + period + "#" + key).hashCode(), 41);
    }

    /** One period: whole, index (with a curve of curveDays days from start when curveDays > 1), tips. */
    private static JsonObject page(JsonObject texts, String person, String period, String title, Calendar start, int curveDays) {
        int total = score(person, period, "whole");
        JsonObject level = null;
        for (JsonElement e : texts.getAsJsonArray("levels")) {
            if (total >= e.getAsJsonObject().get("min").getAsInt()) {
                level = e.getAsJsonObject();
                break;
            }
        }
        JsonObject whole = new JsonObject();
        whole.addProperty("title", title);
        whole.addProperty("index", total);
        whole.addProperty("evaluation", level.get("evaluation").getAsString());
        whole.addProperty("analysisTitle", level.get("analysisTitle").getAsString());
        whole.addProperty("analysis", level.get("analysis").getAsString());

        JsonObject index = new JsonObject();
        index.addProperty("title", "运势指数");
        for (int tag = 0; tag < CATEGORIES.length; tag++) {
            String category = CATEGORIES[tag];
            int value = score(person, period, category);
            JsonObject sub = new JsonObject();
            sub.addProperty("index", value);
            sub.addProperty("tag", tag);
            sub.addProperty("analysis", texts.getAsJsonObject("categories").getAsJsonArray(category).get(value >= 80 ? 1 : 0).getAsString());
            JsonArray curve = new JsonArray();
            Calendar day = (Calendar) start.clone();
            for (int i = 0; curveDays > 1 && i < curveDays; i++) {
                JsonObject node = new JsonObject();
                node.addProperty("index", score(person, "day" + day.get(Calendar.YEAR) + "-" + day.get(Calendar.DAY_OF_YEAR), category));
                node.addProperty("time", day.getTimeInMillis() / 1000L);
                curve.add(node);
                day.add(Calendar.DATE, 1);
            }
            sub.add("indexCurve", curve);
            index.add(category, sub);
        }

        JsonObject tips = new JsonObject();
        tips.addProperty("title", "开运指南");
        for (Map.Entry<String, JsonElement> e : texts.getAsJsonObject("tips").entrySet()) {
            JsonObject src = e.getValue().getAsJsonObject();
            JsonArray values = src.getAsJsonArray("values");
            JsonObject item = new JsonObject();
            item.addProperty("title", src.get("title").getAsString());
            item.addProperty("value", values.get(Math.floorMod((person + period + e.getKey()).hashCode(), values.size())).getAsString());
            item.addProperty("desc", src.get("desc").getAsString());
            tips.add(e.getKey(), item);
        }

        JsonObject page = new JsonObject();
        page.add("whole", whole);
        page.add("index", index);
        page.add("tips", tips);
        return page;
    }

    /** The year: a whole text and the five locked parts (testStatus 0: nothing bought here). */
    private static JsonObject year(JsonObject texts, String person, int year, String baseUrl) {
        JsonObject src = texts.getAsJsonObject("year");
        JsonObject whole = new JsonObject();
        whole.addProperty("title", year + src.get("title").getAsString());
        whole.addProperty("index", score(person, "year" + year, "whole"));
        whole.addProperty("analysis", src.getAsJsonObject("fate").get("text").getAsString());
        JsonObject content = new JsonObject();
        for (String part : new String[]{"fate", "money", "work", "health", "love"}) {
            JsonObject item = src.getAsJsonObject(part).deepCopy();
            item.addProperty("url", baseUrl + "/h5/fortune/year?part=" + part);
            content.add(part, item);
        }
        JsonObject out = new JsonObject();
        out.add("whole", whole);
        out.addProperty("testStatus", 0);
        out.addProperty("tabTitle", year + src.get("tabTitle").getAsString());
        out.add("content", content);
        return out;
    }
}
