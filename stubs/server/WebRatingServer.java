package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.IDN;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web rating service that BriefLoader asks (https://webrating.example/brief?url=,
 * then the URL-encoded link): HTTPS on 127.0.0.1:443 with the self-signed key in the trust store
 * file the JVM is given (javax.net.ssl.trustStore). Rates the link from the table server/ratings.txt (host or link, then
 * r, g, b or w) and answers
 * {@code <symantec cacheP=".." cacheN=".."><site id="<normalized link>" r="<letter>"/></symantec>},
 * or {@code nc} and r="u" for a link it doesn't know.
 */
public class WebRatingServer {

    static final int CACHE_POSITIVE = 3600;
    static final int CACHE_NEGATIVE = 600;

    private final Map<String, String> ratings = new HashMap<String, String>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpsServer server;

    public WebRatingServer() throws IOException {
        for (Map.Entry<String, String> row : ShortenerServer.readTable("/server/ratings.txt").entrySet()) {
            ratings.put(normalize(row.getKey()), row.getValue());
        }
    }

    /** Binds 127.0.0.1:443 with the key in the file named by javax.net.ssl.trustStore. */
    public WebRatingServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        FileInputStream file = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        keys.load(file, password);
        file.close();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/brief", this::answer);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Number of rating queries answered so far. */
    public int requests() {
        return requests.get();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String query = exchange.getRequestURI().getRawQuery();
        String link = "";
        for (String parameter : query != null ? query.split("&") : new String[0]) {
            if (parameter.startsWith("url=")) {
                link = URLDecoder.decode(parameter.substring(4), "UTF-8");
            }
        }
        String site = normalize(link);
        String letter = ratings.get(site);
        if (letter == null && site.indexOf('/') > 0) {
            letter = ratings.get(site.substring(0, site.indexOf('/') + 1));
        }
        String body = "<symantec cacheP=\"" + CACHE_POSITIVE + "\" cacheN=\"" + CACHE_NEGATIVE + "\"><site "
                + (letter != null ? "id" : "nc") + "=\"" + escape(site) + "\" r=\""
                + (letter != null ? letter : "u") + "\"/></symantec>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(site.isEmpty() ? 400 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The form the app's cache keys use: host in lower-case ASCII without "www.", then the path
     * ("/" when empty, "//" folded); "" when the link has no host.
     */
    static String normalize(String link) {
        try {
            String decoded = URLDecoder.decode(link, "UTF-8");
            URL url = new URL(decoded.matches("^[^:/?#]+:.*") ? decoded : "http://" + decoded);
            String host = IDN.toASCII(url.getHost()).toLowerCase();
            if (host.isEmpty()) {
                return "";
            }
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }
            String path = url.getPath().isEmpty() ? "/" : url.getPath().replaceAll("//", "/");
            return host + path;
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
