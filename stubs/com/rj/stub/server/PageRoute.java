package com.rj.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the API server stand-in: the app's H5 pages (/h5/…, e.g. the privacy, exemptions and
 * user-agreement pages under /h5/vestBag/vestBagStatic/privacyAndAgreement/), served as HTML from
 * stubs/data/h5/.
 */
final class PageRoute implements StubServer.PathRoute {

    @Override
    public void handle(HttpExchange exchange, StubServer server) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(server.dataDir(), path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
    }
}
