// Stand-in for the ad SDK's server (http://www.service.example/api/v1/index, AdApi.ApiConfig.baseUrl): its start-up config.
package com.rj.stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Ad SDK start-up config (c=InitConfig&m=Index): the data file ads/InitConfig_Index.json, with
 * serverDomain set to this server so that the SDK's later calls come here too.
 */
public final class AdInitConfigRoute implements StubServer.ApiRoute {

    @Override
    public Map<String, Object> answer(StubServer.ApiCall call) throws IOException {
        if (call.params.get("appId") == null) {
            return StubServer.answer(400, null);
        }
        JsonObject config = call.server.data("ads/InitConfig_Index.json").getAsJsonObject();
        config.addProperty("serverDomain", call.server.baseUrl());
        return StubServer.answer(200, config);
    }
}
