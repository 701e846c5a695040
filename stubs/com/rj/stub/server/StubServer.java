package com.rj.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rj.http.security.SecCalendarRj;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app's API server (http://www.app-host.example and the backup 203.0.113.8,
 * path /weskitapi/v1/index?c=Controller&m=Method) and for the hosts files are downloaded from.
 * Runs on 127.0.0.1 with a free port; the app is pointed at it through its base-URL setting
 * (ApiList.currentApiUrl / the server switcher).
 * <p>
 * API requests are forms, usually {data, version}: data is the encrypted JSON of
 * {postController, postMethod, commonParamJson, extraParamJson}, in the encoding of the
 * sec-calendar-rj stand-in ({@link SecCalendarRj}); the answer {code, data} is encrypted the same
 * way when the request was; the ad SDK's calls are plain GETs with their fields in the query
 * (its routes: Ad*Route, data under stubs/data/ads). Answers come from a route keyed by c/m, else from the data file
 * stubs/data/api/&lt;c&gt;_&lt;m&gt;.json, else code 404. Other paths go to path routes (longest
 * prefix wins); /files/&lt;name&gt; serves stubs/data/files/&lt;name&gt;; /upgrade/ is the upgrade server
 * ({@link UpgradeRoute}); /h5/ serves the H5 pages under stubs/data/h5 ({@link PageRoute}). Every answer sets a
 * session cookie when the request did not carry the one this server set last.
 */
public final class StubServer {

    public static final String API_PATH = "/weskitapi/v1/index";
    public static final String SESSION_COOKIE = "stub_session";

    /** One API route: computes the {code, data} answer of a request. */
    public interface ApiRoute {
        Map<String, Object> answer(ApiCall call) throws IOException;
    }

    /** One non-API route: writes the whole exchange. */
    public interface PathRoute {
        void handle(HttpExchange exchange, StubServer server) throws IOException;
    }

    /** An API request as the routes see it. */
    public static final class ApiCall {
        public String controller;
        public String method;
        /** the caller's own params (extraParamJson, or the plain form) */
        public Map<String, String> params = new HashMap<>();
        /** the device and app fields (commonParamJson) */
        public JsonObject common;
        public InetAddress remote;
        public StubServer server;
    }

    private static final Gson GSON = new Gson();

