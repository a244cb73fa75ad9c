package localserver;

import com.sun.net.httpserver.HttpServer;

/** Shell, to be filled in. */
public final class OrderServer {
    private OrderServer() {
    }

    static void register(HttpServer server) {
    }
}
