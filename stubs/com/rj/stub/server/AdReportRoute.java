// Stand-in for the ad SDK's server (http://www.service.example/api/v1/index, AdApi.ApiConfig.baseUrl): the ad event upload.
package com.rj.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Map;

/**
 * Ad event upload (c=AdverStatistic&m=Report, adEvents = JSON list of AdEvent rows): answers 200
 * with the number of events taken, or 400 when the list is missing, not JSON or empty.
 */
public final class AdReportRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) {
        try {
            JsonArray events = JsonParser.parseString(call.params.get("adEvents")).getAsJsonArray();
            if (events.size() > 0) {
                return StubServer.answer(200, Collections.singletonMap("count", events.size()));
            }
        } catch (RuntimeException ignored) {
        }
        return StubServer.answer(400, null);
    }
}