    private final File dataDir;
    private final Map<String, ApiRoute> apiRoutes = new HashMap<>();
    private final Map<String, PathRoute> pathRoutes = new LinkedHashMap<>();
    private final List<String> wlbBatches = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private volatile String lastCookieHeader;
    private volatile String issuedSession;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        route("Weather", "Location", StubServer::locationByAddress);
        route("Weather", "Index", new WeatherRoute());
        route("DreamDetail", "DreamDetail", call -> entryByParam(call, "dreamId"));
        route("Fortune", "Fortune", new FortuneRoute());
        path("/files/", StubServer::serveFile);
        path("/upgrade/", new UpgradeRoute());
        path("/wlb/v1/send", StubServer::wlbSend);
        route("InitConfig", "Index", new AdInitConfigRoute());
        route("Adver", "CommonAdverRule", new AdStrategyRoute());
        route("Adver", "InteractiveAdver", new AdInteractiveRoute());
        route("Adver", "InsertAdverRule", new AdInterstitialRoute());
        route("AdverStatistic", "Report", new AdReportRoute());
        route("Xy", "Xy", new AdXyRoute());
        path("/h5/", new PageRoute());
    }

    /** Starts a server on the data under stubs/data (or -Dstub.data). */
    public static StubServer start() throws IOException {
        return new StubServer(new File(System.getProperty("stub.data", "stubs/data"))).listen();
    }

    public StubServer listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + API_PATH;
    }

    public File dataDir() {
        return dataDir;
    }

    /** The statistics batches (com.pelvivia, JSON {header, events}) this server took, in order. */
    public List<String> wlbBatches() {
        return wlbBatches;
    }

    /** The Cookie header of the last request (null when it had none). */
    public String lastCookieHeader() {
        return lastCookieHeader;
    }

    /** The session cookie value this server set last. */
    public String issuedSession() {
        return issuedSession;
    }

    public StubServer route(String controller, String method, ApiRoute route) {
        apiRoutes.put(controller + "/" + method, route);
        return this;
    }

    public StubServer path(String pathPrefix, PathRoute route) {
        pathRoutes.put(pathPrefix, route);
        return this;
    }

    public static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("data", data);
        return answer;
    }

    /** The data file's JSON, or null when there is none. */
    public JsonElement data(String name) throws IOException {
        File file = new File(dataDir, name);
        // "{server}" in a data file stands for this server's own address
        return file.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{server}", baseUrl())) : null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            lastCookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
            if (issuedSession == null || lastCookieHeader == null || !lastCookieHeader.contains(SESSION_COOKIE + "=" + issuedSession)) {
                issuedSession = UUID.randomUUID().toString();
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + issuedSession + "; Path=/");
            }
            String path = exchange.getRequestURI().getPath();
            if (API_PATH.equals(path)) {
                serveApi(exchange);
                return;
            }
            String best = null;
            for (String prefix : pathRoutes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best != null) {
                pathRoutes.get(best).handle(exchange, this);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean encrypted = form.containsKey("data");
        // a GET (the ad SDK's calls) carries its fields in the query
        Map<String, String> fields = form.isEmpty() ? query : form;
        if (encrypted) {
            String json = new String(SecCalendarRj.decrypt(null, form.get("data").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            fields = GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        }
        ApiCall call = new ApiCall();
        call.controller = query.getOrDefault("c", fields.get("postController"));
        call.method = query.getOrDefault("m", fields.get("postMethod"));
        call.remote = exchange.getRemoteAddress().getAddress();
        call.server = this;
        if (fields.containsKey("extraParamJson")) {
            Map<String, String> extra = GSON.fromJson(fields.get("extraParamJson"), new TypeToken<Map<String, String>>() {}.getType());
            call.params = extra != null ? extra : Collections.emptyMap();
        } else {
            call.params = fields;
        }
        if (fields.containsKey("commonParamJson")) {
            call.common = JsonParser.parseString(fields.get("commonParamJson")).getAsJsonObject();
        }

        ApiRoute route = apiRoutes.get(call.controller + "/" + call.method);
        Map<String, Object> answer;
        if (route != null) {
            answer = route.answer(call);
        } else {
            JsonElement data = data("api/" + call.controller + "_" + call.method + ".json");
            answer = data != null ? answer(200, data) : answer(404, null);
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", encrypted ? SecCalendarRj.encrypt(null, body) : body);
    }

    /** Weather/Location: the city of the caller's address (api/Weather_Location.json: address to city). */
    private static Map<String, Object> locationByAddress(ApiCall call) throws IOException {
        JsonElement byAddress = call.server.data("api/Weather_Location.json");
        JsonElement city = byAddress == null ? null : byAddress.getAsJsonObject().get(call.remote.getHostAddress());
        return city != null ? answer(200, city) : answer(404, null);
    }

    /** An entry of api/&lt;c&gt;_&lt;m&gt;.json chosen by one request param; unknown keys answer 404. */
    private static Map<String, Object> entryByParam(ApiCall call, String param) throws IOException {
        JsonElement all = call.server.data("api/" + call.controller + "_" + call.method + ".json");
        String key = call.params.get(param);
        JsonElement entry = all == null || key == null ? null : all.getAsJsonObject().get(key);
        return entry != null ? answer(200, entry) : answer(404, null);
    }

    /** /files/&lt;name&gt;: the file under stubs/data/files. */
    /** Statistics (com.pelvivia): a batch {header, events[]} is kept and taken with code 200, anything else 400. */
    private static void wlbSend(HttpExchange exchange, StubServer server) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean batch;
        try {
            batch = JsonParser.parseString(body).getAsJsonObject().get("events").isJsonArray();
        } catch (RuntimeException e) {
            batch = false;
        }
        if (batch) {
            server.wlbBatches.add(body);
        }
        send(exchange, 200, "application/json", ("{\"code\":" + (batch ? 200 : 400) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange exchange, StubServer server) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(server.dataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
