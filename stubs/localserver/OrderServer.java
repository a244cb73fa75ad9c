/*
 * Stand-in for the AllIn account and order server (outside game server, not available here), as the
 * AllIn SDK stand-in and StandAlonePayManager call it:
 *   <host>/rest/allin/user/standalone/login  app_id + device_id -> the stand-alone account's game id
 *   <host>/rest/allin/order/create           the order's params (+ sign) -> its allin_trade_no
 *   <host>/rest/allin/order/query            allin_trade_no + app_id -> its status (1 unpaid, 3 paid)
 * An order is unpaid until a test's own call to markPaid marks it paid.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static localserver.PlatformServer.empty;
import static localserver.PlatformServer.hash;

public final class OrderServer {

    private static final int STATUS_UNPAID = 1;
    private static final int STATUS_PAID = 3;

    private static final AtomicLong SEQUENCE = new AtomicLong();
    /** trade no -> the params the order was created with; guarded by ORDERS. */
    private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<>();
    private static final Map<String, Integer> STATUS = new HashMap<>();

    private OrderServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/rest/allin/user/standalone/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = PlatformServer.form(exchange);
                String appId = form.get("app_id");
                String deviceId = form.get("device_id");
                if (empty(appId) || empty(deviceId)) {
                    PlatformServer.reply(exchange, error(0, "app_id and device_id required"));
                    return;
                }
                // the same app on the same device is the same stand-alone account
                JSONObject data = new JSONObject();
                put(data, "game_id", "sa" + hash(appId + "|" + deviceId).substring(0, 16));
                PlatformServer.reply(exchange, ok(data));
            }
        });
        server.createContext("/rest/allin/order/create", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = PlatformServer.form(exchange);
                if (empty(form.get("app_id")) || empty(form.get("game_id")) || empty(form.get("product_id"))) {
                    PlatformServer.reply(exchange, error(0, "app_id, game_id and product_id required"));
                    return;
                }
                String tradeNo = SEQUENCE.incrementAndGet() + hash(form.toString()).substring(0, 12);
                synchronized (ORDERS) {
                    ORDERS.put(tradeNo, new HashMap<>(form));
                    STATUS.put(tradeNo, STATUS_UNPAID);
                }
                JSONObject data = new JSONObject();
                put(data, "allin_trade_no", tradeNo);
                PlatformServer.reply(exchange, ok(data));
            }
        });
        server.createContext("/rest/allin/order/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = PlatformServer.form(exchange);
                String tradeNo = form.get("allin_trade_no");
                Map<String, String> order;
                Integer status;
                synchronized (ORDERS) {
                    order = tradeNo == null ? null : ORDERS.get(tradeNo);
                    status = tradeNo == null ? null : STATUS.get(tradeNo);
                }
                if (order == null || !String.valueOf(form.get("app_id")).equals(order.get("app_id"))) {
                    PlatformServer.reply(exchange, error(0, "order not found"));
                    return;
                }
                JSONObject data = new JSONObject();
                put(data, "allin_trade_no", tradeNo);
                put(data, "status", status);
                PlatformServer.reply(exchange, ok(data));
            }
        });
    }

    /** A test's own call: the order was paid. False when no such order exists. */
    public static boolean markPaid(String tradeNo) {
        synchronized (ORDERS) {
            if (!ORDERS.containsKey(tradeNo)) {
                return false;
            }
            STATUS.put(tradeNo, STATUS_PAID);
            return true;
        }
    }

    /** The newest order created with the given param value, or null. */
    public static String findOrder(String param, String value) {
        synchronized (ORDERS) {
            List<String> tradeNos = new ArrayList<>(ORDERS.keySet());
            for (int i = tradeNos.size() - 1; i >= 0; i--) {
                if (value.equals(ORDERS.get(tradeNos.get(i)).get(param))) {
                    return tradeNos.get(i);
                }
            }
            return null;
        }
    }

    /** The params an order was created with (sign included), or null. */
    public static Map<String, String> getOrder(String tradeNo) {
        synchronized (ORDERS) {
            Map<String, String> order = ORDERS.get(tradeNo);
            return order == null ? null : new HashMap<>(order);
        }
    }

    private static String ok(JSONObject data) {
        JSONObject json = new JSONObject();
        put(json, "code", 1);
        put(json, "data", data);
        return json.toString();
    }

    private static String error(int code, String msg) {
        JSONObject json = new JSONObject();
        put(json, "code", code);
        put(json, "msg", msg);
        return json.toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
