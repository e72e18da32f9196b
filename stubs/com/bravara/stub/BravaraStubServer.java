// Stand-in for the Bravara API server, which can't be had here: a small in-memory HTTP server
// that answers the app's endpoints from a seed JSON file (JDK HttpServer + Gson only).
package com.bravara.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
        routePicking();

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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BravaraStubServer stub = start(port);
        System.out.println("Bravara stub server on " + stub.url());
    }

    // Picking groups: made from the seed's orders; totes from the seed's "totes", picks, completion.

    /** Picking groups by id, in the app's PickingGroup shape plus "status" (open or completed). */
    private final Map<Long, JsonObject> pickingGroups = new LinkedHashMap<>();
    /** The picking group each tote is in, by tote id; a completed group lets its totes go. */
    private final Map<Long, Long> toteGroups = new HashMap<>();
    private long nextPickingGroupId = 1;
    private long nextPickingLineItemId = 1;

    private void routePicking() {
        route("PUT /picking_groups/{id}/tote", (ex, p) -> assignTote(Long.parseLong(p.get("id")),
                body(ex).getAsJsonObject()));
        route("PUT /picking_group_line_items/{id}", (ex, p) -> pickLineItem(Long.parseLong(p.get("id")),
                body(ex).getAsJsonObject()));
        route("PUT /picking_group_line_items", (ex, p) -> updateLineItems(body(ex).getAsJsonArray()));
        route("POST /picking_groups/{id}/complete", (ex, p) -> completePicking(Long.parseLong(p.get("id")),
                body(ex).getAsJsonObject()));
    }

    private static JsonElement body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return json(status, error);
    }

    /**
     * Makes an open picking group of the warehouse's orders among orderIds: a line item, none of
     * it picked and in no tote, for each line of those orders. Answers the group's JSON.
     */
    public synchronized JsonObject createPickingGroup(long warehouseId, List<Long> orderIds, String groupType) {
        JsonArray lineItems = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (!orderIds.contains(order.get("id").getAsLong()) || order.get("warehouse_id").getAsLong() != warehouseId) {
                continue;
            }
            for (JsonElement line : order.getAsJsonArray("line_items")) {
                JsonObject lineItem = line.getAsJsonObject().deepCopy();
                lineItem.addProperty("id", nextPickingLineItemId++);
                lineItem.addProperty("picked_quantity", 0);
                lineItem.add("picking_tote", JsonNull.INSTANCE);
                lineItem.add("picking_tote_number", JsonNull.INSTANCE);
                lineItem.add("order_id", order.get("id"));
                lineItem.add("order_number", order.get("number"));
                lineItems.add(lineItem);
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", nextPickingGroupId++);
        group.addProperty("group_type", groupType);
        group.addProperty("warehouse_id", warehouseId);
        group.addProperty("use_picking_totes", true);
        group.addProperty("status", "open");
        group.add("line_items", lineItems);
        pickingGroups.put(group.get("id").getAsLong(), group);
        return group.deepCopy();
    }

    /** A copy of the picking group the stub holds now; null if there is none with that id. */
    public synchronized JsonObject pickingGroup(long id) {
        JsonObject group = pickingGroups.get(id);
        return group == null ? null : group.deepCopy();
    }

    /**
     * Puts the tote (its barcode in any case) into the group: into the line items of order_id, or
     * of the whole group when there is no order or the group is one pile. 404 for an unknown tote
     * or group, 400 when the tote is in another group.
     */
    private synchronized Reply assignTote(long groupId, JsonObject body) {
        JsonObject group = pickingGroups.get(groupId);
        JsonObject tote = null;
        for (JsonElement element : seed.getAsJsonArray("totes")) {
            if (element.getAsJsonObject().get("barcode").getAsString().equalsIgnoreCase(body.get("tote_barcode").getAsString())) {
                tote = element.getAsJsonObject();
            }
        }
        if (group == null || tote == null) {
            return error(404, "no such tote or picking group");
        }
        long toteId = tote.get("id").getAsLong();
        Long holder = toteGroups.get(toteId);
        if (holder != null && holder != groupId) {
            return error(400, "the tote is in picking group " + holder);
        }
        toteGroups.put(toteId, groupId);
        JsonElement orderId = body.get("order_id");
        boolean wholeGroup = orderId == null || orderId.isJsonNull() || group.get("group_type").getAsString().equals("pick_to_pile");
        for (JsonElement element : group.getAsJsonArray("line_items")) {
            JsonObject lineItem = element.getAsJsonObject();
            if (wholeGroup || lineItem.get("order_id").getAsLong() == orderId.getAsLong()) {
                lineItem.addProperty("picking_tote", toteId);
                lineItem.add("picking_tote_number", tote.get("barcode"));
            }
        }
        return json(200, group);
    }

    private JsonObject findPickingLineItem(long id) {
        for (JsonObject group : pickingGroups.values()) {
            for (JsonElement element : group.getAsJsonArray("line_items")) {
                if (element.getAsJsonObject().get("id").getAsLong() == id) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Stores the line item's picked quantity, body {picked_quantity}. */
    private synchronized Reply pickLineItem(long id, JsonObject body) {
        JsonObject lineItem = findPickingLineItem(id);
        if (lineItem == null) {
            return error(404, "no such picking group line item");
        }
        lineItem.add("picked_quantity", body.get("picked_quantity"));
        return json(200, lineItem);
    }

    /** Stores the picked quantity of each line item sent; answers those it holds. */
    private synchronized Reply updateLineItems(JsonArray body) {
        JsonArray updated = new JsonArray();
        for (JsonElement element : body) {
            JsonObject lineItem = findPickingLineItem(element.getAsJsonObject().get("id").getAsLong());
            if (lineItem != null) {
                lineItem.add("picked_quantity", element.getAsJsonObject().get("picked_quantity"));
                updated.add(lineItem);
            }
        }
        return json(200, updated);
    }

    /**
     * Completes the group and lets its totes go; a group with a line item not fully picked only
     * with body {allow_incomplete: true}, else 422.
     */
    private synchronized Reply completePicking(long id, JsonObject body) {
        JsonObject group = pickingGroups.get(id);
        if (group == null) {
            return error(404, "no such picking group");
        }
        boolean incomplete = false;
        for (JsonElement element : group.getAsJsonArray("line_items")) {
            JsonObject lineItem = element.getAsJsonObject();
            incomplete |= lineItem.get("picked_quantity").getAsInt() < lineItem.get("quantity").getAsInt();
        }
        if (incomplete && !body.get("allow_incomplete").getAsBoolean()) {
            return error(422, "the picking group has items not picked");
        }
        group.addProperty("status", "completed");
        toteGroups.values().removeIf(groupId -> groupId == id);
        return json(200, group);
    }
}
