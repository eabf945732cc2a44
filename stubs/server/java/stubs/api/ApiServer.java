/* Stand-in for the app's API server, which can't be had here: a small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver with Gson). Its state lives in memory, seeded from seed.json,
 * so what a request changes shows in later answers. start() points the app's one API setting, the
 * system property dalrador.api, at it; the endpoints come with the jobs that call them. Beside it
 * listens the media server's stand-in (ingest), where broadcasters publish; StreamsApi answers it. */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    /** Answers one request. */
    public interface Handler {
        Reply handle(Call call);
    }

    /** A request as the handlers see it: its path groups, query and body parameters, session. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Matcher match;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Every value of each parameter, for the names a form repeats (lists such as tags). */
        public final Map<String, List<String>> lists = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** The files of a multipart body, by field name. */
        public final Map<String, Upload> uploads = new LinkedHashMap<>();

        Call(String method, String path, Matcher match) {
            this.method = method;
            this.path = path;
            this.match = match;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** All the values sent under the name; none gives an empty list. */
        public List<String> values(String name) {
            return lists.getOrDefault(name, new ArrayList<>());
        }

        public String group(int index) {
            return match.group(index);
        }
    }

    /** A file sent in a multipart body: its file name, content type and bytes. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A status, a JSON body and any headers. */
    public static final class Reply {
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof byte[] ? (byte[]) body
                    : (body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
            headers.put("Content-Type", body instanceof byte[] ? "image/png" : "application/json");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();
    private static ApiServer instance;

    private final HttpServer server;
    /** The realtime host beside the API. */
    public final SocketServer sockets = new SocketServer();
    /** The media server beside the API, where the seed's ingest URLs ({ingest}) point. */
    final ServerSocket ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final List<Route> routes = new ArrayList<>();
    /** The seed files whose collections make up the state: seed.json and one per area. */
    private final List<String> seeds = new ArrayList<>(java.util.Collections.singletonList("seed.json"));
    private final List<Call> calls = new ArrayList<>();
    /** Access and refresh tokens, and session ids, each to the e-mail of its account. */
    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    private JsonObject state;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        Media.register(this);
        AccountApi.register(this);
        // Before the feed: on the paths both answer (post details, flags), groups answer only
        // their own items and leave the rest to the feed.
        GroupsApi.register(this);
        FeedApi.register(this);
        MessagesApi.register(this);
        MediaApi.register(this);
        StreamsApi.register(this);
        reset();
    }

    /** Adds an area's seed file (beside seed.json) to the state. */
    synchronized void seed(String file) {
        seeds.add(file);
    }

    /** Starts the one server of this sandbox, or returns it, and points the app at it. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox has its own classes and so its own server: the settings point
        // at the server of the sandbox that runs now.
        System.setProperty("dalrador.api", instance.origin());
        System.setProperty("dalrador.realtime", instance.sockets.origin());
        return instance;
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Drops every change, token and recorded call: the state is the seed again. Media URLs in
     * the seed are written as {origin}/media/..., which this server answers, and ingest URLs as
     * rtmp://{ingest}/..., which its media server answers. */
    public synchronized void reset() {
        state = new JsonObject();
        for (String file : seeds) {
            try (InputStream in = ApiServer.class.getResourceAsStream(file)) {
                String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{origin}", origin())
                        .replace("{ingest}", "127.0.0.1:" + ingest.getLocalPort());
                for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(seed).getAsJsonObject().entrySet()) {
                    state.add(entry.getKey(), entry.getValue());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        calls.clear();
        accessTokens.clear();
        refreshTokens.clear();
        sessions.clear();
    }

    /** A collection of the state, e.g. "posts". */
    public synchronized JsonArray list(String name) {
        return state.getAsJsonArray(name);
    }

    /** The item of a collection with the given id, or null. */
    public synchronized JsonObject find(String collection, int id) {
        for (JsonElement item : list(collection)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** An id one above the largest in the collection. */
    public synchronized int nextId(String collection) {
        int max = 0;
        for (JsonElement item : list(collection)) {
            max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** The account that made the call, by its bearer token or its session cookie; null if none. */
    public synchronized JsonObject account(Call call) {
        String email = null;
        String authorization = call.headers.get("authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            email = accessTokens.get(authorization.substring(7));
        }
        String cookie = call.headers.get("cookie");
        if (email == null && cookie != null && cookie.startsWith("sessionid=")) {
            email = sessions.get(cookie.substring(10));
        }
        for (JsonElement account : list("accounts")) {
            if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The membership (as the app reads DalradorMembership.membership) of the caller, or null. */
    public synchronized JsonObject member(Call call) {
        JsonObject account = account(call);
        return account == null ? null : find("memberships", account.get("membership").getAsInt());
    }

    public synchronized JsonObject state() {
        return state;
    }

    /** The calls answered since the last reset, oldest first. */
    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** Answers method on paths after the version prefix (v3.1.0/ or v1.0/) that match regex. A
     * handler that answers null leaves the call to the next route that matches. */
    public synchronized void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        byte[] body = reply.body;
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/(v[0-9.]+/)?", "");
        byte[] body = null;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                if (body == null) {
                    body = read(exchange);
                }
                Call call = new Call(route.method, path, matcher);
                exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
                parseForm(exchange.getRequestURI().getRawQuery(), call);
                readBody(body, call);
                Reply reply = route.handler.handle(call);
                if (reply != null) {
                    calls.add(call);
                    return reply;
                }
            }
        }
        return error(404, "not_found", exchange.getRequestMethod() + " " + path);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        return bytes.toByteArray();
    }

    private static void readBody(byte[] raw, Call call) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String type = String.valueOf(call.headers.get("content-type"));
        if (type.startsWith("application/json") && !body.isEmpty()) {
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                call.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, call);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        }
    }

    private static void parseForm(String form, Call call) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            put(call, URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A multipart form's fields by name; a file part gives its file name. */
    private static void parseMultipart(String body, String boundary, Call call) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
                String value = part.substring(end + 4).replaceFirst("\r\n$", "");
                boolean isFile = file.find();
                put(call, name.group(1), isFile ? file.group(1)
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                if (isFile) {
                    Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(part.substring(0, end));
                    call.uploads.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1) : "", value.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
        }
    }

    private static void put(Call call, String name, String value) {
        // A repeated name (a list, as Request sends one) keeps its values joined by commas.
        call.params.merge(name, value, (a, b) -> a + "," + b);
        call.lists.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }

    /** An error answer in the API's shape: {"errors": [{"status", "code", "title", "detail"}]}. */
    public static Reply error(int status, String code, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("code", code);
        error.addProperty("title", code.replace('_', ' '));
        error.addProperty("detail", detail);
        JsonObject body = new JsonObject();
        body.add("errors", GSON.toJsonTree(new JsonObject[] {error}));
        return new Reply(status, body);
    }
}
