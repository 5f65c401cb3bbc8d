package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the link shorteners that UrlResolveTask follows (HTTP on port 80, here
 * 127.0.0.1:80): answers HEAD and GET for a short link in the table server/shortener.txt (short
 * link, then its target) with 301 and the target in Location; 404 for any other link.
 */
public class ShortenerServer {

    private final Map<String, String> links;
    private HttpServer server;

    public ShortenerServer() throws IOException {
        links = readTable("/server/shortener.txt");
    }

    /** The two-column rows of a stand-in's table, in file order; lines starting with # are comments. */
    static Map<String, String> readTable(String resource) throws IOException {
        Map<String, String> rows = new LinkedHashMap<String, String>();
        InputStream in = ShortenerServer.class.getResourceAsStream(resource);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && !line.startsWith("#")) {
                rows.put(fields[0], fields[1]);
            }
        }
        reader.close();
        return rows;
    }

    public ShortenerServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::answer);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        String target = links.get(link);
        if (target != null) {
            exchange.getResponseHeaders().set("Location", target);
        }
        exchange.sendResponseHeaders(target != null ? 301 : 404, -1);
        exchange.close();
    }
}
