// Stand-in for the device-management (MDM) server: device register/heartbeat with tokens, queued
// remote commands and their results/acks, pushed settings, block state, log uploads and support
// chat. Operator actions are available as Java methods and as /admin/* HTTP calls. All state is
// in memory, seeded from the data folder (mdm/commands.json).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MdmServer {
    private static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();

    /** What the server knows about one device. */
    private static final class Device {
        final String id;
        String token, clientId, blockedReason = "";
        boolean blocked;
        JsonObject registration = new JsonObject(), status = new JsonObject();
        long registeredAt, lastSeen, heartbeats;
        final List<JsonObject> pending = new ArrayList<>();   // commands for this device only
        final Set<String> delivered = new HashSet<>();        // ids of broadcast commands already sent
        Device(String id) { this.id = id; }
    }

    /** One support message ("in" = from the device, "out" = operator reply). */
    private static final class Message {
        long id; String deviceId, direction, kind, text, channelName, adminName; Integer channelChid;
        Instant createdAt; boolean read;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("direction", direction);
            o.addProperty("kind", kind);
            o.addProperty("text", text);
            o.addProperty("channel_chid", channelChid);
            o.addProperty("channel_name", channelName);
            o.addProperty("admin_name", adminName);
            o.addProperty("created_at", CREATED_AT.format(createdAt));
            return o;
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JsonObject> broadcast = new ArrayList<>();       // commands for every device
    private final List<JsonObject> results = new ArrayList<>();
    private final Map<String, List<String>> logs = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private JsonObject settings;          // last pushed settings (null = none)
    private long configVersion;
    private long nextCommand = 1, nextMessage = 1;
    private HttpServer http;

    private MdmServer(File dataDir) {
        for (JsonElement e : Http.readJson(dataDir, "mdm/commands.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            Map<String, Object> payload = c.has("payload") && c.get("payload").isJsonObject()
                    ? Http.GSON.fromJson(c.get("payload"), MAP) : null;
            queueCommand(Http.str(c, "device_id"), Http.str(c, "type"), payload);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 = ephemeral), state seeded from dataDir. */
    public static MdmServer start(File dataDir, int port) {
        MdmServer s = new MdmServer(dataDir);
        s.http = Http.serve(port, "stub-mdm", s::route);
        return s;
    }

    public String baseUrl() { return Http.baseUrl(http); }

    public void stop() { Http.stop(http); }

    // ── operator API (same effect as the /admin HTTP calls) ────────────────

    /** Queues a command for one device (or every device when deviceId is null); returns its id. */
    public synchronized String queueCommand(String deviceId, String type, Map<String, Object> payload) {
        if (type == null || type.isBlank()) throw new IllegalArgumentException("command type required");
        String id = "cmd-" + nextCommand++;
        JsonObject cmd = new JsonObject();
        cmd.addProperty("id", id);
        cmd.addProperty("type", type);
        cmd.add("payload", payload == null ? new JsonObject() : Http.GSON.toJsonTree(payload));
        if (deviceId == null || deviceId.isBlank()) broadcast.add(cmd);
        else device(deviceId).pending.add(cmd);
        return id;
    }

    public synchronized void setBlocked(String deviceId, boolean blocked, String reason) {
        Device d = device(deviceId);
        d.blocked = blocked;
        d.blockedReason = reason == null ? "" : reason;
    }

    /** Pushes settings to every device whose reported config_version is below configVersion. */
    public synchronized void pushSettings(Map<String, Object> settings, long configVersion) {
        this.settings = Http.GSON.toJsonTree(settings == null ? Map.of() : settings).getAsJsonObject();
        this.configVersion = configVersion;
    }

    /** Adds an operator reply ("out") to the device's support conversation; returns it. */
    public synchronized Map<String, Object> addReply(String deviceId, String text, String adminName) {
        if (text == null || text.isBlank()) throw new IllegalArgumentException("text required");
        Message m = addMessage(canonical(deviceId), "out", "chat", text, null, null,
                adminName == null || adminName.isBlank() ? "Suporte" : adminName);
        return toMap(m.toJson());
    }

    /** Copy of every known device: registration, last status, token, block state... */
    public synchronized Map<String, Map<String, Object>> devices() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Device d : devices.values()) out.put(d.id, toMap(deviceJson(d)));
        return out;
    }

    /** Stored command results/acks: command_id, result, message, device_id, via. */
    public synchronized List<Map<String, Object>> results() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject r : results) out.add(toMap(r));
        return out;
    }

    /** Uploaded logs per device id. */
    public synchronized Map<String, List<String>> logs() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        logs.forEach((k, v) -> out.put(k, new ArrayList<>(v)));
        return out;
    }

    /** Support messages of a device, oldest first, in the wire shape. */
    public synchronized List<Map<String, Object>> messages(String deviceId) {
        String id = canonical(deviceId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message m : messages) if (m.deviceId.equals(id)) out.add(toMap(m.toJson()));
        return out;
    }

    // ── routing ─────────────────────────────────────────────────────────────

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("GET".equals(method)) {
            switch (path) {
                case "/admin/devices": reply(ex, 200, devices()); return;
                case "/admin/results": reply(ex, 200, results()); return;
                case "/admin/logs": reply(ex, 200, logs()); return;
                case "/admin/messages": reply(ex, 200, messages(Http.query(ex).getOrDefault("device_id", ""))); return;
                default: throw Http.error(404, "not found: GET " + path);
            }
        }
        if (!"POST".equals(method)) throw Http.error(405, "method not allowed");
        JsonObject body = Http.jsonBody(ex);
        String token = ex.getRequestHeaders().getFirst("X-Device-Token");
        String clientId = ex.getRequestHeaders().getFirst("X-Client-Id");
        Object answer;
        synchronized (this) {
            if (path.equals("/api/v1/device/register")) answer = register(body, clientId);
            else if (path.equals("/api/v1/device/heartbeat")) answer = heartbeat(body, token, clientId);
            else if (path.equals("/api/v1/device/commands/result")) answer = commandResult(body, token);
            else if (path.startsWith("/api/v1/device/commands/") && path.endsWith("/ack")) answer = commandAck(path, body, token);
            else if (path.equals("/api/v1/device/logs")) answer = uploadLog(body, token);
            else if (path.equals("/api/v1/device/support/messages")) answer = supportMessage(body, token);
            else if (path.equals("/api/v1/device/support/history")) answer = supportHistory(body, token);
            else if (path.equals("/api/v1/device/support/read")) answer = supportRead(body, token);
            else if (path.startsWith("/admin/")) answer = admin(path, body);
            else throw Http.error(404, "not found: POST " + path);
        }
        reply(ex, 200, answer);
    }

    private static void reply(HttpExchange ex, int status, Object body) throws IOException {
        Http.json(ex, status, body);
    }

    // ── device calls ────────────────────────────────────────────────────────

    private JsonObject register(JsonObject body, String clientId) {
        JsonObject info = body.has("device") && body.get("device").isJsonObject() ? body.getAsJsonObject("device") : null;
        String id = Http.str(info, "device_id");
        if (id == null || id.isBlank()) throw Http.error(400, "device.device_id required");
        Device d = device(id);
        d.token = newToken();
        d.registration = info.deepCopy();
        if (d.registeredAt == 0) d.registeredAt = System.currentTimeMillis();
        seen(d, body, clientId);
        return syncReply(d, d.token);
    }

    private JsonObject heartbeat(JsonObject body, String token, String clientId) {
        Device d = token == null ? null : byToken(token);
        if (d == null) throw Http.error(401, "unknown device token");
        seen(d, body, clientId);
        d.heartbeats++;
        return syncReply(d, null);
    }

    private void seen(Device d, JsonObject body, String clientId) {
        if (body.has("status") && body.get("status").isJsonObject()) d.status = body.getAsJsonObject("status").deepCopy();
        if (clientId != null) d.clientId = clientId;
        d.lastSeen = System.currentTimeMillis();
    }

    /** Reply shared by register and heartbeat; hands out each pending command once. */
    private JsonObject syncReply(Device d, String token) {
        JsonObject r = new JsonObject();
        if (token != null) r.addProperty("device_token", token);
        if (settings != null && Http.num(d.status, "config_version", 0) < configVersion) {
            r.add("settings", settings.deepCopy());
            r.addProperty("config_version", configVersion);
        }
        r.addProperty("support_unread", unread(d.id));
        JsonArray commands = new JsonArray();
        for (JsonObject c : broadcast) {
            if (d.delivered.add(Http.str(c, "id"))) commands.add(c.deepCopy());
        }
        for (JsonObject c : d.pending) commands.add(c.deepCopy());
        d.pending.clear();
        // handing out a BLOCK or UNBLOCK changes this device's block state, as /admin/block does
        for (JsonElement e : commands) {
            String type = Http.str(e.getAsJsonObject(), "type");
            if ("BLOCK".equals(type) || "UNBLOCK".equals(type)) {
                setBlocked(d.id, "BLOCK".equals(type), Http.str(e.getAsJsonObject().getAsJsonObject("payload"), "reason"));
            }
        }
        r.addProperty("blocked", d.blocked);
        r.addProperty("blocked_reason", d.blockedReason);
        r.add("commands", commands);
        return r;
    }

    private JsonObject commandResult(JsonObject body, String token) {
        String id = Http.str(body, "command_id");
        if (id == null) throw Http.error(400, "command_id required");
        storeResult(id, Http.str(body, "result"), Http.str(body, "message"), deviceOf(null, token), "result");
        return ok();
    }

    private JsonObject commandAck(String path, JsonObject body, String token) {
        String id = path.substring("/api/v1/device/commands/".length(), path.length() - "/ack".length());
        storeResult(id, Http.str(body, "result"), Http.str(body, "detail"), deviceOf(Http.str(body, "device_id"), token), "ack");
        return ok();
    }

    private void storeResult(String commandId, String result, String message, String deviceId, String via) {
        JsonObject r = new JsonObject();
        r.addProperty("command_id", commandId);
        r.addProperty("result", result);
        r.addProperty("message", message);
        r.addProperty("device_id", deviceId);
        r.addProperty("via", via);
        r.addProperty("received_at", System.currentTimeMillis());
        results.add(r);
    }

    private JsonObject uploadLog(JsonObject body, String token) {
        JsonElement log = body.get("log");
        if (log == null || log.isJsonNull()) throw Http.error(400, "log required");
        String text = log.isJsonPrimitive() ? log.getAsString() : log.toString();
        logs.computeIfAbsent(deviceOf(Http.str(body, "device_id"), token), k -> new ArrayList<>()).add(text);
        return ok();
    }

    private JsonObject supportMessage(JsonObject body, String token) {
        String text = Http.str(body, "text");
        if (text == null || text.isBlank()) throw Http.error(400, "text required");
        String kind = Http.str(body, "kind");
        long chid = Http.num(body, "channel_chid", 0);
        Message m = addMessage(deviceOf(Http.str(body, "device_id"), token), "in",
                kind == null || kind.isBlank() ? "chat" : kind, text,
                chid > 0 ? (int) chid : null, Http.str(body, "channel_name"), null);
        JsonObject r = new JsonObject();
        r.add("message", m.toJson());
        return r;
    }

    private JsonObject supportHistory(JsonObject body, String token) {
        String id = deviceOf(Http.str(body, "device_id"), token);
        long after = Http.num(body, "after_id", 0);
        JsonArray list = new JsonArray();
        for (Message m : messages) if (m.deviceId.equals(id) && m.id > after) list.add(m.toJson());
        JsonObject r = new JsonObject();
        r.add("messages", list);
        r.addProperty("unread", unread(id));
        return r;
    }

    private JsonObject supportRead(JsonObject body, String token) {
        String id = deviceOf(Http.str(body, "device_id"), token);
        for (Message m : messages) if (m.deviceId.equals(id) && "out".equals(m.direction)) m.read = true;
        JsonObject r = ok();
        r.addProperty("unread", 0);
        return r;
    }

    // ── admin HTTP calls ────────────────────────────────────────────────────

    private Object admin(String path, JsonObject b) {
        switch (path) {
            case "/admin/commands": {
                Map<String, Object> payload = b.has("payload") && b.get("payload").isJsonObject()
                        ? Http.GSON.fromJson(b.get("payload"), MAP) : null;
                String type = Http.str(b, "type");
                if (type == null || type.isBlank()) throw Http.error(400, "type required");
                JsonObject r = new JsonObject();
                r.addProperty("id", queueCommand(Http.str(b, "device_id"), type, payload));
                return r;
            }
            case "/admin/block": {
                String id = Http.str(b, "device_id");
                if (id == null || id.isBlank()) throw Http.error(400, "device_id required");
                setBlocked(id, !b.has("blocked") || b.get("blocked").getAsBoolean(), Http.str(b, "reason"));
                return deviceJson(devices.get(canonical(id)));
            }
            case "/admin/settings": {
                if (!b.has("settings") || !b.get("settings").isJsonObject()) throw Http.error(400, "settings object required");
                pushSettings(Http.GSON.fromJson(b.get("settings"), MAP), Http.num(b, "config_version", configVersion + 1));
                JsonObject r = ok();
                r.addProperty("config_version", configVersion);
                return r;
            }
            case "/admin/support/reply": {
                String id = Http.str(b, "device_id"), text = Http.str(b, "text");
                if (id == null || id.isBlank() || text == null || text.isBlank()) throw Http.error(400, "device_id and text required");
                JsonObject r = new JsonObject();
                r.add("message", Http.GSON.toJsonTree(addReply(id, text, Http.str(b, "admin_name"))));
                return r;
            }
            default:
                throw Http.error(404, "not found: POST " + path);
        }
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private static String canonical(String id) {
        return id == null || id.isBlank() ? "N/A" : id;
    }

    private Device device(String id) {
        return devices.computeIfAbsent(canonical(id), Device::new);
    }

    private Device byToken(String token) {
        for (Device d : devices.values()) if (token.equals(d.token)) return d;
        return null;
    }

    /** The device a call belongs to: its body's device_id, else the owner of its X-Device-Token. */
    private String deviceOf(String bodyId, String token) {
        if (bodyId != null && !bodyId.isBlank()) return bodyId;
        Device owner = token == null ? null : byToken(token);
        return owner != null ? owner.id : canonical(bodyId);
    }

    private Message addMessage(String deviceId, String direction, String kind, String text,
                               Integer chid, String channelName, String adminName) {
        Message m = new Message();
        m.id = nextMessage++;
        m.deviceId = deviceId;
        m.direction = direction;
        m.kind = kind;
        m.text = text;
        m.channelChid = chid;
        m.channelName = channelName;
        m.adminName = adminName;
        m.createdAt = Instant.now();
        messages.add(m);
        return m;
    }

    private int unread(String deviceId) {
        int n = 0;
        for (Message m : messages) if (m.deviceId.equals(deviceId) && "out".equals(m.direction) && !m.read) n++;
        return n;
    }

    private JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("device_id", d.id);
        o.addProperty("token", d.token);
        o.addProperty("client_id", d.clientId);
        o.add("registration", d.registration.deepCopy());
        o.add("status", d.status.deepCopy());
        o.addProperty("blocked", d.blocked);
        o.addProperty("blocked_reason", d.blockedReason);
        o.addProperty("registered_at", d.registeredAt);
        o.addProperty("last_seen", d.lastSeen);
        o.addProperty("heartbeats", d.heartbeats);
        o.addProperty("pending_commands", d.pending.size());
        o.addProperty("support_unread", unread(d.id));
        return o;
    }

    private static Map<String, Object> toMap(JsonObject o) {
        return Http.GSON.fromJson(o, MAP);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
