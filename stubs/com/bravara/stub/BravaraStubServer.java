// Stand-in for the Bravara API server and for DroidHub (the app-update server), which can't be
// had here: a small in-memory HTTP server that answers the app's endpoints from a seed JSON
// file (JDK HttpServer + Gson only).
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

import java.io.ByteArrayOutputStream;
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
import java.util.Base64;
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
    private final Map<String, Integer> failingPaths = new ConcurrentHashMap<>();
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
        route("PUT /stock_takes/{id}", (ex, p) -> updateStockTake(Long.parseLong(p.get("id")),
                body(ex).getAsJsonObject()));

        for (JsonElement product : seed.getAsJsonArray("products")) {
            products.add(product.getAsJsonObject());
        }
        route("GET /products", (ex, p) -> searchProducts(query(ex)));
        route("GET /latest", (ex, p) -> json(200, seed.get("droidhub")));
        route("GET /latest/bravara.apk", (ex, p) -> latestApk());
        // Creating a product
        route("POST /products", (ex, p) -> createProduct(readJson(ex)));
        route("POST /products/{id}/images", (ex, p) -> addImage(Long.parseLong(p.get("id")), readJson(ex)));
        route("POST /stock_entries", (ex, p) -> updateStock(readJson(ex)));
        routePicking();
        route("GET /stock_takes", (ex, p) -> getStockTakes(ex, query(ex)));
        route("PUT /stock_takes/{id}/complete", (ex, p) -> completeStockTake(Long.parseLong(p.get("id")),
                body(ex).getAsJsonObject()));
        routeOrders();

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

    /** While set, requests to exactly {@code path} are refused with that HTTP status; 0 clears it. */
    public void setFailing(String path, int status) {
        if (status == 0) {
            failingPaths.remove(path);
        } else {
            failingPaths.put(path, status);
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
            Integer failing = failingPaths.get(path);
            if (failing != null) {
                send(exchange, error(failing, "refused"));
                return;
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
                reply = error(404, "not found");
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
                if (!product.has("variant_items")) {
                    continue; // created here, in the form a new product's answer takes
                }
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
        byte[] bytes = reply.body();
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

    // ---- Creating a product: products (as the app's ProductDetails reads them), with their
    // images ("images" and "stored_images") and stock levels (each variant's "warehouses_data").
    // Created products are appended to `products`; product and variant ids continue after the
    // highest ones there.

    private long lastImageId;
    private long lastStockEntryId;

    /** Deep copies of the products held, oldest first. */
    public List<JsonObject> products() {
        synchronized (products) {
            List<JsonObject> copies = new ArrayList<>();
            for (JsonObject product : products) {
                copies.add(product.deepCopy());
            }
            return copies;
        }
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(body);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Reply error(int status, String field, String message) {
        JsonObject messages = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        messages.add(field, list);
        JsonObject error = new JsonObject();
        error.add("error_messages", messages);
        return json(status, error);
    }

    /** One past the highest product id held, or (variants) the highest variant id. */
    private long nextId(boolean variants) {
        long max = 0;
        for (JsonObject product : products) {
            if (!variants) {
                max = Math.max(max, product.get("id").getAsLong());
                continue;
            }
            // Seeded products list their variants as the choose-products search answers them.
            String key = product.has("variant_items") ? "variant_items" : "product_details_variants";
            for (JsonElement variant : product.getAsJsonArray(key)) {
                max = Math.max(max, variant.getAsJsonObject().get("id").getAsLong());
            }
        }
        return max + 1;
    }

    /** A product from the app's NewProduct: its title from the main variant, a variant per generated variant (or the main one). */
    private Reply createProduct(JsonObject request) {
        JsonObject main = request.getAsJsonObject("main_variant");
        String title = text(main, "name").trim();
        if (title.isEmpty()) {
            return error(422, "title", "can't be blank");
        }
        List<JsonObject> variants = new ArrayList<>();
        JsonArray requested = request.has("variants") ? request.getAsJsonArray("variants") : new JsonArray();
        for (JsonElement variant : requested) {
            variants.add(variant.getAsJsonObject());
        }
        synchronized (products) {
            JsonObject product = new JsonObject();
            product.addProperty("id", nextId(false));
            product.addProperty("title", title);
            product.add("image_url", null);
            product.add("images", new JsonArray());
            product.add("stored_images", new JsonArray());
            JsonArray options = new JsonArray();
            if (request.has("options")) {
                for (JsonElement option : request.getAsJsonArray("options")) {
                    options.add(text(option.getAsJsonObject(), "type"));
                }
            }
            product.add("options", options);
            product.add("connected_stores", new JsonArray());
            JsonArray details = new JsonArray();
            product.add("product_details_variants", details);
            long variantId = nextId(true);
            for (JsonObject variant : variants.isEmpty() ? List.of(main) : variants) {
                String name = variants.isEmpty() ? "" : text(variant, "name").trim();
                JsonObject detail = new JsonObject();
                detail.addProperty("id", variantId++);
                detail.addProperty("sub_title", name);
                detail.addProperty("product_title", title);
                detail.addProperty("full_title", name.isEmpty() ? title : title + " " + name);
                detail.addProperty("sku_code", text(variant, "sku"));
                detail.addProperty("upc_code", text(variant, "barcode"));
                for (String key : new String[]{"price", "cost_price", "tax", "width", "height", "depth", "weight", "dimensions_unit"}) {
                    detail.add(key, variant.get(key));
                }
                detail.add("warehouses_data", new JsonObject());
                details.add(detail);
            }
            totalStock(product);
            products.add(product);
            return json(201, product);
        }
    }

    /** Adds a Base64 JPEG to the product's images. */
    private Reply addImage(long productId, JsonObject request) {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(text(request, "image"));
        } catch (IllegalArgumentException e) {
            return error(422, "image", "is not Base64");
        }
        if (image.length == 0) {
            return error(422, "image", "can't be blank");
        }
        synchronized (products) {
            JsonObject product = findProduct(productId);
            if (product == null) {
                return error(404, "product", "not found");
            }
            long imageId = ++lastImageId;
            String pictureUrl = url() + "products/" + productId + "/images/" + imageId + ".jpg";
            JsonObject stored = new JsonObject();
            stored.addProperty("id", imageId);
            stored.addProperty("picture_url", pictureUrl);
            stored.addProperty("size", image.length);
            product.getAsJsonArray("images").add(pictureUrl);
            product.getAsJsonArray("stored_images").add(stored);
            if (product.get("image_url").isJsonNull()) {
                product.addProperty("image_url", pictureUrl);
            }
            return json(201, stored);
        }
    }

    /** Sets a variant's stock entry in a warehouse and the product's totals. */
    private Reply updateStock(JsonObject request) {
        long sellableId = request.get("sellable_id").getAsLong();
        long warehouseId = request.get("warehouse_id").getAsLong();
        boolean knownWarehouse = false;
        for (JsonElement warehouse : seed.getAsJsonArray("warehouses")) {
            knownWarehouse |= warehouse.getAsJsonObject().get("id").getAsLong() == warehouseId;
        }
        if (!knownWarehouse) {
            return error(404, "warehouse", "not found");
        }
        synchronized (products) {
            for (JsonObject product : products) {
                if (!product.has("product_details_variants")) {
                    continue; // seeded for choosing products, with no stock entries here
                }
                for (JsonElement element : product.getAsJsonArray("product_details_variants")) {
                    JsonObject variant = element.getAsJsonObject();
                    if (variant.get("id").getAsLong() != sellableId) {
                        continue;
                    }
                    JsonObject levels = variant.getAsJsonObject("warehouses_data");
                    JsonObject entry = levels.getAsJsonObject(String.valueOf(warehouseId));
                    if (entry == null) {
                        entry = new JsonObject();
                        entry.addProperty("id", ++lastStockEntryId);
                        entry.addProperty("sellable_id", sellableId);
                        entry.addProperty("warehouse_id", warehouseId);
                        entry.addProperty("allocated_stock_level", 0);
                        levels.add(String.valueOf(warehouseId), entry);
                    }
                    int level = request.get("physical_stock_level").getAsInt();
                    entry.addProperty("physical_stock_level", level);
                    entry.addProperty("available_stock_level", level - entry.get("allocated_stock_level").getAsInt());
                    entry.addProperty("location", text(request, "location"));
                    entry.addProperty("infinite", request.has("infinite") && request.get("infinite").getAsBoolean());
                    for (String key : new String[]{"reason_id", "notes"}) {
                        if (request.has(key)) {
                            entry.add(key, request.get(key));
                        }
                    }
                    totalStock(product);
                    return json(200, entry);
                }
            }
        }
        return error(404, "sellable", "not found");
    }

    private JsonObject findProduct(long id) {
        for (JsonObject product : products) {
            if (product.get("id").getAsLong() == id) {
                return product;
            }
        }
        return null;
    }

    /** Books a line of a purchase order: body {id, booked_quantity} adds to that line's received amount. */
    private Reply bookItem(HttpExchange exchange, int orderId) throws IOException {
        JsonObject body = body(exchange).getAsJsonObject();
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
        return error(404, "no such purchase order line");
    }

    private static void totalStock(JsonObject product) {
        int physical = 0;
        int available = 0;
        int allocated = 0;
        for (JsonElement variant : product.getAsJsonArray("product_details_variants")) {
            for (Map.Entry<String, JsonElement> level : variant.getAsJsonObject().getAsJsonObject("warehouses_data").entrySet()) {
                JsonObject entry = level.getValue().getAsJsonObject();
                physical += entry.get("physical_stock_level").getAsInt();
                available += entry.get("available_stock_level").getAsInt();
                allocated += entry.get("allocated_stock_level").getAsInt();
            }
        }
        product.addProperty("total_stock_level", physical);
        product.addProperty("total_available_stock_level", available);
        product.addProperty("total_allocated_stock_level", allocated);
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
    // Choosing orders: the seed's "orders" (status_code, warehouse_id, tags as tag ids, pick_status)
    // answered in the app's OrderSelectList shape, a page at a time, and picking groups made of them.

    static final int ORDERS_PAGE_SIZE = 10;

    private void routeOrders() {
        route("GET /orders", (ex, p) -> selectableOrders(ex));
        route("POST /picking_groups", (ex, p) -> createPickingGroupOf(body(ex).getAsJsonObject()));
        route("POST /picking_groups/by_filter", (ex, p) -> createPickingGroupByFilter(body(ex).getAsJsonObject()));
    }

    /** The request's query parameters, decoded, each with all its values ("a[]=1&a[]=2"). */
    static Map<String, List<String>> queryLists(HttpExchange exchange) {
        Map<String, List<String>> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                values.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /**
     * The order's pick state: in_progress while it is in an open picking group, picked once that
     * group is completed, else as seeded (unpicked when the seed says nothing).
     */
    private String pickStatus(JsonObject order) {
        long id = order.get("id").getAsLong();
        for (JsonObject group : pickingGroups.values()) {
            for (JsonElement lineItem : group.getAsJsonArray("line_items")) {
                if (lineItem.getAsJsonObject().get("order_id").getAsLong() == id) {
                    return group.get("status").getAsString().equals("completed") ? "picked" : "in_progress";
                }
            }
        }
        return order.has("pick_status") ? order.get("pick_status").getAsString() : "unpicked";
    }

    /** Whether the order passes the filter; a null or empty list, or a null pick status, lets all through. */
    private boolean matches(JsonObject order, List<String> statuses, List<Long> tagIds, List<Long> warehouseIds,
                            String pickStatus) {
        if (statuses != null && !statuses.isEmpty() && !statuses.contains(order.get("status_code").getAsString())) {
            return false;
        }
        if (warehouseIds != null && !warehouseIds.isEmpty() && !warehouseIds.contains(order.get("warehouse_id").getAsLong())) {
            return false;
        }
        if (tagIds != null && !tagIds.isEmpty()) {
            boolean tagged = false;
            for (JsonElement tag : order.getAsJsonArray("tags")) {
                tagged |= tagIds.contains(tag.getAsLong());
            }
            if (!tagged) {
                return false;
            }
        }
        return pickStatus == null || pickStatus.equals(pickStatus(order));
    }

    private static List<Long> longs(List<String> values) {
        List<Long> longs = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                longs.add(Long.parseLong(value));
            }
        }
        return longs;
    }

    private static List<Long> longs(JsonElement values) {
        List<Long> longs = new ArrayList<>();
        if (values != null && values.isJsonArray()) {
            for (JsonElement value : values.getAsJsonArray()) {
                longs.add(value.getAsLong());
            }
        }
        return longs;
    }

    /**
     * GET /orders?page&statuses[]&tag_ids[]&warehouse_ids[]&pick_status: the page (from 1) of the
     * matching orders, ORDERS_PAGE_SIZE to a page, with the x-page-index and x-total-pages-count
     * headers.
     */
    private synchronized Reply selectableOrders(HttpExchange exchange) {
        Map<String, List<String>> query = queryLists(exchange);
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page").get(0)) : 1;
        String pickStatus = query.containsKey("pick_status") ? query.get("pick_status").get(0) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (matches(order, query.get("statuses[]"), longs(query.get("tag_ids[]")),
                    longs(query.get("warehouse_ids[]")), pickStatus)) {
                found.add(order);
            }
        }
        int pages = Math.max(1, (found.size() + ORDERS_PAGE_SIZE - 1) / ORDERS_PAGE_SIZE);
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * ORDERS_PAGE_SIZE; i < Math.min(found.size(), page * ORDERS_PAGE_SIZE); i++) {
            JsonObject order = found.get(i);
            JsonObject row = new JsonObject();
            row.add("id", order.get("id"));
            row.add("number", order.get("number"));
            row.add("status_code", order.get("status_code"));
            row.add("customer_full_name", order.get("customer_full_name"));
            JsonArray warehouses = new JsonArray();
            warehouses.add(order.get("warehouse_id"));
            row.add("warehouses_ids", warehouses);
            row.addProperty("is_picked_completely", pickStatus(order).equals("picked"));
            answer.add(row);
        }
        exchange.getResponseHeaders().set("x-page-index", String.valueOf(page));
        exchange.getResponseHeaders().set("x-total-pages-count", String.valueOf(pages));
        return json(200, answer);
    }

    /**
     * POST /picking_groups {warehouse_id, order_ids, group_type}: a picking group of those orders;
     * 422 with error_messages.picking_group when one is not an unpicked order of the warehouse.
     */
    private synchronized Reply createPickingGroupOf(JsonObject body) {
        long warehouseId = body.get("warehouse_id").getAsLong();
        List<Long> orderIds = longs(body.get("order_ids"));
        if (orderIds.isEmpty()) {
            return error(422, "picking_group", "Choose at least one order");
        }
        for (long id : orderIds) {
            JsonObject order = null;
            for (JsonElement element : seed.getAsJsonArray("orders")) {
                if (element.getAsJsonObject().get("id").getAsLong() == id) {
                    order = element.getAsJsonObject();
                }
            }
            if (order == null || order.get("warehouse_id").getAsLong() != warehouseId) {
                return error(422, "picking_group", "Order " + id + " is not in this warehouse");
            }
            String pickStatus = pickStatus(order);
            if (!pickStatus.equals("unpicked")) {
                return error(422, "picking_group", "Order " + order.get("number").getAsString()
                        + (pickStatus.equals("picked") ? " is already picked" : " is already in a picking group"));
            }
        }
        return json(201, createPickingGroup(warehouseId, orderIds, body.get("group_type").getAsString()));
    }

    /**
     * POST /picking_groups/by_filter {warehouse_id, statuses, tag_ids, group_type}: a picking group of
     * the warehouse's unpicked orders that pass the filter; 422 when there are none.
     */
    private synchronized Reply createPickingGroupByFilter(JsonObject body) {
        long warehouseId = body.get("warehouse_id").getAsLong();
        List<String> statuses = new ArrayList<>();
        if (body.has("statuses") && body.get("statuses").isJsonArray()) {
            for (JsonElement status : body.getAsJsonArray("statuses")) {
                statuses.add(status.getAsString());
            }
        }
        List<Long> orderIds = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (matches(order, statuses, longs(body.get("tag_ids")), List.of(warehouseId), "unpicked")) {
                orderIds.add(order.get("id").getAsLong());
            }
        }
        if (orderIds.isEmpty()) {
            return error(422, "picking_group", "No unpicked orders in this warehouse match the filter");
        }
        return json(201, createPickingGroup(warehouseId, orderIds, body.get("group_type").getAsString()));
    }
}
