// Stand-in for the ad SDK's server (http://www.service.example/api/v1/index, AdApi.ApiConfig.baseUrl): the feed, splash and video strategies.
package com.rj.stub.server;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Map;

/**
 * Ad strategy of one ad position (c=Adver&m=CommonAdverRule, adPos): the entry of that position in
 * ads/Adver_CommonAdverRule.json, stamped with the time of the request (the SDK keeps a strategy
 * for adStrategyPeriod seconds from it); an unknown position has no data.
 */
public final class AdStrategyRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        JsonElement strategy = call.server.data("ads/Adver_CommonAdverRule.json").getAsJsonObject().get(call.params.get("adPos"));
        if (strategy == null) {
            return StubServer.answer(200, null);
        }
        strategy.getAsJsonObject().addProperty("timestamp", System.currentTimeMillis());
        return StubServer.answer(200, strategy);
    }
}
