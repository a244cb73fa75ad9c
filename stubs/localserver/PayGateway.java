package localserver;

import com.sun.net.httpserver.HttpServer;

/** Shell, to be filled in. */
public final class PayGateway {
    private PayGateway() {
    }

    static void register(HttpServer server) {
    }
}
