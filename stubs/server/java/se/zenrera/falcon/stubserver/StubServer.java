package se.zenrera.falcon.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the rail API and the gateway that the app talks to, for tests and local runs. It
 * listens on 127.0.0.1 only and serves the three base URLs of the app's providers under three
 * prefixes: /tardis/ (TardisRestProvider), /account/ (AccountRestProvider) and /gateway/
 * (MtrGatewayRestProvider). Its data is read from stubs/server/data/ (relative to the working
 * directory, the project root) on every start; what the requests change is kept in memory.
 * Card payments go through Klarna, whose stand-in never completes a payment, so they stay unpaid.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Path DATA = Paths.get("stubs", "server", "data");
    private static final Pattern RELATIVE_DATE = Pattern.compile("^today([+-]\\d+)?(.*)$");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Rail rail;
    private final Accounts accounts;
    private final Gateway gateway;
    /** E-mails the server has "sent" (password resets), newest last. */
    public final List<String> outbox = new ArrayList<>();
    boolean verbose;

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        accounts = new Accounts(this);
        rail = new Rail(accounts);
        accounts.rail = rail;
        gateway = new Gateway(rail);
        rail.loadBookings();
        executor = Executors.newCachedThreadPool();
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String getTardisUrl() {
        return getBaseUrl() + "tardis/";
    }

    public String getAccountUrl() {
        return getBaseUrl() + "account/";
    }

    public String getGatewayUrl() {
        return getBaseUrl() + "gateway/";
    }

    /**
     * Points the app at this server: sets falcon.tardis.url, falcon.account.url and
     * falcon.gateway.url. The providers read them when they first build their client.
     */
    public StubServer setSystemProperties() {
        System.setProperty("falcon.tardis.url", getTardisUrl());
        System.setProperty("falcon.account.url", getAccountUrl());
        System.setProperty("falcon.gateway.url", getGatewayUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println("Stand-in server on " + server.getBaseUrl());
        System.out.println("  -Dfalcon.tardis.url=" + server.getTardisUrl());
        System.out.println("  -Dfalcon.account.url=" + server.getAccountUrl());
        System.out.println("  -Dfalcon.gateway.url=" + server.getGatewayUrl());
        Thread.currentThread().join();
    }

    // region HTTP

    /** One request: its path below the prefix, query, body and auth tokens. */
    static class Request {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        List<String> tokens = new ArrayList<>();
        List<String> params = new ArrayList<>();
        boolean raw;

        /** Matches e.g. "accounts/inventory/*"; a "*" segment is kept in params. */
        boolean is(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != path.length) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) found.add(path[i]);
                else if (!parts[i].equals(path[i])) return false;
            }
            params = found;
            return true;
        }

        String param(int i) {
            return params.get(i);
        }
    }

    /** A refused request: the HTTP status and the message that RestErrorHelper.getApiError reads. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement reply;
        String[] all = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = new String[Math.max(0, all.length - 1)];
            for (int i = 1; i < all.length; i++) r.path[i - 1] = decode(all[i].replace("+", "%2B"));
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) r.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            List<String> tokens = ex.getRequestHeaders().get("X-Auth-Token");
            if (tokens != null) for (String t : tokens) r.tokens.addAll(List.of(t.split(",\\s*")));
            try (InputStream in = ex.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!text.isBlank()) r.body = JsonParser.parseString(text).getAsJsonObject();
            }
            JsonElement data;
            synchronized (this) {
                switch (all[0]) {
                    case "tardis":
                    case "account":
                        data = rail.handle(r);
                        break;
                    case "gateway":
                        r.raw = true;
                        data = gateway.handle(r);
                        break;
                    default:
                        throw new ApiError(404, "Not found");
                }
            }
            if (data == null) throw new ApiError(404, "Not found: " + ex.getRequestURI().getPath());
            reply = r.raw ? data : o("status", "success", "message", "OK", "data", data);
        } catch (ApiError e) {
            status = e.status;
            reply = o("status", "error", "message", e.getMessage(), "data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            status = 400;
            reply = o("status", "error", "message", "Bad request: " + e, "data", JsonNull.INSTANCE);
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // endregion

    // region JSON and data

    /** Reads stubs/server/data/name; strings "today", "today+N" or "today-N" become dates. */
    static JsonElement load(String name) {
        try {
            return relativeDates(JsonParser.parseString(Files.readString(DATA.resolve(name))));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA.resolve(name).toAbsolutePath(), e);
        }
    }

    private static JsonElement relativeDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(relativeDates(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, relativeDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                return new JsonPrimitive(LocalDate.now().plusDays(days) + m.group(2));
            }
        }
        return e;
    }

    /** Builds an object from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    static String required(JsonObject o, String key, String message) {
        String value = s(o, key);
        if (value == null || value.isBlank()) throw new ApiError(400, message);
        return value.trim();
    }

    // endregion
}
