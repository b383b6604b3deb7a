/*
 * Stand-in for the SDK maker's server, which is not to be had: a small in-memory server on the
 * JDK's HttpServer that answers the SDK's form posts with JSON {code, msg, data}, code 0 for OK.
 * It keeps guest and bound accounts, role reports, orders and their settlement, and answers the
 * version check from the latest version and URL it was started with.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the SDK's calls in memory: handle reads each POST body as a URL-encoded form, answer
 * picks the call by the path's last segment and builds the reply through result, and handle writes
 * it back as JSON with HTTP 200 whatever code answer gives. guestLogin creates uids, bind attaches
 * an account to a uid that guestLogin made, and login then lists that account's channel, so bind
 * must follow a guestLogin. Orders made by order are settled by googlePay, matched by order id and
 * SKU; reports and orders stay public for tests to read.
 */
public class SdkServer {

    private final String productId;

    private final String latestVersion;

    private final String updateUrl;

    private final HttpServer server;

    /** uid by device id, for guest login. */
    private final Map<String, String> guests = new HashMap<>();

    /** account name and password by uid, once bound. */
    private final Map<String, String[]> bound = new HashMap<>();

    /** Every accepted report, in order. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    /** Orders by order id, each the posted fields plus "settled". */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    public SdkServer(int port, String productId, String latestVersion, String updateUrl) throws Exception {
        this.productId = productId;
        this.latestVersion = latestVersion;
        this.updateUrl = updateUrl;
        // Listens on loopback only, on the port the caller gives; a backlog of 0 lets the system
        // pick its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Synchronized so requests are answered one at a time, as guests and bound are plain HashMaps
     * that each call may both read and change.
     */
    private synchronized void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            // The call's name is the path's last segment, so /api/guestLogin and /guestLogin both
            // reach the guestLogin case.
            JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1), readForm(exchange.getRequestBody()));
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            // A failing request prints its trace, and finally still closes the exchange.
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String func, Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject();
        switch (func) {
            case "init":
                return productId.equals(form.get("productId")) ? result(0, "ok", data) : result(1, "unknown productId", data);
            case "guestLogin":
                String deviceId = form.get("deviceId");
                if (deviceId == null) {
                    return result(2, "no deviceId", data);
                }
                if (!guests.containsKey(deviceId)) {
                    // Uids follow the guest count: the first new device gets 10001, the second
                    // 10002, and a known device keeps its uid.
                    guests.put(deviceId, String.valueOf(10001 + guests.size()));
                }
                return login(guests.get(deviceId));
            case "accountLogin":
                for (Map.Entry<String, String[]> entry : bound.entrySet()) {
                    // A missing account or password never equals a stored one, so it falls through
                    // to code 3.
                    if (entry.getValue()[0].equals(form.get("account")) && entry.getValue()[1].equals(form.get("password"))) {
                        return login(entry.getKey());
                    }
                }
                return result(3, "wrong account or password", data);
            case "bind":
                String account = form.get("account");
                // Only a uid that guestLogin made can be bound.
                if (account == null || form.get("password") == null || !guests.containsValue(form.get("uid"))) {
                    return result(4, "account, password and a known uid are needed", data);
                }
                for (String[] taken : bound.values()) {
                    if (taken[0].equals(account)) {
                        return result(5, "account already bound", data);
                    }
                }
                // Binding the same uid again with a free account name replaces its earlier account
                // and password.
                bound.put(form.get("uid"), new String[]{account, form.get("password")});
                return login(form.get("uid"));
            case "report":
                if (form.get("roleId") == null) {
                    return result(6, "no roleId", data);
                }
                reports.add(form);
                return result(0, "ok", data);
            case "order":
                // parseInt makes a missing or non-numeric amount 0, so it is turned down like a
                // zero one.
                if (form.get("goodsId") == null || parseInt(form.get("amount")) <= 0) {
                    return result(7, "goodsId and a positive amount are needed", data);
                }
                // Ids follow the order count, SO1, SO2 and on; orders are never removed, so ids
                // stay unique.
                String orderId = "SO" + (orders.size() + 1);
                // The posted form itself becomes the order record, with settled added.
                form.put("settled", "false");
                orders.put(orderId, form);
                return result(0, "ok", data.put("orderId", orderId));
            case "googlePay":
                // The order id is the orderid field of the JSON posted under pelritec.
                Map<String, String> order = orders.get(new JSONObject(form.get("pelritec")).optString("orderid"));
                if (order == null) {
                    return result(1001, "unknown order", data);
                }
                if (!order.get("goodsId").equals(form.get("gSku"))) {
                    return result(8, "purchase does not match its order", data);
                }
                // An order already settled is settled again and answered ok.
                order.put("settled", "true");
                return result(0, "ok", data);
            case "version":
                // A missing version reads as "null", which compares as 0, so any latest version
                // above 0 asks for an update; latest 2.1.9 against 2.1.8 gives 1, so update is
                // true and the URL is sent.
                boolean update = compareVersions(latestVersion, String.valueOf(form.get("version"))) > 0;
                return result(0, "ok", data.put("update", update).put("url", update ? updateUrl : ""));
            default:
                return result(404, "unknown call " + func, data);
        }
    }

    /** A fresh token on every login; bound accounts list their channel, unbound ones "null". */
    private JSONObject login(String uid) throws Exception {
        JSONObject data = new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString())
                .put("bindChannel", new JSONArray().put(bound.containsKey(uid) ? "account" : "null"));
        return result(0, "ok", data);
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        // Parts compare as numbers, a missing part counting as 0: 2.1 equals 2.1.0, and 2.1.9
        // against 2.1.10 gives 9 - 10 = -1 at the third part.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = parseInt(i < left.length ? left[i] : "0") - parseInt(i < right.length ? right[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int parseInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException on null as well, so null, empty and
            // non-numeric text all give 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> readForm(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        Map<String, String> form = new HashMap<>();
        // URLDecoder turns + into a space; a repeated key keeps its last value.
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no = or an empty name is dropped.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
