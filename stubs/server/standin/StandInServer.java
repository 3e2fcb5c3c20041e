// Stand-in for the app's servers (parking API, PayApp web API, plate OCR, situation push relay, ads):
// one HTTP server on 127.0.0.1 that routes each path to its stand-in handler. Run it with
// `java standin.StandInServer [port]` (default 8090) or start it from a test with start(0).
package standin;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    public final ParkingStandIn parking;
    public final PayAppStandIn payApp = new PayAppStandIn();
    public final OcrStandIn ocr = new OcrStandIn();
    public final SituationStandIn situation = new SituationStandIn();
    public final AdStandIn ads = new AdStandIn();
    /** Last path segments (such as "Login.xml") answered with HTTP 500 and no body; a test adds and removes them. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(int port) throws IOException {
        parking = new ParkingStandIn(settings());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        route("/oapi/apiLoad.html", payApp);
        route("/OCRCarNoDetect/v2", ocr);
        route("/GcmSend.xml", situation);
        route("/api/Advertisement", ads);
        route("/ads/", ads);
        route("/", parking);
        executor = Executors.newFixedThreadPool(4, r -> {
            final Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    private void route(String path, HttpHandler handler) {
        server.createContext(path, handler).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                final String p = exchange.getRequestURI().getPath();
                if (failing.contains(p.substring(p.lastIndexOf('/') + 1))) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                } else {
                    chain.doFilter(exchange);
                }
            }

            @Override
            public String description() {
                return "answers the failing paths with HTTP 500";
            }
        });
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The classpath resource /settings.properties, else the file stubs/server/settings.properties, else none (defaults). */
    static Properties settings() throws IOException {
        final Properties settings = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/settings.properties")) {
            if (in != null) {
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                return settings;
            }
        }
        final Path file = Path.of("stubs/server/settings.properties");
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                settings.load(reader);
            }
        }
        return settings;
    }

    public static void main(String[] args) throws InterruptedException {
        final StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
