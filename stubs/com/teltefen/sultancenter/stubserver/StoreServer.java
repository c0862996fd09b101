/*
 * Stand-in for the store's backend server (the "apibridge" services the app calls), which can't be
 * had. A small working replacement: one process on the JDK's HTTP server, state kept in memory and
 * seeded from store-data.json beside this class; every reply is computed from that state and the
 * request. Calls are routed on the URL path's last segment; handlers are registered by path name.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StoreServer {

    /** One server call: the merged request params and the shared state in, a reply out (any object Gson writes). */
    public interface Handler {
        Object handle(Map<String, String> p, StoreState s) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        HomeCalls.register();
        AccountCalls.register();
        LoyaltyCalls.register();
        AddressCalls.register();
        CartCalls.register();
        CatalogueCalls.register();
    }

    /** Registers a call under its URL path name (the last path segment, matched case-insensitively). */
    public static synchronized void register(String path, Handler handler) {
        HANDLERS.put(path.toLowerCase(Locale.ROOT), handler);
    }

    /** The handler registered for a path name, or null. */
    public static synchronized Handler handler(String path) {
        return HANDLERS.get(path.toLowerCase(Locale.ROOT));
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final StoreState state;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private StoreServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new StoreState("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "store-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL the app's Retrofit clients use, e.g. http://127.0.0.1:PORT/apibridge/services/. */
    public String baseUrl() {
        return state.root + "apibridge/services/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live state, so tests can inspect it or change the data (e.g. settings.min_version_code). */
    public StoreState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StoreServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Store stand-in serving " + server.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", images.computeIfAbsent(path.substring(8), StoreServer::placeholder));
                return;
            }
            Handler h = handler(path.substring(path.lastIndexOf('/') + 1));
            int code = 200;
            Object reply;
            if (h == null) {
                code = 404;
                reply = StoreState.obj("status", "0", "message", "unknown call");
            } else {
                Map<String, String> p = params(ex);
                try {
                    synchronized (state) {
                        reply = h.handle(p, state);
                    }
                } catch (Exception e) {
                    code = 500;
                    reply = StoreState.obj("status", "0", "message", String.valueOf(e));
                }
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Query, form body and JSON body merged into one map (earlier sources win). A JSON object, in the
     * body or in a reqData param, adds its fields and those of its "data" object; nested values stay
     * JSON text. The raw JSON body is kept under "_body".
     */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        if (body.startsWith("{")) {
            p.put("_body", body);
            flattenJson(body, p);
        } else if (!body.isEmpty()) {
            decodeForm(body, p);
        }
        String req = p.get("reqData");
        if (req != null && req.trim().startsWith("{")) flattenJson(req, p);
        return p;
    }

    private static void decodeForm(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            p.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void flattenJson(String json, Map<String, String> p) {
        try {
            flatten(JsonParser.parseString(json).getAsJsonObject(), p);
        } catch (JsonParseException | IllegalStateException e) {
            // not a JSON object: left as text
        }
    }

    private static void flatten(JsonObject o, Map<String, String> p) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            p.putIfAbsent(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        if (o.has("data") && o.get("data").isJsonObject()) flatten(o.getAsJsonObject("data"), p);
    }

    /** A plain 48x48 PNG of one light colour taken from the image name. */
    static byte[] placeholder(String name) {
        int rgb = 0xA0A0A0 + (name.hashCode() & 0x5F5F5F);
        int w = 48, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] t = type.getBytes(US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(t);
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
