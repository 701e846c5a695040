// Stand-in for the upgrade server (the address UpdateRequester.url names): answers the upgrade
// check from its data, computed from the request's version, and serves the package it names.
//   GET <path>?version=N  -> {"code":200,"data":{...}} when N is below the newest version,
//                            {"code":204,"msg":...} otherwise
//   GET <path>/apk/<version>.apk -> the package (a small placeholder zip, not an installable APK)
package com.jaltetor.upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpgradeHandler implements HttpHandler {
    static final int NEWEST_VERSION = 207;
    static final String NEWEST_USER_VERSION = "2.6";
    static final String UPDATE_LOG = "1. 黄历宜忌更新\n2. 修复已知问题";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String context = exchange.getHttpContext().getPath();
        if (path.startsWith(context + "/apk/")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk());
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int version;
        try {
            version = Integer.parseInt(query.get("version"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json;
        if (version < NEWEST_VERSION) {
            byte[] apk = apk();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + context;
            json = "{\"code\":200,\"msg\":\"ok\",\"data\":{"
                    + "\"packname\":\"" + query.get("packname") + "\","
                    + "\"version\":\"" + NEWEST_VERSION + "\","
                    + "\"user_version\":\"" + NEWEST_USER_VERSION + "\","
                    + "\"updatelog\":\"" + UPDATE_LOG.replace("\n", "\\n") + "\","
                    + "\"updatetype\":\"update\",\"update_level\":1,\"notice_type\":0,"
                    + "\"downurl\":\"" + base + "/apk/" + NEWEST_VERSION + ".apk\","
                    + "\"filesize\":\"" + apk.length + "\","
                    + "\"md5\":\"" + md5(apk) + "\"}}";
        } else {
            json = "{\"code\":204,\"msg\":\"已是最新版本\"}";
        }
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The package of the newest version: a zip holding its version name. */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(NEWEST_USER_VERSION.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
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

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
