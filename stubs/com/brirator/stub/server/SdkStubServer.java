/*
 * Stand-in for the SDK's own server (app check, accounts, event reports, game address, orders,
 * Google Play purchase checks, SKU list, subscription status, order history), which cannot be
 * reached here. It runs on this machine with the JDK's HTTP server and keeps everything in
 * memory; every answer is computed from the requests it got and its own small catalogue.
 * Requests are JSON POSTs; replies are {"code":200,"msg":"...","data":...}.
 * A purchase is genuine when its signature is Base64(SHA-256(purchase JSON)), as the billing
 * stand-in signs it.
 */
package com.brirator.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkStubServer {

    private static final int APP_ID = 10001;
    private static final long SUBS_PERIOD_MS = 30L * 24 * 60 * 60 * 1000;
    private static final Gson GSON = new Gson();
    private static SdkStubServer running;

    private final HttpServer server;
    /** productCode -> product. */
    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** "platform:openId" -> userId. */
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** purchase order id -> platform order id it paid. */
    private final Map<String, String> purchases = new HashMap<>();
    private final Map<String, List<String>> reports = new HashMap<>();
    private long seq = 100000;

    /** Starts a fresh server on 127.0.0.1:port, stopping one this class started before. */
    public static synchronized SdkStubServer start(int port) throws IOException {
        if (running != null) {
            running.stop();
        }
        running = new SdkStubServer(port);
        return running;
    }

    private SdkStubServer(int port) throws IOException {
        addProduct("com.xydxdbj.test99", "gp.test99", "inapp", "0.99");
        addProduct("huawei.0.99", "gp.huawei099", "inapp", "0.99");
        addProduct("com.xydxdbj.vip30", "gp.vip30", "subs", "4.99");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Stops the server and frees its port. */
    public void stop() {
        server.stop(0);
        synchronized (SdkStubServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** The reports (request JSON) recorded for a user, oldest first. */
    public synchronized List<String> getReports(String userId) {
        List<String> list = reports.get(userId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private void addProduct(String productCode, String goodsId, String type, String amount) {
        catalogue.put(productCode, new Product(productCode, goodsId, type, amount));
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = envelope(405, "POST only", null);
            } else {
                JsonElement body = GSON.fromJson(readAll(exchange.getRequestBody()), JsonElement.class);
                JsonObject req = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                reply = route(exchange.getRequestURI().getPath(), req, exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (RuntimeException e) {
            reply = envelope(400, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JsonObject route(String path, JsonObject req, String host) {
        switch (path) {
            case "/init":
                return num(req, "appId") == APP_ID ? envelope(200, "init success", null)
                        : envelope(401, "unknown app " + str(req, "appId"), null);
            case "/login":
                return login(req);
            case "/bind":
                return bind(req);
            case "/report":
                return report(req);
            case "/address":
                return address(req, host);
            case "/order/create":
                return createOrder(req);
            case "/order/notify":
                return notifyOrder(req);
            case "/sku/list":
                return skuList();
            case "/subs/status":
                return subsStatus(req);
            case "/order/history":
                return history(req);
            default:
                return envelope(404, "no such path " + path, null);
        }
    }

    private JsonObject login(JsonObject req) {
        String platform = str(req, "platform");
        String openId = str(req, "openId");
        if (isEmpty(platform) || isEmpty(openId)) {
            return envelope(400, "platform and openId are required", null);
        }
        String userId = accounts.get(platform + ":" + openId);
        User user;
        if (userId == null) {
            user = new User(String.valueOf(++seq), "GUEST".equals(platform));
            users.put(user.userId, user);
            accounts.put(platform + ":" + openId, user.userId);
        } else {
            user = users.get(userId);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        return envelope(200, "login success", loginData(user));
    }

    private JsonObject bind(JsonObject req) {
        User user = checkedUser(req);
        if (user == null) {
            return envelope(401, "invalid user or token", null);
        }
        if (!user.guest) {
            return envelope(400, "not a guest account", null);
        }
        String platform = str(req, "platform");
        String openId = str(req, "openId");
        if (isEmpty(platform) || isEmpty(openId)) {
            return envelope(400, "platform and openId are required", null);
        }
        String owner = accounts.get(platform + ":" + openId);
        if (owner != null && !owner.equals(user.userId)) {
            return envelope(409, "this " + platform + " account belongs to another user", null);
        }
        accounts.put(platform + ":" + openId, user.userId);
        user.bound = true;
        return envelope(200, "bind success", loginData(user));
    }

    private JsonObject report(JsonObject req) {
        String userId = String.valueOf(str(req, "userId"));
        List<String> list = reports.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            reports.put(userId, list);
        }
        list.add(req.toString());
        return envelope(200, "reported " + str(req, "type"), null);
    }

    private JsonObject address(JsonObject req, String host) {
        if (num(req, "appId") != APP_ID) {
            return envelope(401, "unknown app " + str(req, "appId"), null);
        }
        if (isEmpty(host)) {
            return envelope(400, "no Host header", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gameAddress", "http://" + host + "/game/index.html");
        return envelope(200, "address", data);
    }

    private JsonObject createOrder(JsonObject req) {
        String userId = str(req, "platformUId");
        if (userId == null || !users.containsKey(userId)) {
            return envelope(401, "unknown user " + userId, null);
        }
        if (isEmpty(str(req, "roleId"))) {
            return envelope(400, "no role for the order", null);
        }
        Product product = catalogue.get(str(req, "productCode"));
        if (product == null) {
            return envelope(404, "unknown product " + str(req, "productCode"), null);
        }
        Order order = new Order();
        order.platformOrderId = "PO" + (++seq);
        order.userId = userId;
        order.gameOrderId = str(req, "gameOrderId");
        order.productCode = product.productCode;
        order.goodsId = product.goodsId;
        order.amount = product.amount;
        order.currency = "USD";
        order.status = "created";
        order.createTime = System.currentTimeMillis();
        orders.put(order.platformOrderId, order);

        JsonObject data = new JsonObject();
        data.addProperty("platformOrderId", order.platformOrderId);
        data.addProperty("goodsId", order.goodsId);
        return envelope(200, "order created", data);
    }

    private JsonObject notifyOrder(JsonObject req) {
        Order order = orders.get(str(req, "platformOrderId"));
        if (order == null) {
            return envelope(404, "unknown order " + str(req, "platformOrderId"), null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("testOrder", false);
        int purchaseStatus = num(req, "purchaseStatus");
        if (purchaseStatus != 0) {
            // Not paid: the order is closed as cancelled (1) or failed, unless it was paid before.
            if (!"paid".equals(order.status)) {
                order.status = purchaseStatus == 1 ? "cancelled" : "failed";
            }
            return envelope(200, "payment result recorded", data);
        }
        JsonObject purchase = verify(str(req, "purchaseData"), str(req, "purchaseSign"));
        String purchaseOrderId = str(req, "purchaseOrderId");
        if (purchase == null || num(purchase, "purchaseState") != 1
                || !order.goodsId.equals(str(purchase, "productId"))
                || purchaseOrderId == null || !purchaseOrderId.equals(str(purchase, "orderId"))) {
            return envelope(403, "purchase check failed", null);
        }
        String paidOrder = purchases.get(purchaseOrderId);
        if (paidOrder != null && !paidOrder.equals(order.platformOrderId)) {
            return envelope(403, "purchase already used by order " + paidOrder, null);
        }
        purchases.put(purchaseOrderId, order.platformOrderId);
        order.status = "paid";
        return envelope(200, "purchase recorded", data);
    }

    private JsonObject skuList() {
        JsonArray inapp = new JsonArray();
        JsonArray subs = new JsonArray();
        for (Product product : catalogue.values()) {
            ("subs".equals(product.type) ? subs : inapp).add(product.goodsId);
        }
        JsonObject data = new JsonObject();
        data.add("inappSkuList", inapp);
        data.add("subsSkuList", subs);
        return envelope(200, "sku list", data);
    }

    private JsonObject subsStatus(JsonObject req) {
        JsonArray list = new JsonArray();
        JsonElement orderData = req.get("orderData");
        if (orderData != null && orderData.isJsonArray()) {
            for (JsonElement element : orderData.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject purchase = verify(str(element.getAsJsonObject(), "purchaseData"), str(element.getAsJsonObject(), "purchaseSign"));
                Product product = purchase == null ? null : productByGoodsId(str(purchase, "productId"));
                if (product == null || !"subs".equals(product.type)) {
                    continue;
                }
                long expiryTime = purchase.get("purchaseTime").getAsLong() + SUBS_PERIOD_MS;
                JsonObject verified = new JsonObject();
                verified.addProperty("purchaseOrderId", str(purchase, "orderId"));
                verified.addProperty("productCode", product.productCode);
                verified.addProperty("goodsId", product.goodsId);
                verified.addProperty("expiryTime", expiryTime);
                verified.addProperty("isEffect", expiryTime > System.currentTimeMillis());
                list.add(verified);
            }
        }
        JsonObject data = new JsonObject();
        data.add("orderListStatus", list);
        return envelope(200, "subscription status", data);
    }

    private JsonObject history(JsonObject req) {
        User user = checkedUser(req);
        if (user == null) {
            return envelope(401, "invalid user or token", null);
        }
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (order.userId.equals(user.userId)) {
                list.add(GSON.toJsonTree(order));
            }
        }
        return envelope(200, "order history", list);
    }

    /** The user named by userId when token is that user's current token, else null. */
    private User checkedUser(JsonObject req) {
        User user = users.get(str(req, "userId"));
        return user != null && user.token != null && user.token.equals(str(req, "token")) ? user : null;
    }

    private Product productByGoodsId(String goodsId) {
        for (Product product : catalogue.values()) {
            if (product.goodsId.equals(goodsId)) {
                return product;
            }
        }
        return null;
    }

    /** The purchase JSON in Base64 purchaseData when sign is Base64(SHA-256(json)), else null. */
    private static JsonObject verify(String purchaseData, String sign) {
        try {
            String json = new String(Base64.getDecoder().decode(purchaseData), StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            if (!Base64.getEncoder().encodeToString(digest).equals(sign)) {
                return null;
            }
            return GSON.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject loginData(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("token", user.token);
        // A guest account counts as bound once a platform account is linked to it.
        data.addProperty("bound", !user.guest || user.bound);
        return data;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The number under key, or -1 when it is absent or not a number. */
    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static class Product {
        final String productCode;
        final String goodsId;
        final String type;
        final String amount;

        Product(String productCode, String goodsId, String type, String amount) {
            this.productCode = productCode;
            this.goodsId = goodsId;
            this.type = type;
            this.amount = amount;
        }
    }

    private static class User {
        final String userId;
        final boolean guest;
        String token;
        boolean bound;

        User(String userId, boolean guest) {
            this.userId = userId;
            this.guest = guest;
        }
    }

    /** Serialised as a HistoryOrder (userId stays out). */
    private static class Order {
        String platformOrderId;
        transient String userId;
        String gameOrderId;
        String productCode;
        String goodsId;
        String amount;
        String currency;
        String status;
        long createTime;
    }
}
