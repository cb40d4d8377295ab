/*
 * The server replacement: a small working replacement of the channel's JSON API and a plain
 * stand-in for the ad server, on the JDK's HTTP server at a free loopback port. Its state is loaded
 * from stubs/server/data.json; every answer is computed from that state and the request.
 * Tests and the start command start it in their own JVM with get(); it points the app at itself
 * through the system properties that Endpoints and AdManager read once.
 */
package com.belroto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerReplacement {

    /** One endpoint: computes the answer (a JSONObject, or bytes/text with their type) of a request. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A request as the routes see it: its path, its query and form values, and its body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** An answer that is not JSON. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static ServerReplacement instance;

    private final File dataFile;
    private HttpServer server;
    private int port;
    private JSONObject state;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> responseCookies = new ConcurrentHashMap<>();

    /** The one server of this JVM, started on first use. */
    public static synchronized ServerReplacement get() {
        if (instance == null) {
            instance = new ServerReplacement(new File(System.getProperty("partner.server.data", "stubs/server/data.json")));
            instance.start();
            System.setProperty("partner.api.url", instance.base() + "json/newapi/");
            System.setProperty("partner.upload.url", instance.base() + "mobile/wall.php");
            System.setProperty("partner.ad.url", instance.base() + "ad/");
        }
        return instance;
    }

    ServerReplacement(File dataFile) {
        this.dataFile = dataFile;
        reset();
        ChannelApi.register(this);
        TimelineApi.register(this);
        ListApi.register(this);
        WallApi.register(this);
        CommentApi.register(this);
        AdApi.register(this);
        PollApi.register(this);
        VideoApi.register(this);
        LeaderboardApi.register(this);
    }

    /** Reloads the state from the data file and forgets the requests received. */
    public synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load " + dataFile, e);
        }
        received.clear();
        responseCookies.clear();
        if (server == null && port != 0) start();
    }

    public synchronized JSONObject state() {
        return state;
    }

    public String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    public File dataDir() {
        return dataFile.getAbsoluteFile().getParentFile();
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** Sets a cookie on every answer from now on (until reset). */
    public void setCookie(String name, String value) {
        responseCookies.put(name, value);
    }

    /** The requests received at an endpoint (the last part of its path), oldest first. */
    public List<Request> requests(String name) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) if (name(r.path).equals(name)) list.add(r);
        return list;
    }

    /** Takes the server down (connections are refused) until the next reset. */
    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.start();
    }

    private static String name(String path) {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            request.headers.put(header.getKey().toLowerCase(), String.join("; ", header.getValue()));
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = read(exchange.getRequestBody());
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        received.add(request);

        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        Route route = routes.get(name(request.path));
        try {
            Object answer;
            if (route == null) {
                answer = new Raw(404, "text/plain", ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    answer = route.handle(request);
                }
            }
            if (answer instanceof Raw) {
                status = ((Raw) answer).status;
                contentType = ((Raw) answer).type;
                out = ((Raw) answer).bytes;
            } else {
                out = String.valueOf(answer).replace("${base}", base()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            contentType = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, String> cookie : responseCookies.entrySet())
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(pair, "");
            }
        }
    }

    // ---- helpers for the routes

    /** The object of a list in the state whose "id" is the given one, or null. */
    public static JSONObject find(JSONArray list, String id) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && id != null && id.equals(item.optString("id"))) return item;
        }
        return null;
    }

    /** The items of one page (1-based) of a list. */
    public static JSONArray page(JSONArray list, int page, int perPage) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * perPage); i < list.length() && i < page * perPage; i++) out.put(list.opt(i));
        return out;
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    public static Raw error(int status, String message) {
        return new Raw(status, "application/json", ("{\"status\":\"error\",\"message\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }
}
