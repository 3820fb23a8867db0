// Stands in for the app's servers, which can't be had here: the shop API, the policy portal,
// the news API and the payment pages. One small HTTP server on 127.0.0.1; the area classes
// (Accounts, Device, Policies, Notices, News, Orders, Payments) register its routes. Every image
// path (".png") is answered with placeholder.png, one plain picture.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves every route on one loopback HTTP server. start() builds the server only once: it
 * registers each area's routes, binds a free port chosen by the system (port 0), and runs four
 * daemon threads. Every call to start() sets the jubilee.server property to the server's address,
 * which Notices uses when it builds image addresses. For each request, handle() answers any ".png"
 * path with placeholder.png. Otherwise it picks the route by the m parameter, or by the last path
 * segment when there is none. An unknown key gets 404 and a route that throws gets 500. read()
 * parses the body as a form when the Content-Type says so, or when the whole body is a single
 * key=value pair.
 */
public class StubServer {

    public interface Route {
        String answer(Request request) throws Exception;
    }

    public static final Map<String, Route> routes = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static String url;

    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public String body = "";

        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    public static synchronized String start() {
        if (server == null) {
            Accounts.register(routes);
            Device.register(routes);
            Policies.register(routes);
            Notices.register(routes);
            News.register(routes);
            Orders.register(routes);
            Payments.register(routes);
            Claims.register(routes);
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("jubilee.server", url);
        return url;
    }

    public static JsonElement data(String name) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "stubs", "server", name + ".json"));
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + name + ".json", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith(".png")) {
            byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "stubs", "server", "placeholder.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
            return;
        }
        int status = 200;
        String answer;
        try {
            Request request = read(exchange);
            String key = request.param("m");
            if (key == null) {
                key = request.path.substring(request.path.lastIndexOf('/') + 1);
            }
            Route route = routes.get(key);
            if (route == null) {
                status = 404;
                answer = "no such endpoint: " + key;
            } else {
                answer = route.answer(request);
                if (answer == null) answer = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = "stub server error: " + e;
        }
        String trimmed = answer.trim();
        boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (status == 200 && json ? "application/json" : status == 200 ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.query);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            request.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = request.body.trim();
        boolean form = type != null && type.contains("x-www-form-urlencoded")
                || !body.startsWith("{") && !body.startsWith("[") && body.matches("[^\\s=&]+=\\S*");
        if (form) parse(body, request.form);
        return request;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
