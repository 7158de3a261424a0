// Stand-in for the app's API server: login / device activation, channel list, EPG, VOD groups,
// titles, search and title metadata, event banners, the week of football fixtures, app release
// check/download, logos (PNG) and media (WAV).
// Everything is computed from the data folder (api/*.json) and the request, on 127.0.0.1.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** One subscriber account from api/accounts.json. */
    private static final class Account {
        String username, password;
        long userId, endTimeMillis;
        boolean vod, events;
    }

    private final File dataDir;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> activationCodes = new ConcurrentHashMap<>(); // code -> username
    private final JsonArray channels, epg, banners, meta;
    private final JsonObject vod, football;
    private final Set<String> media = new HashSet<>();
    private final Map<String, Object> release = new LinkedHashMap<>();
    private volatile String lastClientId;
    private HttpServer http;
    private String base;

    private ApiServer(File dataDir) {
        this.dataDir = dataDir;
        long now = System.currentTimeMillis();
        for (JsonElement e : Http.readJson(dataDir, "api/accounts.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.username = Http.str(o, "username");
            a.password = Http.str(o, "password");
            a.userId = Http.num(o, "user_id", 0);
            a.vod = o.has("vod") && o.get("vod").getAsBoolean();
            a.events = o.has("events") && o.get("events").getAsBoolean();
            a.endTimeMillis = now + Http.num(o, "expires_in_days", 30) * DAY_MS;
            accounts.add(a);
        }
        channels = Http.readJson(dataDir, "api/channels.json").getAsJsonArray();
        epg = Http.readJson(dataDir, "api/epg.json").getAsJsonArray();
        banners = Http.readJson(dataDir, "api/banners.json").getAsJsonArray();
        vod = Http.readJson(dataDir, "api/vod.json").getAsJsonObject();
        meta = Http.readJson(dataDir, "api/meta.json").getAsJsonArray();
        football = Http.readJson(dataDir, "api/football.json").getAsJsonObject();
        for (JsonElement m : Http.readJson(dataDir, "api/media.json").getAsJsonObject().getAsJsonArray("media")) {
            media.add(m.getAsString());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> rel = Http.GSON.fromJson(Http.readJson(dataDir, "api/release.json"), Map.class);
        release.putAll(rel);
    }

    /** Starts the server on 127.0.0.1:port (0 = ephemeral), state seeded from dataDir. */
    public static ApiServer start(File dataDir, int port) {
        ApiServer s = new ApiServer(dataDir);
        s.http = Http.serve(port, "stub-api", s::route);
        s.base = Http.baseUrl(s.http);
        return s;
    }

    public String baseUrl() { return base; }

    public void stop() { Http.stop(http); }

    /** Last X-Client-Id header seen on any request (null if none yet). */
    public String lastClientId() { return lastClientId; }

    /** Adds (or re-points) an activation code for an existing account. */
    public void addActivationCode(String code, String username) {
        if (findAccount(username) == null) throw new IllegalArgumentException("unknown account: " + username);
        activationCodes.put(normalizeCode(code), username);
    }

    /** Merges keys into the release JSON (versionCode, versionName, changeLog, force, md5). */
    public synchronized void setRelease(Map<String, Object> changes) { release.putAll(changes); }

    // ── routing ─────────────────────────────────────────────────────────────

    private void route(HttpExchange ex) throws Exception {
        String clientId = ex.getRequestHeaders().getFirst("X-Client-Id");
        if (clientId != null) lastClientId = clientId;
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());

        if (path.equals("/api/v1/app/auth") && post) auth(ex);
        else if (path.equals("/api/v1/app/activate") && post) activate(ex);
        else if (path.equals("/admin/activate") && post) adminActivate(ex);
        else if (path.equals("/admin/release") && post) adminRelease(ex);
        else if (post) throw Http.error(404, "not found: POST " + path);
        else if (path.equals("/api/v1/channels")) Http.json(ex, 200, withBase(channels));
        else if (path.equals("/api/v1/epg")) Http.json(ex, 200, epgNow());
        else if (path.equals("/api/v1/vod/tags")) Http.json(ex, 200, withBase(vodGroups()));
        else if (path.startsWith("/api/v1/vod/tag/")) Http.json(ex, 200, withBase(vodTag(path.substring(16))));
        else if (path.equals("/api/v1/vod/search")) Http.json(ex, 200, withBase(vodSearch(Http.query(ex).get("q"))));
        else if (path.equals("/api/v1/vod/meta")) Http.json(ex, 200, withBase(vodMeta(Http.query(ex))));
        else if (path.equals("/api/v1/events")) Http.json(ex, 200, withBase(banners));
        else if (path.equals("/api/v1/football")) Http.json(ex, 200, withBase(footballWeek()));
        else if (path.equals("/api/v1/release")) Http.json(ex, 200, releaseJson());
        else if (path.equals("/api/v1/release/app.apk")) Http.media(ex, "application/vnd.android.package-archive", apkBytes(), false);
        else if (path.startsWith("/img/") && path.endsWith(".png")) Http.bytes(ex, 200, "image/png", Http.png(path.substring(5)));
        else if (path.startsWith("/media/") && path.endsWith(".wav")) mediaFile(ex, path.substring(7, path.length() - 4));
        else if (path.startsWith("/iptv/")) iptv(ex, path.substring(6).split("/"));
        else throw Http.error(404, "not found: " + path);
    }

    private String withBase(JsonElement data) {
        return Http.GSON.toJson(data).replace("{base}", base);
    }

    // ── login / activation ──────────────────────────────────────────────────

    private void auth(HttpExchange ex) throws IOException {
        Map<String, String> f = Http.fields(ex);
        String user = f.getOrDefault("username", "").trim();
        String pass = f.getOrDefault("password", "");
        Account a = findAccount(user);
        if (a == null || !a.password.equals(pass)) {
            Http.json(ex, 401, failure(101, "Usuário ou senha inválidos"));
        } else if (a.endTimeMillis < System.currentTimeMillis()) {
            Http.json(ex, 403, failure(102, "Assinatura expirada"));
        } else {
            Http.json(ex, 200, authInfo(a, "Login efetuado"));
        }
    }

    private void activate(HttpExchange ex) throws IOException {
        String code = normalizeCode(Http.fields(ex).getOrDefault("code", ""));
        String username = activationCodes.get(code);
        Account a = username == null ? null : findAccount(username);
        if (a == null) {
            Http.json(ex, 403, failure(103, "Aparelho não ativado (código " + code + ")"));
        } else if (a.endTimeMillis < System.currentTimeMillis()) {
            Http.json(ex, 403, failure(102, "Assinatura expirada"));
        } else {
            Http.json(ex, 200, authInfo(a, "Aparelho ativado"));
        }
    }

    private void adminActivate(HttpExchange ex) throws IOException {
        JsonObject b = Http.jsonBody(ex);
        String code = Http.str(b, "code"), username = Http.str(b, "username");
        if (code == null || normalizeCode(code).isEmpty() || findAccount(username) == null) {
            throw Http.error(400, "need {code, username} of an existing account");
        }
        addActivationCode(code, username);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        ok.addProperty("code", normalizeCode(code));
        ok.addProperty("username", username);
        Http.json(ex, 200, ok);
    }

    private Account findAccount(String username) {
        for (Account a : accounts) if (a.username.equals(username)) return a;
        return null;
    }

    private static String normalizeCode(String code) {
        return code == null ? "" : code.replace("-", "").replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    private static JsonObject failure(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("result", "error");
        o.addProperty("message", message);
        return o;
    }

    private JsonObject authInfo(Account a, String message) {
        JsonObject service = new JsonObject();
        service.addProperty("auth_url", base + "/p2p/auth");
        service.addProperty("domain_suffix", "standin.local");
        service.addProperty("mk_broker", "127.0.0.1");
        service.addProperty("ch_url", base + "/api/v1/channels");
        service.addProperty("epg_url", base + "/api/v1/epg");
        service.addProperty("update_url", base + "/api/v1/release");
        if (a.vod) {
            service.addProperty("vod_tag_url", base + "/api/v1/vod/tags");
            service.addProperty("vod_search_url", base + "/api/v1/vod/search");
            service.addProperty("vod_url", base + "/api/v1/vod/meta");
        }
        if (a.events) {
            service.addProperty("event_url", base + "/api/v1/events");
            service.addProperty("football_url", base + "/api/v1/football");
        }
        service.addProperty("enabledVoD", a.vod);

        JsonObject keys = new JsonObject();
        keys.addProperty("user_id", String.valueOf(a.userId));

        JsonObject user = new JsonObject();
        user.addProperty("userId", a.userId);
        user.addProperty("userName", a.username);
        user.addProperty("endTimeMillis", a.endTimeMillis);

        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("result", "ok");
        o.addProperty("message", message);
        o.add("service", service);
        o.add("keys", keys);
        o.add("user", user);
        return o;
    }

    // ── EPG ─────────────────────────────────────────────────────────────────

    /** Programmes are stored as minutes relative to now; turn them into ISO UTC times. */
    private JsonArray epgNow() {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        JsonArray out = new JsonArray();
        for (JsonElement e : epg) {
            JsonObject ch = e.getAsJsonObject();
            JsonArray progs = new JsonArray();
            for (JsonElement p : ch.getAsJsonArray("programmes")) {
                JsonObject po = p.getAsJsonObject();
                Instant start = now.plus(Http.num(po, "start_min", 0), ChronoUnit.MINUTES);
                Instant end = start.plus(Http.num(po, "duration_min", 30), ChronoUnit.MINUTES);
                JsonObject prog = new JsonObject();
                prog.addProperty("name", Http.str(po, "name"));
                prog.addProperty("time", ISO.format(start));
                prog.addProperty("endTime", ISO.format(end));
                progs.add(prog);
            }
            JsonObject item = new JsonObject();
            item.add("id", ch.get("id"));
            item.add("epg", progs);
            out.add(item);
        }
        return out;
    }

    // ── football ────────────────────────────────────────────────────────────

    /** Minutes from kick-off to the final whistle, with the 15-minute break. */
    private static final long MATCH_MIN = 105;
    private static final String[] WEEKDAYS =
            {"Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo"};

    /**
     * The seven days from today with their matches, in the shape of the app's GamesWeek. Kick-offs
     * are stored as minutes relative to now, so the clock makes a match finished, live or ahead; a
     * match goes under its local day (one begun before today under today), and its score is sent
     * only once it has started.
     */
    private JsonObject footballWeek() {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        JsonObject leagues = football.getAsJsonObject("leagues");
        List<JsonArray> byDay = new ArrayList<>();
        for (int i = 0; i < 7; i++) byDay.add(new JsonArray());
        for (JsonElement e : football.getAsJsonArray("matches")) {
            JsonObject in = e.getAsJsonObject();
            Instant kickoff = now.plus(Http.num(in, "start_min", 0), ChronoUnit.MINUTES);
            long day = Math.max(0, ChronoUnit.DAYS.between(today, kickoff.atZone(zone).toLocalDate()));
            if (day >= byDay.size()) continue;
            long played = ChronoUnit.MINUTES.between(kickoff, now);
            String state = played < 0 ? "pre" : played < MATCH_MIN ? "in" : "post";
            JsonObject league = leagues.getAsJsonObject(Http.str(in, "league"));
            JsonObject m = new JsonObject();
            m.addProperty("id", Http.str(in, "id"));
            m.addProperty("league", Http.str(in, "league"));
            m.addProperty("leagueName", Http.str(league, "name"));
            m.addProperty("leagueShort", Http.str(league, "short"));
            m.addProperty("leagueLogo", Http.str(league, "logo"));
            m.addProperty("date", ISO.format(kickoff));
            m.addProperty("state", state);
            m.addProperty("completed", state.equals("post"));
            // the match clock stands at 45' during the break
            m.addProperty("clock", state.equals("in") ? Math.min(played <= 45 ? played : Math.max(45, played - 15), 90) + "'" : "");
            m.addProperty("detail", state.equals("post") ? "Fim de jogo" : "");
            m.add("home", team(in, 0, state));
            m.add("away", team(in, 1, state));
            for (String key : new String[] {"venue", "city", "round", "headline"}) m.add(key, in.get(key));
            byDay.get((int) day).add(m);
        }
        JsonArray days = new JsonArray();
        for (int i = 0; i < byDay.size(); i++) {
            LocalDate date = today.plusDays(i);
            JsonObject d = new JsonObject();
            d.addProperty("date", date.toString());
            d.addProperty("label", i == 0 ? "Hoje" : i == 1 ? "Amanhã" : WEEKDAYS[date.getDayOfWeek().getValue() - 1]);
            d.add("matches", byDay.get(i));
            days.add(d);
        }
        JsonObject week = new JsonObject();
        week.addProperty("generatedAt", ISO.format(now));
        week.add("days", days);
        return week;
    }

    /** Side 0 (home) or 1 (away) of a stored match, with its score once the match has begun. */
    private JsonObject team(JsonObject match, int side, String state) {
        String id = Http.str(match, side == 0 ? "home" : "away");
        JsonObject t = football.getAsJsonObject("teams").getAsJsonObject(id).deepCopy();
        t.addProperty("id", id);
        t.addProperty("logo", "{base}/img/team-" + id + ".png");
        JsonArray score = match.getAsJsonArray("score");
        if (!state.equals("pre") && score != null) {
            t.add("score", score.get(side));
            t.addProperty("winner", state.equals("post") && score.get(side).getAsInt() > score.get(1 - side).getAsInt());
        }
        return t;
    }

    // ── VOD ─────────────────────────────────────────────────────────────────

    private JsonArray vodGroups() {
        JsonArray out = new JsonArray();
        for (JsonElement g : vod.getAsJsonArray("groups")) {
            JsonObject go = g.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement t : go.getAsJsonArray("items")) {
                JsonObject to = t.getAsJsonObject();
                String name = Http.str(to, "name");
                JsonObject item = new JsonObject();
                item.add("_id", to.get("_id"));
                item.add("name", initName(name));
                item.add("description", initName(name + ":" + Http.str(to, "kind")));
                item.addProperty("url", "{base}/api/v1/vod/tag/" + to.get("_id").getAsString());
                item.add("type", to.get("type"));
                items.add(item);
            }
            JsonObject group = new JsonObject();
            group.add("groupId", go.get("groupId"));
            group.add("groupName", go.get("groupName"));
            group.add("items", items);
            out.add(group);
        }
        return out;
    }

    private static JsonObject initName(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Init", text);
        return o;
    }

    private JsonArray vodTag(String idText) {
        long id;
        try {
            id = Long.parseLong(idText);
        } catch (NumberFormatException e) {
            throw Http.error(404, "unknown tag: " + idText);
        }
        boolean known = false;
        for (JsonElement g : vod.getAsJsonArray("groups")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("items")) {
                if (Http.num(t.getAsJsonObject(), "_id", -1) == id) known = true;
            }
        }
        if (!known) throw Http.error(404, "unknown tag: " + idText);
        JsonArray out = new JsonArray();
        for (JsonElement t : vod.getAsJsonArray("titles")) {
            for (JsonElement tag : t.getAsJsonObject().getAsJsonArray("tags")) {
                if (tag.getAsLong() == id) { out.add(publicTitle(t.getAsJsonObject())); break; }
            }
        }
        return out;
    }

    private JsonArray vodSearch(String q) {
        JsonArray out = new JsonArray();
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) return out;
        for (JsonElement t : vod.getAsJsonArray("titles")) {
            String name = Http.str(t.getAsJsonObject().getAsJsonObject("name"), "Init");
            if (name != null && name.toLowerCase(Locale.ROOT).contains(needle)) out.add(publicTitle(t.getAsJsonObject()));
        }
        return out;
    }

    /**
     * A title's metadata (?chid=&name=&year=&kind=, found by chid and kind) with its season and
     * episode counts, or a season's episodes (?id=&season=); 404 when there is none.
     */
    private JsonObject vodMeta(Map<String, String> q) {
        for (JsonElement e : meta) {
            JsonObject m = e.getAsJsonObject();
            JsonObject seasons = m.getAsJsonObject("season_episodes");
            if (q.containsKey("season")) {
                if (!String.valueOf(Http.num(m, "id", -1)).equals(q.get("id")) || seasons == null || !seasons.has(q.get("season"))) continue;
                JsonObject out = new JsonObject();
                out.add("episodes", seasons.get(q.get("season")));
                return out;
            }
            boolean series = "tv".equals(Http.str(m, "type"));
            if (!String.valueOf(Http.num(m, "chid", -1)).equals(q.get("chid")) || series != "series".equals(q.get("kind"))) continue;
            JsonObject out = m.deepCopy();
            out.remove("season_episodes");
            if (seasons != null) {
                int episodes = 0;
                for (String season : seasons.keySet()) episodes += seasons.getAsJsonArray(season).size();
                out.addProperty("seasons", seasons.size());
                out.addProperty("episodes", episodes);
            }
            return out;
        }
        throw Http.error(404, "no metadata for " + q);
    }

    /** A title as the app sees it (the data-only "tags" key removed). */
    private static JsonObject publicTitle(JsonObject title) {
        JsonObject copy = title.deepCopy();
        copy.remove("tags");
        return copy;
    }

    // ── release ─────────────────────────────────────────────────────────────

    private synchronized JsonObject releaseJson() {
        byte[] apk = apkBytes();
        Object md5 = release.get("md5");
        JsonObject o = new JsonObject();
        o.add("versionCode", Http.GSON.toJsonTree(release.get("versionCode")));
        o.add("versionName", Http.GSON.toJsonTree(release.get("versionName")));
        o.addProperty("url", base + "/api/v1/release/app.apk");
        o.addProperty("md5", md5 == null || "auto".equals(md5) ? md5Hex(apk) : String.valueOf(md5));
        o.addProperty("size", apk.length);
        o.add("changeLog", Http.GSON.toJsonTree(release.get("changeLog")));
        o.add("force", Http.GSON.toJsonTree(Boolean.TRUE.equals(release.get("force"))));
        return o;
    }

    private void adminRelease(HttpExchange ex) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> changes = Http.GSON.fromJson(Http.jsonBody(ex), Map.class);
        setRelease(changes);
        Http.json(ex, 200, releaseJson());
    }

    private synchronized byte[] apkBytes() {
        try {
            return Files.readAllBytes(new File(dataDir, "api/app.apk").toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── media ───────────────────────────────────────────────────────────────

    private void mediaFile(HttpExchange ex, String name) throws IOException {
        if (!media.contains(name)) throw Http.error(404, "no such stream: " + name);
        // A title is paced, so the VOD player's position moves with the clock (Robolectric's
        // AudioTrack plays whatever it is given at once); a channel is sent whole.
        Http.media(ex, "audio/wav", Http.wav(name), vod.toString().contains("/media/" + name + ".wav"));
    }

    /** /iptv/<user>/<pass>/<file>: served only when user/pass match an account. */
    private void iptv(HttpExchange ex, String[] parts) throws IOException {
        if (parts.length != 3) throw Http.error(404, "expected /iptv/<user>/<pass>/<file>");
        Account a = findAccount(parts[0]);
        if (a == null || !a.password.equals(parts[1])) throw Http.error(403, "invalid IPTV credentials");
        Http.media(ex, "audio/wav", Http.wav("iptv-" + parts[2]), false);
    }
}
