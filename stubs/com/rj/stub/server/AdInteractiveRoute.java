// Stand-in for the ad SDK's server (http://www.service.example/api/v1/index, AdApi.ApiConfig.baseUrl): the interactive ads.
package com.rj.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Interactive (floating icon) ad of one ad position (c=Adver&m=InteractiveAdver, adPos): the entry
 * of that position in ads/Adver_InteractiveAdver.json, its image and landing page served by this
 * server (relative urls are made absolute); an unknown position answers with the switch off.
 */
public final class AdInteractiveRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        JsonElement ad = call.server.data("ads/Adver_InteractiveAdver.json").getAsJsonObject().get(call.params.get("adPos"));
        if (ad == null) {
            JsonObject off = new JsonObject();
            off.addProperty("adSwitch", 0);
            return StubServer.answer(200, off);
        }
        for (JsonElement item : ad.getAsJsonObject().getAsJsonObject("adInteractive").getAsJsonArray("data")) {
            AdXyRoute.absolute(item.getAsJsonObject(), "imgUrl", call.server);
            AdXyRoute.absolute(item.getAsJsonObject(), "url", call.server);
        }
        return StubServer.answer(200, ad);
    }
}
