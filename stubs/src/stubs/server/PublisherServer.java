/*
 * Stand-in for the publisher's servers (account, payment gateway, agreements, push registration,
 * community, service panel): one small HTTP server on loopback. It is not the real service: each part
 * of the program registers the paths it calls (a *Routes class beside this one), and every reply is
 * computed from the request and from what earlier requests stored here. The host names that the code
 * uses reach it through the hosts file stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class PublisherServer {

    /** One path's answer. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            String h = headers.getOrDefault("host", "");
            host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            this.body = body;
        }

        /** The body read as k=v&amp;... */
        public Map<String, String> form() {
            return parseForm(body);
        }

        /** A query parameter, else a form field of the body, else null. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form().get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final class Reply {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, body).header("Content-Type", "application/json; charset=utf-8");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** What earlier requests left for later ones (accounts, tokens, orders, ...), kept in memory. */
    public static final Map<String, Object> STATE = new ConcurrentHashMap<>();

    private static final String KEY = "stubs.server.handler";
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static boolean registered;

    private PublisherServer() {}

    /** Adds the answer for a path; a path ending in "*" answers every path that starts with the rest. */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /**
     * Starts the server once per JVM on stub.server.host:stub.server.port (127.0.0.1:80 unless set) and
     * points it at this class loader's routes, so that each Robolectric sandbox answers with its own.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws IOException {
        if (!registered) {
            registered = true;
            // Each part of the program adds its routes here.
            UmsRoutes.register();
            CommunityRoutes.register();
            PaymentRoutes.register();
            AgreementRoutes.register();
            EventRoutes.register();
            AccountRoutes.register();
            PushRoutes.register();
            TshRoutes.register();
            GpcRoutes.register();
        }
        AtomicReference<HttpHandler> current = (AtomicReference<HttpHandler>) System.getProperties().get(KEY);
        if (current == null) {
            current = new AtomicReference<>();
            String host = System.getProperty("stub.server.host", "127.0.0.1");
            int port = Integer.parseInt(System.getProperty("stub.server.port", "80"));
            HttpServer server = HttpServer.create(LenientFront.open(host, port), 0);
            AtomicReference<HttpHandler> handler = current;
            server.createContext("/", exchange -> handler.get().handle(exchange));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "publisher-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.getProperties().put(KEY, current);
        }
        current.set(PublisherServer::dispatch);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange, new String(readAll(in), StandardCharsets.UTF_8));
            Route route = find(request.path);
            reply = route == null ? new Reply(404, "no such path: " + request.path) : route.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Route find(String path) {
        Route exact = ROUTES.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String p : ROUTES.keySet()) {
            if (p.endsWith("*") && path.startsWith(p.substring(0, p.length() - 1))
                    && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
