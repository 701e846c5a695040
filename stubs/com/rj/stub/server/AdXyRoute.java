// Stand-in for the Xy (星耀) ad server, asked through the ad SDK's server (AdApi.ApiConfig.baseUrl): its ads.
package com.rj.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Xy (星耀) ad request (c=Xy&m=Xy, adId, requestId): the ads of that ad id in ads/Xy_Xy.json, their
 * image and landing page served by this server (relative urls are made absolute), answered under
 * the request's id; an unknown ad id has no ads.
 */
public final class AdXyRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        JsonElement known = call.server.data("ads/Xy_Xy.json").getAsJsonObject().get(call.params.get("adId"));
        JsonObject answer = known != null ? known.getAsJsonObject() : new JsonObject();
        answer.addProperty("id", call.params.get("requestId"));
        if (answer.has("ads")) {
            for (JsonElement ad : answer.getAsJsonArray("ads")) {
                absolute(ad.getAsJsonObject(), "target_url", call.server);
                for (JsonElement image : ad.getAsJsonObject().getAsJsonArray("images")) {
                    absolute(image.getAsJsonObject(), "url", call.server);
                }
            }
        }
        return StubServer.answer(200, answer);
    }

    /** A relative url under that key (a file of this server) made absolute; the interactive and interstitial routes use it too. */
    static void absolute(JsonObject entry, String key, StubServer server) {
        if (entry.has(key) && entry.get(key).getAsString().startsWith("/")) {
            entry.addProperty(key, server.baseUrl() + entry.get(key).getAsString());
        }
    }
}
