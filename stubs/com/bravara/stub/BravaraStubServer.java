// Stand-in for the Bravara API server, which can't be had here: a small in-memory HTTP server
// that answers the app's endpoints from a seed JSON file (JDK HttpServer + Gson only).
package com.bravara.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BravaraStubServer {

    /** What a handler answers: status, content type and body text. */
    record Reply(int status, String contentType, String body) {
        static final String JSON = "application/json; charset=utf-8";
        static final String HTML = "text/html; charset=utf-8";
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
    /** The product store, seeded from "products"; each product in the app's ProductForChoose shape. */
    private final List<JsonObject> products = Collections.synchronizedList(new ArrayList<>());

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
        route("POST /purchase_orders/{id}/book", (ex, p) -> bookItem(ex, Integer.parseInt(p.get("id"))));
        route("PUT /stock_takes/{id}", (ex, p) -> updateStockTake(Long.parseLong(p.get("id")), JsonParser
                .parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()));

        for (JsonElement product : seed.getAsJsonArray("products")) {
            products.add(product.getAsJsonObject());
        }
        route("GET /products", (ex, p) -> searchProducts(query(ex)));
        route("GET /stock_takes", (ex, p) -> getStockTakes(ex, query(ex)));
        route("PUT /stock_takes/{id}/complete", (ex, p) -> completeStockTake(Long.parseLong(p.get("id")), JsonParser
                .parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()));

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

    /**
     * A page of the products whose title, or a variant's SKU or barcode, contains q (any case),
     * and whose availability is the one asked for, if one is: limit of them from offset.
     */
    private Reply searchProducts(Map<String, String> query) {
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String available = query.get("available");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        List<JsonObject> found = new ArrayList<>();
        synchronized (products) {
            for (JsonObject product : products) {
                if (available != null && product.get("is_available").getAsBoolean() != Boolean.parseBoolean(available)) {
                    continue;
                }
                boolean matches = product.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q);
                for (JsonElement variant : product.getAsJsonArray("variant_items")) {
                    JsonObject v = variant.getAsJsonObject();
                    matches |= v.get("sku_code").getAsString().toLowerCase(Locale.ROOT).contains(q)
                            || v.get("barcode").getAsString().toLowerCase(Locale.ROOT).contains(q);
                }
                if (matches) {
                    found.add(product);
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.add(found.get(i));
        }
        return json(200, page);
    }

    /** The request's query parameters, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A copy of the stock takes the stub holds for the warehouse (empty if it has none). */
    public synchronized JsonArray stockTakes(long warehouseId) {
        JsonElement stockTakes = seed.getAsJsonObject("stock_takes").get(String.valueOf(warehouseId));
        return stockTakes == null ? new JsonArray() : stockTakes.getAsJsonArray().deepCopy();
    }

    /** Stores the count sent for the stock take and answers the stock take; null (404) if there is none. */
    private synchronized Reply updateStockTake(long id, JsonObject body) {
        for (Map.Entry<String, JsonElement> warehouse : seed.getAsJsonObject("stock_takes").entrySet()) {
            for (JsonElement element : warehouse.getValue().getAsJsonArray()) {
                JsonObject stockTake = element.getAsJsonObject();
                if (stockTake.get("id").getAsLong() == id) {
                    stockTake.add("count", body.get("count"));
                    return json(200, stockTake);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A copy of the purchase order the stub holds now, as JSON; null if there is none with that id. */
    public JsonObject purchaseOrder(int id) {
        synchronized (seed) {
            JsonObject order = findPurchaseOrder(id);
            return order == null ? null : order.deepCopy();
        }
    }

    private JsonObject findPurchaseOrder(int id) {
        for (JsonElement order : seed.getAsJsonArray("purchase_orders")) {
            if (order.getAsJsonObject().get("purchase_order_id").getAsInt() == id) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    /** Books a line of a purchase order: body {id, booked_quantity} adds to that line's received amount. */
    private Reply bookItem(HttpExchange exchange, int orderId) throws IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (seed) {
            JsonObject order = findPurchaseOrder(orderId);
            if (order != null) {
                for (JsonElement element : order.getAsJsonArray("purchase_order_details_list")) {
                    JsonObject line = element.getAsJsonObject();
                    if (line.get("id").getAsInt() == body.get("id").getAsInt()) {
                        line.addProperty("received", line.get("received").getAsInt()
                                + body.get("booked_quantity").getAsInt());
                        return json(200, line);
                    }
                }
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", "no such purchase order line");
        return json(404, error);
    }

    /**
     * A page (per_page of them, page from 1) of the warehouse's stock takes not yet complete, only
     * those whose barcode is the one given, if one is; the headers count all the warehouse's stock
     * takes and its complete ones.
     */
    private synchronized Reply getStockTakes(HttpExchange exchange, Map<String, String> query) {
        JsonArray stockTakes = stockTakes(Long.parseLong(query.get("warehouse_id")));
        String barcode = query.get("barcode");
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "25"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JsonObject> open = new ArrayList<>();
        int complete = 0;
        for (JsonElement element : stockTakes) {
            JsonObject stockTake = element.getAsJsonObject();
            if (stockTake.has("complete") && stockTake.get("complete").getAsBoolean()) {
                complete++;
            } else if (barcode == null || barcode.equalsIgnoreCase(stockTake.get("upc_code").getAsString())) {
                open.add(stockTake);
            }
        }
        JsonArray found = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(open.size(), page * perPage); i++) {
            found.add(open.get(i));
        }
        exchange.getResponseHeaders().set("X-Stock-Take-Total-Count", String.valueOf(stockTakes.size()));
        exchange.getResponseHeaders().set("X-Stock-Take-Total-Complete-Count", String.valueOf(complete));
        return json(200, found);
    }

    /**
     * Completes the stock take with the count sent, and sets its product's stock level in the
     * stock take's warehouse to that count; null (404) if there is no such stock take.
     */
    private synchronized Reply completeStockTake(long id, JsonObject body) {
        for (Map.Entry<String, JsonElement> warehouse : seed.getAsJsonObject("stock_takes").entrySet()) {
            for (JsonElement element : warehouse.getValue().getAsJsonArray()) {
                JsonObject stockTake = element.getAsJsonObject();
                if (stockTake.get("id").getAsLong() == id) {
                    stockTake.add("count", body.get("count"));
                    stockTake.addProperty("complete", true);
                    JsonObject levels = seed.getAsJsonObject("stock_levels");
                    if (!levels.has(warehouse.getKey())) {
                        levels.add(warehouse.getKey(), new JsonObject());
                    }
                    String sellableId = stockTake.getAsJsonArray("stock_take_stock_entries").get(0)
                            .getAsJsonObject().get("sellable_id").getAsString();
                    levels.getAsJsonObject(warehouse.getKey()).add(sellableId, body.get("count"));
                    return json(200, stockTake);
                }
            }
        }
        return null;
    }

    /** The product's stock level in the warehouse now; -1 if the stub has none. */
    public synchronized int stockLevel(long warehouseId, long sellableId) {
        JsonObject levels = seed.getAsJsonObject("stock_levels").getAsJsonObject(String.valueOf(warehouseId));
        JsonElement level = levels == null ? null : levels.get(String.valueOf(sellableId));
        return level == null ? -1 : level.getAsInt();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BravaraStubServer stub = start(port);
        System.out.println("Bravara stub server on " + stub.url());
    }
}
