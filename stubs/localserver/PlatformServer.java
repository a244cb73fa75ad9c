package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the open platform's server (ServerUrls.getOpenUrl() paths that KwaiAccountApi and
 * CertificationRequester post to), hosting also the pay gateway (PayGateway) and the AllIn order
 * server (OrderServer), on one loopback port. The JVM's http proxy is pointed at it, so the SDK
 * keeps its own host names and the requests arrive with their full URL.
 *
 * Tokens are issued from what is sent: a code gives a game id (derived from the app id and the
 * code) and a fresh random token; a refresh, verify, logout, bind or live grant checks the pair it
 * issued. Real-name state is "not certificated" unless a test sets it.
 */
public final class PlatformServer {

    private static HttpServer server;
    private static int port;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** game id -> the token currently valid for it */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** game id -> issued as tourist */
    private static final Map<String, Boolean> TOURISTS = new ConcurrentHashMap<>();
    /** game id + "/" + scope -> live token */
    private static final Map<String, String> LIVE_GRANTS = new ConcurrentHashMap<>();
    /** game id -> {certificated, adult} */
    private static final Map<String, boolean[]> REAL_NAME = new ConcurrentHashMap<>();

    private PlatformServer() {
    }

    /**
     * Starts the server once on a free loopback port and points the JVM's http proxy at it.
     *
     * @return the port
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            register(server);
            PayGateway.register(server);
            OrderServer.register(server);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            port = server.getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /**
     * A test's own call: the real-name state the server reports for a game account.
     */
    public static void setRealName(String gameId, boolean certificated, boolean adult) {
        REAL_NAME.put(gameId, new boolean[]{certificated, adult});
    }

    private interface Route {
        String answer(Map<String, String> form, Map<String, String> headers);
    }

    private static void route(HttpServer server, String path, final Route route) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> headers = new HashMap<>();
                for (String key : exchange.getRequestHeaders().keySet()) {
                    headers.put(key.toLowerCase(), exchange.getRequestHeaders().getFirst(key));
                }
                reply(exchange, route.answer(form(exchange), headers));
            }
        });
    }

    private static void register(HttpServer server) {
        route(server, "/game/login", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                if (empty(form.get("app_id")) || empty(form.get("code"))) {
                    return error(2, "app_id and code are required");
                }
                String gameId = "g" + hash(form.get("app_id") + "/code/" + form.get("code")).substring(0, 16);
                return issue(gameId, "true".equals(form.get("tourist")), false);
            }
        });
        route(server, "/game/standalone/login", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                String device = headers.get("device-id");
                if (empty(form.get("app_id")) || empty(device)) {
                    return error(2, "app_id and device-id are required");
                }
                String gameId = "s" + hash(form.get("app_id") + "/device/" + device).substring(0, 16);
                return issue(gameId, false, true);
            }
        });
        route(server, "/game/token/refresh", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                String gameId = form.get("game_id");
                if (!valid(gameId, form.get("game_token"))) {
                    return error(4, "token invalid");
                }
                return issue(gameId, Boolean.TRUE.equals(TOURISTS.get(gameId)), gameId.startsWith("s"));
            }
        });
        route(server, "/game/token/verify", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                return valid(form.get("game_id"), form.get("game_token")) ? "{\"result\":1}" : error(4, "token invalid");
            }
        });
        route(server, "/game/logout", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                if (!valid(form.get("game_id"), form.get("game_token"))) {
                    return error(4, "token invalid");
                }
                TOKENS.remove(form.get("game_id"));
                return "{\"result\":1}";
            }
        });
        route(server, "/game/bind", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                if (!valid(form.get("game_id"), form.get("game_token"))) {
                    return error(4, "token invalid");
                }
                if (empty(form.get("code"))) {
                    return error(3, "code is required");
                }
                // The game account now belongs to the account of the code: no longer a tourist.
                TOURISTS.put(form.get("game_id"), false);
                return "{\"result\":1}";
            }
        });
        route(server, "/game/live/auth", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                return live(form, !empty(form.get("code")), false);
            }
        });
        route(server, "/game/live/refresh", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                return live(form, false, true);
            }
        });
        route(server, "/game/user_info", new Route() {
            @Override
            public String answer(Map<String, String> form, Map<String, String> headers) {
                String gameId = form.get("game_id");
                if (!valid(gameId, form.get("game_token"))) {
                    return error(4, "token invalid");
                }
                boolean[] state = REAL_NAME.get(gameId);
                boolean certificated = state != null && state[0];
                boolean adult = state != null && state[1];
                return "{\"result\":1,\"certificated\":" + certificated + ",\"adult\":" + adult + "}";
            }
        });
    }

    private static String live(Map<String, String> form, boolean grant, boolean renew) {
        String gameId = form.get("game_id");
        if (!valid(gameId, form.get("game_token"))) {
            return error(4, "token invalid");
        }
        String key = gameId + "/" + form.get("scope");
        if (grant || (renew && LIVE_GRANTS.containsKey(key))) {
            LIVE_GRANTS.put(key, newToken());
        }
        String liveToken = LIVE_GRANTS.get(key);
        if (liveToken == null) {
            return error(5, "");
        }
        return "{\"result\":1,\"live_token\":" + quote(liveToken) + ",\"expires_in\":7200}";
    }

    private static String issue(String gameId, boolean tourist, boolean standAlone) {
        String token = newToken();
        TOKENS.put(gameId, token);
        TOURISTS.put(gameId, tourist);
        return "{\"result\":1,\"game_id\":" + quote(gameId) + ",\"game_token\":" + quote(token)
                + ",\"token_sign\":" + quote(hash(gameId + "/" + token)) + ",\"is_tourist\":" + tourist
                + ",\"is_stand_alone\":" + standAlone + "}";
    }

    private static boolean valid(String gameId, String token) {
        return !empty(gameId) && !empty(token) && token.equals(TOKENS.get(gameId));
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String error(int code, String msg) {
        return "{\"result\":" + code + ",\"error_msg\":" + quote(msg) + "}";
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static String quote(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String hash(String value) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The url-encoded form body of a request (empty for none).
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            body = body.isEmpty() ? query : body + "&" + query;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /**
     * Answers 200 with the JSON body.
     */
    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
