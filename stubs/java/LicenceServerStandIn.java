// Stands in for the licence/registration server (RegistryServiceImpl, registration.url) and the subscription server "PRS" (SubscriptionServiceImpl, surscrpitionurl.json), which can't be had here. It refuses everything.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both servers in one process on the loopback address:
 * <ul>
 * <li>{@code POST /Register/...}: the licence server. The request body is the encoded registration request
 * (cmd, snid, hwid1, ...); the answer is always {@code ng:-1}, the licence server's refusal.</li>
 * <li>{@code /PRS/...}: the subscription server. Every API answers {@code {"status":403,"message":...,"data":null}}
 * (refused, no data), except {@code GET /PRS/country/can_subscribe}, which answers {@code "data":false}.
 * Requests without the {@code PRS-WCT-AUTH} header get status 401.</li>
 * </ul>
 * Usage: {@code javac -d stubs/java/build stubs/java/*.java && java -cp stubs/java/build LicenceServerStandIn [port]} (default 28090).
 */
public class LicenceServerStandIn {

    static final int DEFAULT_PORT = 28090;

    /** The requests received so far, as "METHOD path", oldest first. */
    static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Licence/subscription server stand-in (refuses everything) on http://127.0.0.1:" + port
                + "  licence URL: http://127.0.0.1:" + port + "/Register/PPRManage.dll"
                + "  subscription base URL: http://127.0.0.1:" + port);
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenceServerStandIn::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = StandInJson.readAll(exchange.getRequestBody());
            RECEIVED.add(method + " " + path);
            if (path.startsWith("/Register/")) {
                if (!"POST".equals(method) || body.length == 0) {
                    reply(exchange, 400, "text/plain", "ng:-1");
                } else {
                    reply(exchange, 200, "text/plain", "ng:-1");
                }
            } else if (path.startsWith("/PRS/")) {
                if (exchange.getRequestHeaders().getFirst("PRS-WCT-AUTH") == null) {
                    reply(exchange, 401, "application/json", subscriptionAnswer(401, "no PRS-WCT-AUTH header", "null"));
                } else if ("GET".equals(method) && path.equals("/PRS/country/can_subscribe")) {
                    reply(exchange, 200, "application/json", subscriptionAnswer(200, "subscription is not offered", "false"));
                } else {
                    reply(exchange, 403, "application/json", subscriptionAnswer(403, "refused", "null"));
                }
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static String subscriptionAnswer(int status, String message, String data) {
        return "{\"status\":" + status + ",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        System.out.println("LicenceServerStandIn: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + status + " " + text);
        StandInJson.reply(exchange, status, contentType + "; charset=UTF-8", text);
    }
}
