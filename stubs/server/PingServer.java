package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ping (statistics) server that sdk.PingHelper posts its install, weekly and
 * telemetry forms to. A JDK HttpServer on 127.0.0.1 that records each POSTed form as decoded
 * name/value pairs and answers with {@link #status} (200 unless set otherwise). The app finds it
 * through the line "ping=" + {@link #url()} of symantecsnapaddress.txt in external storage.
 */
public class PingServer {

    private final HttpServer server;
    /** Each form received, in arrival order. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();
    /** The status code of each answer. */
    public volatile int status = 200;

    /** Port 0 takes a free port. */
    public PingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/n/p";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new LinkedHashMap<String, String>();
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            forms.add(form);
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
