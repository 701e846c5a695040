// Stand-in for the ad SDK's server (http://www.service.example/api/v1/index, AdApi.ApiConfig.baseUrl): the interstitial strategies.
package com.rj.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Interstitial strategy of one ad position (c=Adver&m=InsertAdverRule, adPos): the entry of that
 * position in ads/Adver_InsertAdverRule.json, stamped with the time of the request, its private
 * ads' image and landing page served by this server (relative urls are made absolute); an unknown
 * position has no data.
 */
public final class AdInterstitialRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        JsonElement strategy = call.server.data("ads/Adver_InsertAdverRule.json").getAsJsonObject().get(call.params.get("adPos"));
        if (strategy == null) {
            return StubServer.answer(200, null);
        }
        JsonObject answer = strategy.getAsJsonObject();
        answer.addProperty("timestamp", System.currentTimeMillis());
        if (answer.has("adPrivate")) {
            for (JsonElement item : answer.getAsJsonObject("adPrivate").getAsJsonArray("data")) {
                AdXyRoute.absolute(item.getAsJsonObject(), "imgUrl", call.server);
                AdXyRoute.absolute(item.getAsJsonObject(), "url", call.server);
            }
        }
        return StubServer.answer(200, answer);
    }
}
