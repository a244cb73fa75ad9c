package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

import static localserver.PlatformServer.empty;
import static localserver.PlatformServer.hash;
import static localserver.PlatformServer.quote;

/**
 * Stand-in for the pay gateway (PayUrlConfig.getBaseUrl() + "pay/trade/..."), as
 * GatewayPayManager calls it. The config offers the providers the client can pay with, from what
 * it says is installed; a prepay checks the merchant order, gives trade numbers computed from it
 * and the provider's page. Billing is not stood in for: no order is ever paid here.
 */
public final class PayGateway {

    static final String BASE_PATH = "/pay/trade/";

    private PayGateway() {
    }

    static void register(HttpServer server) {
        server.createContext(BASE_PATH + "config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                PlatformServer.reply(exchange, config(PlatformServer.form(exchange)));
            }
        });
        server.createContext(BASE_PATH + "prepay/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] path = exchange.getRequestURI().getPath()
                        .substring((BASE_PATH + "prepay/").length()).split("/");
                String host = exchange.getRequestHeaders().getFirst("Host");
                PlatformServer.reply(exchange, prepay(path, PlatformServer.form(exchange), host));
            }
        });
    }

    /**
     * Alipay's web page works without its app, WeChat's only with the app installed. A provider
     * whose SDK the client holds is offered for the app, otherwise for the web page.
     */
    static String config(Map<String, String> form) {
        if (empty(form.get("merchant_id"))) {
            return refuse("40001", "merchant_id missing");
        }
        StringBuilder providers = new StringBuilder("{");
        if ("true".equals(form.get("is_install_wechat"))) {
            providers.append(quote("WECHAT")).append(':')
                    .append(quote("true".equals(form.get("is_install_wechat_sdk")) ? "APP" : "H5")).append(',');
        }
        providers.append(quote("ALIPAY")).append(':')
                .append(quote("true".equals(form.get("is_install_alipay_sdk")) ? "APP" : "H5")).append('}');
        return "{\"code\":\"SUCCESS\",\"msg\":\"ok\",\"provider_config\":" + quote(providers.toString()) + "}";
    }

    static String prepay(String[] path, Map<String, String> form, String host) {
        if (path.length != 2 || !path[0].equals(form.get("provider")) || !path[1].equals(form.get("TYPE"))
                || !("WECHAT".equals(path[0]) || "ALIPAY".equals(path[0]))) {
            return refuse("40003", "unknown provider or type");
        }
        String[] fields = {"merchant_id", "timestamp", "version", "format", "biz_content"};
        for (String field : fields) {
            if (empty(form.get(field))) {
                return refuse("40001", field + " missing");
            }
        }
        if (!form.get("timestamp").matches("[1-9][0-9]*")) {
            return refuse("40001", "timestamp invalid");
        }
        if (empty(form.get("sign"))) {
            return refuse("40002", "sign missing");
        }
        String outTradeNo = form.get("merchant_id") + "_" + form.get("timestamp");
        String gatewayTradeNo = "GW" + hash(path[0] + "|" + outTradeNo + "|" + form.get("biz_content"))
                .substring(0, 20);
        String page = "http://" + host + "/pay/h5/" + path[0].toLowerCase() + "?gateway_trade_no=" + gatewayTradeNo;
        String referer = "https://pay.example/pay/return?out_trade_no=" + outTradeNo;
        return "{\"code\":\"SUCCESS\",\"msg\":\"ok\""
                + ",\"out_trade_no\":" + quote(outTradeNo)
                + ",\"gateway_trade_no\":" + quote(gatewayTradeNo)
                + ",\"referer\":" + quote(referer)
                + ",\"provider_config\":" + quote(page) + "}";
    }

    private static String refuse(String code, String msg) {
        return "{\"code\":" + quote(code) + ",\"msg\":" + quote(msg) + "}";
    }
}
