// Stand-in for the Bravara API server and for DroidHub (the app-update server), which can't be
// had here: a small in-memory HTTP server that answers the app's read endpoints from a seed JSON
// file (JDK HttpServer + Gson only).
package com.bravara.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BravaraStubServer {

    /** What a handler answers: status, content type and body. */
    record Reply(int status, String contentType, byte[] body) {
        static final String JSON = "application/json; charset=utf-8";
        static final String HTML = "text/html; charset=utf-8";
        static final String APK = "application/vnd.android.package-archive";

        Reply(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One endpoint. {@code params} holds the values of {@code {name}} path segments. */
    interface Handler {
        Reply handle(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject seed;
    /** Routes keyed by "METHOD /path/pattern", tried in insertion order. */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> brokenPaths = ConcurrentHashMap.newKeySet();

    private BravaraStubServer(HttpServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        this.executor = Executors.newCachedThreadPool();

        route("GET /users/me", (ex, p) -> json(200, seed.get("user")));
        route("GET /warehouses", (ex, p) -> json(200, seed.get("warehouses")));
        route("GET /tags", (ex, p) -> json(200, seed.get("tags")));
        route("GET /shipping_methods", (ex, p) -> json(200, seed.get("shipping_methods")));
        route("GET /stock_entry_change_reasons", (ex, p) -> json(200, seed.get("stock_entry_change_reasons")));
        route("GET /pages/help", (ex, p) -> helpPage());
        route("GET /latest", (ex, p) -> json(200, seed.get("droidhub")));
        route("GET /latest/bravara.apk", (ex, p) -> latestApk());

        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
    }

    public static BravaraStubServer start(int port) throws IOException {
        String seedFile = System.getProperty("bravara.stub.seed", "stubs/seed.json");
        String text = Files.readString(Path.of(seedFile), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BravaraStubServer stub = new BravaraStubServer(http, seed);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A snapshot of "METHOD /path" (no query) for every request received so far. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** While broken, requests to exactly {@code path} get the connection closed with no response. */
    public void setBroken(String path, boolean broken) {
        if (broken) {
            brokenPaths.add(path);
        } else {
            brokenPaths.remove(path);
        }
    }

    /** DroidHub's newest release from now on: what /latest answers and /latest/bravara.apk is. */
    public void setLatestVersion(int versionCode, String versionName) {
        JsonObject latest = new JsonObject();
        latest.addProperty("versionCode", versionCode);
        latest.addProperty("versionName", versionName);
        seed.add("droidhub", latest);
    }

    private void route(String methodAndPattern, Handler handler) {
        routes.put(methodAndPattern, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            requestLog.add(method + " " + path);
            if (brokenPaths.contains(path)) {
                return; // closing without sendResponseHeaders drops the connection
            }
            Reply reply = null;
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                String[] key = route.getKey().split(" ", 2);
                if (!key[0].equals(method)) {
                    continue;
                }
                Map<String, String> params = match(key[1], path);
                if (params != null) {
                    reply = route.getValue().handle(exchange, params);
                    break;
                }
            }
            if (reply == null) {
                JsonObject error = new JsonObject();
                error.addProperty("error", "not found");
                reply = json(404, error);
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    /** Matches a path against a pattern; {@code {name}} segments match digits only. Null if no match. */
    static Map<String, String> match(String pattern, String path) {
        String[] want = pattern.split("/", -1);
        String[] got = path.split("/", -1);
        if (want.length != got.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < want.length; i++) {
            String w = want[i];
            if (w.startsWith("{") && w.endsWith("}")) {
                if (!got[i].matches("\\d+")) {
                    return null;
                }
                params.put(w.substring(1, w.length() - 1), got[i]);
            } else if (!w.equals(got[i])) {
                return null;
            }
        }
        return params;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, Reply.JSON, GSON.toJson(body));
    }

    private Reply helpPage() {
        JsonObject page = seed.getAsJsonObject("help_page");
        String title = escape(page.get("title").getAsString());
        String body = escape(page.get("body").getAsString());
        String html = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body>\n<h1>" + title + "</h1>\n<p>" + body + "</p>\n</body>\n</html>\n";
        return new Reply(200, Reply.HTML, html);
    }

    /** The newest release's package: a zip holding a file that names its version. */
    private Reply latestApk() throws IOException {
        JsonObject latest = seed.getAsJsonObject("droidhub");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((latest.get("versionCode").getAsInt() + " " + latest.get("versionName").getAsString() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, Reply.APK, bytes.toByteArray());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body();
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BravaraStubServer stub = start(port);
        System.out.println("Bravara stub server on " + stub.url());
    }
}
