// Stand-in for the ad service: GET /api/Advertisement?id=<label> answers the JSON array kept for
// that label in ads.json (or in lists, set by a test), and GET /ads/<name> serves the placeholder
// pictures the ads point to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdStandIn implements HttpHandler {
    /** Label → JSON array answered instead of ads.json's list for that label; a test puts and removes them. */
    public final Map<String, String> lists = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/ads/")) {
            final String name = path.substring("/ads/".length());
            final byte[] picture = name.isEmpty() || name.contains("/") ? null : load("ads/" + name);
            send(exchange, picture == null ? 404 : 200, "image/png", picture);
        } else {
            String label = "";
            final String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.startsWith("id=")) {
                        label = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                    }
                }
            }
            final String json = new String(load("ads.json"), StandardCharsets.UTF_8);
            final String kept = lists.get(label);
            send(exchange, 200, "application/json; charset=utf-8", (kept != null ? kept : list(json, label)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the array kept under the key label in the top-level object of ads.json, or "[]".
     * The arrays hold flat objects, so the array ends at the first ']' outside a string.
     */
    private static String list(String json, String label) {
        final int key = json.indexOf("\"" + label + "\"");
        final int open = key < 0 ? -1 : json.indexOf('[', key);
        if (open < 0) {
            return "[]";
        }
        boolean inString = false;
        for (int i = open; i < json.length(); i++) {
            final char c = json.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                inString = !inString;
            } else if (c == ']' && !inString) {
                return json.substring(open, i + 1);
            }
        }
        return "[]";
    }

    /** Reads a data file from the class path, else from stubs/server; null when neither has it. */
    private static byte[] load(String name) throws IOException {
        try (InputStream in = AdStandIn.class.getResourceAsStream("/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        final Path file = Path.of("stubs/server", name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        if (out == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
