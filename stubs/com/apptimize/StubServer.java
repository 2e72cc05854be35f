// Stand-in for the SDK's HTTP server (config and string-list downloads, uploads, GUID registration), for tests:
// the JDK's HttpServer on 127.0.0.1, port 0. It answers a path with the status and body it was given (404 otherwise)
// and keeps every request it receives.
package com.apptimize;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class StubServer {
    static final class Request {
        final String path;
        final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();

    StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void serve(String path, int status, String body) {
        serve(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    void serve(String path, int status, byte[] body) {
        answers.put(path, new Object[]{status, body});
    }

    synchronized Request awaitRequest(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return requests.size() < count ? null : requests.get(count - 1);
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] answer = answers.get(exchange.getRequestURI().getPath());
        byte[] bytes = answer == null ? new byte[0] : (byte[]) answer[1];
        exchange.sendResponseHeaders(answer == null ? 404 : (Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        synchronized (this) {
            requests.add(new Request(exchange.getRequestURI().getPath(), body));
            notifyAll();
        }
    }
}
