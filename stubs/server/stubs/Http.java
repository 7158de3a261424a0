// Shared plumbing for the stand-in servers (ApiServer, MdmServer): HTTP server setup, request
// parsing, JSON replies, byte replies with Range, generated PNG images and WAV tones.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

final class Http {
    private Http() {}

    /** Keeps nulls (e.g. admin_name:null), no HTML escaping, whole numbers read back as Long. */
    static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    interface Handler { void handle(HttpExchange ex) throws Exception; }

    /** Thrown by handlers to answer with an error status and a JSON body. */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; final JsonObject body;
        Reply(int status, JsonObject body) { super(body.toString()); this.status = status; this.body = body; }
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    /** A fresh server on 127.0.0.1 with a small daemon thread pool; one handler for every path. */
    static HttpServer serve(int port, String name, Handler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", ex -> {
                try {
                    handler.handle(ex);
                } catch (Reply r) {
                    json(ex, r.status, r.body);
                } catch (Exception e) {
                    JsonObject o = new JsonObject();
                    o.addProperty("error", String.valueOf(e));
                    try { json(ex, 500, o); } catch (IOException ignored) { }
                } finally {
                    ex.close();
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void stop(HttpServer server) {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ── requests ────────────────────────────────────────────────────────────

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Parses "a=1&b=2" (form bodies and query strings). */
    static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** Request body as a JSON object; empty body = {}; anything else that is not an object = 400. */
    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = body(ex).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement el = JsonParser.parseString(text);
            if (el.isJsonObject()) return el.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to 400
        }
        throw error(400, "JSON object expected");
    }

    /** Form fields of a urlencoded POST. */
    static Map<String, String> fields(HttpExchange ex) throws IOException {
        return form(body(ex).trim());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key, long fallback) {
        try {
            JsonElement e = o == null ? null : o.get(key);
            return e == null || e.isJsonNull() ? fallback : e.getAsLong();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ── replies ─────────────────────────────────────────────────────────────

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        bytes(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void bytes(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /** Serves a file-like byte array honouring "Range: bytes=a-b" (206); paced: see stream. */
    static void media(HttpExchange ex, String contentType, byte[] data, boolean paced) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            if (paced) stream(ex, 200, contentType, data);
            else bytes(ex, 200, contentType, data);
            return;
        }
        long[] r = parseRange(range, data.length);
        if (r == null) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        int from = (int) r[0], to = (int) r[1];
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        if (paced) stream(ex, 206, contentType, part);
        else bytes(ex, 206, contentType, part);
    }

    /** Sends a WAV tone like an on-demand stream server: 5 s at once, then at its playback rate. */
    static void stream(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length);
        int tenth = WAV_RATE * 2 / 10, at = Math.min(data.length, tenth * 50);
        ex.getResponseBody().write(data, 0, at);
        try {
            for (; at < data.length; at += tenth) {
                ex.getResponseBody().flush();
                Thread.sleep(100);
                ex.getResponseBody().write(data, at, Math.min(tenth, data.length - at));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "bytes=a-b" / "bytes=a-" to {from, to} inclusive; null if unsatisfiable. */
    static long[] parseRange(String header, long length) {
        String h = header.trim();
        if (!h.startsWith("bytes=") || h.contains(",")) return null;
        String spec = h.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash <= 0) return null;
        try {
            long from = Long.parseLong(spec.substring(0, dash).trim());
            String b = spec.substring(dash + 1).trim();
            long to = b.isEmpty() ? length - 1 : Math.min(Long.parseLong(b), length - 1);
            return from > to || from >= length ? null : new long[] {from, to};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ── data folder ─────────────────────────────────────────────────────────

    static JsonElement readJson(File dir, String name) {
        try {
            return JsonParser.parseString(Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + new File(dir, name), e);
        }
    }

    // ── generated media ─────────────────────────────────────────────────────

    private static final Map<String, byte[]> PNG_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> WAV_CACHE = new ConcurrentHashMap<>();

    /** A 64x36 solid-colour PNG whose colour is derived from the name. */
    static byte[] png(String name) {
        return PNG_CACHE.computeIfAbsent(name, n -> {
            int h = n.hashCode();
            int rgb = Color.HSBtoRGB((h & 0xffff) / 65536f, 0.55f, 0.85f) & 0xffffff;
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 36; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** A 30 s, 8 kHz, 16-bit mono PCM WAV sine tone; the pitch is derived from the name. */
    static final int WAV_RATE = 8000;

    static byte[] wav(String name) {
        return WAV_CACHE.computeIfAbsent(name, n -> {
            int rate = WAV_RATE, seconds = 30, samples = rate * seconds, dataLen = samples * 2;
            double freq = 220 + Math.floorMod(n.hashCode(), 12) * 40;
            byte[] b = new byte[44 + dataLen];
            java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen)
               .put("WAVE".getBytes(StandardCharsets.US_ASCII))
               .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
               .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
               .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
            for (int i = 0; i < samples; i++) {
                buf.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
            }
            return b;
        });
    }
}
