// Stand-in for the Kiwi servers (auth, SBS purchase, profile, subscriptions, analytics, carrier configuration file): a small HTTP server on localhost.
package kiwi.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Answers every call of the Kiwi SDK on http://localhost:PORT. Each area registers its paths;
 * a route gets the call (JSON body as a map, snake_case keys as the SDK sends them) and returns
 * what to answer: a map or list is written as JSON, a byte array as it is, null as an empty 204.
 */
public class KiwiStandInServer {

    public static final int PORT = 18089;

    /** One call to a route. */
    public static class Call {
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, Object> body;
        public final HttpExchange exchange;
        public int status = 200;

        Call(HttpExchange exchange, Map<String, Object> body) throws IOException {
            this.exchange = exchange;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String string(String key) {
            Object value = body.get(key);
            return value == null ? null : String.valueOf(value);
        }

        public Long number(String key) {
            Object value = body.get(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            try {
                return value == null ? null : Long.valueOf(String.valueOf(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public interface Route {
        Object answer(Call call) throws IOException;
    }

    static final ObjectMapper JSON = new ObjectMapper();

    private static KiwiStandInServer running;

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    public KiwiStandInServer() {
        route("/carrierbilling/carrier_config.json", call -> read("src/main/assets/carrier_config.json"));
        route("/carrierbilling/background.png", call -> read("stubs/kiwi/server/background.png"));
        route("/carrierbilling/background_dialog.png", call -> read("stubs/kiwi/server/background_dialog.png"));
        CoreRoutes.register(this);
        AuthRoutes.register(this);
        PurchaseRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The server this JVM started; tests script their own answers on it. */
    public static KiwiStandInServer running() {
        return running;
    }

    /** Starts the server once for this JVM; a later call, or a port that one already serves, is a no-op. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        KiwiStandInServer kiwi = new KiwiStandInServer();
        try {
            kiwi.server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException alreadyServed) {
            running = kiwi;
            return;
        }
        kiwi.server.createContext("/", kiwi::handle);
        kiwi.server.start();
        running = kiwi;
        System.out.println("Kiwi stand-in server on http://localhost:" + PORT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                reply(exchange, 404, new byte[0], "text/plain");
                return;
            }
            Call call = new Call(exchange, readBody(exchange));
            Object answer = route.answer(call);
            if (answer == null) {
                reply(exchange, call.status == 200 ? 204 : call.status, null, null);
            } else if (answer instanceof byte[]) {
                reply(exchange, call.status, (byte[]) answer, "application/octet-stream");
            } else {
                reply(exchange, call.status, JSON.writeValueAsBytes(answer), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, new byte[0], "text/plain");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        if (bytes.size() == 0) {
            return new LinkedHashMap<>();
        }
        try {
            return JSON.readValue(bytes.toByteArray(), Map.class);
        } catch (IOException notAnObject) {
            return new LinkedHashMap<>();
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(String projectPath) throws IOException {
        return Files.readAllBytes(new File(projectPath).toPath());
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
