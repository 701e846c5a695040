package com.rj.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Route of the local server stand-in for the upgrade server (the address UpdateRequester.url
 * names), from the data under stubs/data/upgrade:
 * <ul>
 * <li>GET /upgrade/check?version=N: {"code":200,"data":{...}} (upgrade.json, with the package's
 * address, size and MD5) when N is below upgrade.json's version, else {"code":204,...};</li>
 * <li>GET /upgrade/apk/&lt;file&gt;: that package file.</li>
 * </ul>
 * Any other path answers 404.
 */
final class UpgradeRoute implements StubServer.PathRoute {

    @Override
    public void handle(HttpExchange exchange, StubServer server) throws IOException {
        File dir = new File(server.dataDir(), "upgrade");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/upgrade/apk/")) {
            String name = path.substring("/upgrade/apk/".length());
            File file = new File(dir, name);
            if (name.contains("..") || name.contains("/") || !file.isFile()) {
                StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            return;
        }
        if (!path.equals("/upgrade/check")) {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject latest = server.data("upgrade/upgrade.json").getAsJsonObject();
        String version = query(exchange.getRequestURI().getRawQuery(), "version");
        JsonObject answer = new JsonObject();
        if (version != null && version.matches("\\d+") && Integer.parseInt(version) < latest.get("version").getAsInt()) {
            JsonObject data = latest.deepCopy();
            File apk = new File(dir, latest.get("filename").getAsString());
            data.addProperty("version", latest.get("version").getAsString());
            data.addProperty("downurl", server.baseUrl() + "/upgrade/apk/" + apk.getName());
            data.addProperty("filesize", String.valueOf(apk.length()));
            data.addProperty("md5", md5(Files.readAllBytes(apk.toPath())));
            answer.addProperty("code", 200);
            answer.addProperty("msg", "ok");
            answer.add("data", data);
        } else {
            answer.addProperty("code", 204);
            answer.addProperty("msg", "已是最新版本");
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String query(String raw, String key) {
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
