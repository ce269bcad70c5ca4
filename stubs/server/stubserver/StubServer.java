package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers, on 127.0.0.1 only:
 * POST /servers  the backend's JSON (config, servers[]), the data text as it is; keeps each
 *                request's body, readable from dataRequests;
 * GET /geo       the geo check: {"country": …} for the caller's address, from the data's "geo"
 *                object, or 404 when the data names none;
 * GET /verify    the connection check: a JSON object, or 503 while verifyFailures lasts;
 * POST /log      the log collector: keeps each JSON body, readable from logs.
 * Run alone: java stubs/server/stubserver/StubServer.java [port] [data file].
 */
public class StubServer {
    public volatile String data;
    /** How many of the next verify requests get no answer. */
    public volatile int verifyFailures;
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public final List<String> dataRequests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    public StubServer(String data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/servers", exchange -> {
            dataRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, this.data);
        });
        http.createContext("/geo", exchange -> {
            String country = country(exchange.getRemoteAddress().getAddress().getHostAddress());
            if (country == null) send(exchange, 404, "{}");
            else send(exchange, 200, "{\"country\": \"" + country + "\"}");
        });
        http.createContext("/verify", exchange -> {
            if (verifyFailures > 0) {
                verifyFailures--;
                send(exchange, 503, "{}");
            } else {
                send(exchange, 200, "{\"status\": \"ok\"}");
            }
        });
        http.createContext("/log", exchange -> {
            logs.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "{}");
        });
        http.start();
    }

    private String country(String address) {
        Matcher geo = Pattern.compile("\"geo\"\\s*:\\s*\\{([^}]*)}").matcher(data);
        if (!geo.find()) return null;
        Matcher entry = Pattern.compile("\"" + Pattern.quote(address) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(geo.group(1));
        return entry.find() ? entry.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/server/servers.json";
        StubServer server = new StubServer(Files.readString(Path.of(file)), port);
        System.out.println("Stub server on " + server.url("/"));
    }
}
