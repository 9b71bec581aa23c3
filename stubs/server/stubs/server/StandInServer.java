/*
 * A stand-in for the app's server, for this machine only: a small HTTP server on a loopback port that answers every
 * endpoint the app calls (the app/api services under /v1/ and the older com/cyrarex GetJson paths under /graph/v1/)
 * in the app's envelope, from the catalog stubs/server/catalog.json. It issues and checks tokens (commons/token
 * verifies md5(APPJNI_STRING_1 + timestamp + DeviceID)), login codes (activated by POST /_control/activate?code=&user=,
 * the step a person takes on a phone), favourites and viewed logs per user, and serves tracking pixels, VAST
 * documents, RC4-encrypted timed lyric files, placeholder images and small generated media files.
 * Its users are never VIP; only test code may make one paid (makeVip). Run: java stubs.server.StandInServer [port]
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Every request goes through handle, which routes by path prefix to the app API, the older numeric
 * API, the activation endpoint or the generated files. All state is in memory and is gone after
 * stop. The catalog is read once in the constructor. Tokens, login codes, favourites and viewed
 * logs are shared by the pool's handler threads, which is why they sit in concurrent or
 * synchronized collections.
 */
public final class StandInServer {
    // Status codes of the app's envelope (NetworkStatusCode) and of the older screens (213 = token expired).
    static final int OK = 0, TOKEN_INVALID = 200, NOT_LOGGED_IN = 212, TOKEN_EXPIRED = 213, NO_DATA = 224,
            SONG_IN_PLAYLIST = 234, FULL = 237, SONG_ADDED = 248, VIDEO_ADDED = 258, VIDEO_IN_FAVORITE = 259, CODE_EXPIRED = 274;
    /**
     * addFavourite answers FULL once a set already holds this many keys, so a user keeps at most
     * 50 favourite videos and, separately, 50 favourite songs.
     */
    static final int FAVORITE_LIMIT = 50;

    private final HttpServer http;
    private final JsonObject catalog;
    /**
     * Maps each key to its item across songs, videos, karaokeVideos and playlists. It is written
     * only in the constructor and then only read. If a key appears in two lists, the later list in
     * that order wins.
     */
    private final Map<String, JsonObject> byKey = new LinkedHashMap<>();
    /**
     * Maps a token to its session. A token from commons/token has no user. checkCode and
     * users/logout each add a new token rather than changing an existing session's user.
     */
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    /**
     * Maps each six-digit code to its state. checkCode removes an entry only when it succeeds, so
     * an expired code stays in the map and keeps being answered as expired.
     */
    private final Map<String, LoginCode> codes = new ConcurrentHashMap<>();
    /**
     * Holds only the names in the catalog's "users" object, and no endpoint adds to it. activate
     * and checkCode can therefore only ever bind one of these names.
     */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /**
     * tracking keeps the raw query string of each /track hit, in order of arrival. guestViewed
     * takes the logs/viewed entries sent with a token that has no user.
     */
    private final List<String> tracking = new CopyOnWriteArrayList<>(), guestViewed = new CopyOnWriteArrayList<>();
    /**
     * The default is 5 * 60 * 1000 = 300000 ms. newCode reads it when it stamps a code, so a
     * change affects only codes issued afterwards.
     */
    private volatile long codeLifetimeMillis = 5 * 60 * 1000;
    /**
     * It is volatile because a handler thread writes it and test code reads it from another
     * thread.
     */
    private volatile String language;
    private final String root;

    /**
     * A session stays tied to the DeviceID it was issued for, and a null user means a guest. stale
     * is set only by expireTokens, and nothing clears it again.
     */
    static final class Session { final String deviceId; volatile String user; volatile boolean stale; Session(String d, String u) { deviceId = d; user = u; } }
    /**
     * expires is an absolute epoch time in milliseconds. user stays null until activate sets it,
     * and checkCode answers "waiting" until then.
     */
    static final class LoginCode { final long expires; volatile String user; LoginCode(long e) { expires = e; } }
    /**
     * vip starts false and only makeVip sets it. The favourite sets keep insertion order, so
     * users/my-video and the favourite playlist list items in the order they were added, and the
     * sets refuse duplicates.
     */
    static final class User {
        final String name; final String displayName; volatile boolean vip;
        final Set<String> videos = Collections.synchronizedSet(new LinkedHashSet<>());
        final Set<String> songs = Collections.synchronizedSet(new LinkedHashSet<>());
        final List<String> viewed = new CopyOnWriteArrayList<>();
        User(String n, String d) { name = n; displayName = d; }
    }

    /**
     * The catalog must hold the arrays songs, videos, karaokeVideos and playlists and the object
     * users. A missing one makes getAsJsonArray return null and the loop throw, so the server
     * never binds.
     */
    private StandInServer(int port, Path catalogFile) throws IOException {
        // Files.readString decodes the catalog as UTF-8.
        catalog = JsonParser.parseString(Files.readString(catalogFile)).getAsJsonObject();
        for (String list : new String[]{"songs", "videos", "karaokeVideos", "playlists"})
            for (JsonElement e : catalog.getAsJsonArray(list)) byKey.put(str(e, "key"), e.getAsJsonObject());
        // Each entry maps a login name to a display name given as a JSON string, e.g. "demo":
        // "Demo".
        for (Map.Entry<String, JsonElement> u : catalog.getAsJsonObject("users").entrySet())
            users.put(u.getKey(), new User(u.getKey(), u.getValue().getAsString()));
        // The server binds the loopback address only. A backlog of 0 leaves the queue length to
        // the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context at "/" sends every path to handle, which does all the routing itself.
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; }));
        http.start();
        // root is built after start, from the bound address. With port 0 the real port is known
        // only at this point.
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with stubs/server/catalog.json (run from the project root). */
    public static StandInServer start(int port) throws IOException {
        // The system property standin.catalog can replace the path. The default path is relative,
        // so it resolves against the working directory.
        return new StandInServer(port, Paths.get(System.getProperty("standin.catalog", "stubs/server/catalog.json")));
    }

    public static void main(String[] args) throws IOException {
        // The port comes from the first argument, otherwise from the property standin.port,
        // otherwise 8765. A non-numeric argument throws NumberFormatException, while a bad
        // property falls back to 8765.
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8765));
        System.out.println("Stand-in server: -Dapi.base.url=" + s.appBaseUrl() + " -Dcyrarex.api.root=" + s.graphBaseUrl());
        System.out.println("Activate a login code: curl -X POST '" + s.root + "_control/activate?code=CODE&user=demo'");
    }

    /**
     * The trailing slash lets callers append "videos/..." directly. graphBaseUrl has no trailing
     * slash, so its callers add one before the path.
     */
    public String appBaseUrl() { return root + "v1/"; }
    public String graphBaseUrl() { return root + "graph/v1"; }
    public int port() { return http.getAddress().getPort(); }
    /**
     * stop(0) stops at once, without waiting for exchanges still in progress.
     */
    public void stop() { http.stop(0); }

    // ---- for tests only (not reachable over HTTP) ----
    /** Makes a user paid. Only test code may call this; the server never answers VIP on its own. */
    public void makeVip(String user) { users.get(user).vip = true; }
    /** Marks every issued token stale: the next call with one answers the token-error code. */
    public void expireTokens() { tokens.values().forEach(s -> s.stale = true); }
    /**
     * With a lifetime of 0, a code passes checkCode only within the millisecond it was issued,
     * because expiry needs expires < now.
     */
    public void setCodeLifetimeMillis(long millis) { codeLifetimeMillis = millis; }
    /**
     * Returns the live list, so the caller also sees later hits. Iterating it works on a snapshot
     * because the list is copy-on-write.
     */
    public List<String> trackingHits() { return tracking; }
    /** The language last posted to commons/settings (null before any). */
    public String language() { return language; }
    /** Sets the catalog's version answer (latest and minimum versions), e.g. to show the update dialog. */
    public void setVersions(String latest, String minimum) {
        // Changes the loaded catalog in place. version() reads it on every request, so the next
        // commons/version already answers with the new values.
        catalog.getAsJsonObject("version").addProperty("latest", latest);
        catalog.getAsJsonObject("version").addProperty("minimum", minimum);
    }
    /** "TYPE:key" entries of logs/viewed for a user (null = calls made without a login). */
    public List<String> viewedLog(String user) { return user == null ? guestViewed : users.get(user).viewed; }
    /**
     * Returns the user's live set. An unknown user name makes users.get return null and the call
     * throw NullPointerException.
     */
    public Set<String> favouriteVideos(String user) { return users.get(user).videos; }
    public Set<String> favouriteSongs(String user) { return users.get(user).songs; }
    /** Activates a login code for a user, as POST /_control/activate does. */
    public boolean activate(String code, String user) {
        // Returns false for an unknown code, an expired code or a name not in users. A code
        // already activated but not yet consumed by checkCode can be activated again, and the
        // later user replaces the earlier one.
        LoginCode c = codes.get(code);
        // A code is still accepted in the very millisecond of its expiry, because the test is a
        // strict expires < now.
        if (c == null || c.expires < System.currentTimeMillis() || !users.containsKey(user)) return false;
        // This only marks the code. The app's next users/check-key-login call is what issues the
        // user token.
        c.user = user;
        return true;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        // A RuntimeException from any route becomes a 500 whose body is the exception's text. An
        // IOException passes up to the HttpServer.
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            // Only POST bodies are read. They are parsed as form data and merged over the query,
            // so a body field overrides a query field of the same name.
            if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // The prefix is cut off before dispatch, e.g. /v1/videos/genre/3 reaches app as
            // "videos/genre/3". The token comes from the x-nct-token header and the home page size
            // from the "size" header. /graph/v1/ is cut the same way. Every other known prefix
            // answers a fixed content type, and unknown paths answer 404.
            if (path.startsWith("/v1/")) json(ex, app(path.substring(4), q, ex.getRequestHeaders().getFirst("x-nct-token"), ex.getRequestHeaders().getFirst("size")));
            else if (path.startsWith("/graph/v1/")) json(ex, graph(path.substring(10), q));
            else if (path.startsWith("/_control/activate")) send(ex, activate(q.get("code"), q.get("user")) ? 200 : 404, "text/plain", "ok\n".getBytes());
            else if (path.startsWith("/track")) { tracking.add(ex.getRequestURI().getRawQuery()); send(ex, 200, "image/gif", GIF); }
            else if (path.startsWith("/vast/")) send(ex, 200, "application/xml", vast(path.endsWith("wrapper.xml")).getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/lyric/")) lyricFile(ex, path.substring(7).replace(".lrc", ""));
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", image(path));
            else if (path.startsWith("/media/")) media(ex, path.substring(7));
            else send(ex, 404, "text/plain", "not found\n".getBytes());
        } catch (RuntimeException e) {
            // The stack trace goes to the server's standard error, so it can be found in the
            // console.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A pair without '=' gives the key an empty value, and a repeated key keeps its last value.
     * For example "a=1&b&a=3" gives {a=3, b=""}. A null or empty string gives an empty map, which
     * handle can still add to.
     */
    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    /**
     * URLDecoder turns '+' into a space. A malformed %-escape throws IllegalArgumentException,
     * which handle answers with 500.
     */
    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An empty body is sent with length -1, which HttpExchange treats as "no body". A length of 0
     * would mean chunked encoding instead. Closing the stream completes the exchange.
     */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /**
     * The envelope always has the keys code, msg and data. A null data is stored as JSON null
     * instead of leaving the key out.
     */
    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok(JsonElement data) { return envelope(OK, "Success", data); }

    // ---- tokens ----
    /** commons/token: a token when md5 = md5(APPJNI_STRING_1 + timestamp + deviceinfo.DeviceID), else null. */
    private JsonElement issueToken(Map<String, String> q) {
        // If this environment variable is unset, every token request fails. The server then never
        // holds a token, so every other API call fails too.
        String secret = System.getenv("APPJNI_STRING_1");
        // deviceinfo is a JSON text parameter. When it is missing, "{}" yields a null DeviceID and
        // the request is refused. Malformed JSON throws and is answered with 500.
        String deviceId = str(JsonParser.parseString(q.getOrDefault("deviceinfo", "{}")), "DeviceID");
        // The check recomputes the hash from the secret, the timestamp text as sent (a missing
        // timestamp becomes "null") and the DeviceID. It then compares the hex digest with the md5
        // parameter, ignoring case.
        if (secret == null || deviceId == null || !md5(secret + q.get("timestamp") + deviceId).equalsIgnoreCase(q.getOrDefault("md5", ""))) return null;
        // A random UUID with its four dashes removed, i.e. 32 hex characters. The same form is
        // used for every token and session the server issues.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Session(deviceId, null));
        return tokenInfo(token, deviceId);
    }

    /**
     * commons/settings, users/logout and checkCode's accessToken all return this same shape.
     */
    private static JsonObject tokenInfo(String token, String deviceId) {
        return pairs("jwtToken", token, "deviceId", deviceId, "provider", "store");
    }

    /**
     * The result is lowercase hex, two digits per byte, 32 characters in all. %02x on a Byte
     * prints its unsigned value, so a negative byte still gives exactly two digits.
     */
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- the app's API (app/api services) ----
    private JsonObject app(String p, Map<String, String> q, String token, String sizeHeader) {
        // commons/token is the only route that needs no token, since it is where tokens come from.
        if (p.equals("commons/token")) {
            JsonElement t = issueToken(q);
            return t == null ? envelope(TOKEN_INVALID, "Invalid signature", null) : ok(t);
        }
        // A missing or unknown token is checked first and answers 200 (TOKEN_INVALID). Only a
        // known but stale token answers 213 (TOKEN_EXPIRED), so the app can tell the two cases
        // apart.
        Session s = token == null ? null : tokens.get(token);
        if (s == null) return envelope(TOKEN_INVALID, "Invalid token", null);
        if (s.stale) return envelope(TOKEN_EXPIRED, "Token expired", null);
        User user = s.user == null ? null : users.get(s.user);
        // Paging defaults to page 1 and 10 items per page. num also falls back to these for values
        // that are not numbers.
        int page = num(q.get("pageindex"), 1), size = num(q.get("pagesize"), 10);
        // The case is chosen from the first two segments and id is the last one. For example
        // "videos/genre/3" gives case "videos/genre" and id "3". "videos/v01" matches no case and
        // is handled after the switch. "commons" gives "commons/" and an empty id.
        String[] seg = p.split("/");
        String id = seg.length > 1 ? seg[seg.length - 1] : "";
        // Every case returns. Only unmatched paths fall through to the detail routes below.
        switch (seg[0] + "/" + (seg.length > 1 ? seg[1] : "")) {
            // The app's version comes from deviceinfo's AppVersion. When it is absent, version()
            // uses "0".
            case "commons/version": return ok(version(str(JsonParser.parseString(q.getOrDefault("deviceinfo", "{}")), "AppVersion")));
            // A VIP user gets NO_DATA, meaning no event. A guest or non-VIP user gets the text
            // "require-vip".
            case "commons/event": return user != null && user.vip ? envelope(NO_DATA, "No event", null) : ok(new JsonPrimitive("require-vip"));
            case "commons/background": return ok(new JsonPrimitive(root + "img/background.jpg"));
            // The posted language is stored for language(). The reply repeats the caller's own
            // token and device instead of issuing a new one.
            case "commons/settings": language = q.get("language"); return ok(tokenInfo(token, s.deviceId));
            // The page size comes from the "size" request header, 10 when it is absent or not a
            // number. It caps every section of the home answer.
            case "commons/home": return ok(home(num(sizeHeader, 10)));
            case "commons/top20": return ok(top20());
            case "commons/ranking-detail": return rankDetail(id);
            // type "2" selects albumGenres. Any other value, or none, selects videoGenres.
            case "genres/module": return ok(genres("2".equals(q.get("type")) ? "albumGenres" : "videoGenres", false));
            case "searchs/hotkey": return ok(catalog.get("hotKeywords"));
            case "users/get-key-login": return ok(newCode());
            case "users/check-key-login": return checkCode(q.get("key"), s);
            case "karaoke/home": return ok(page(list("karaokeVideos", v -> true, this::video), page, size));
            case "karaoke/list-genre": return ok(genres("karaokeGenres", true));
            case "karaoke/genre": return ok(page(list("karaokeVideos", v -> id.equals(str(v, "kgenre")), this::video), page, size));
            // Returns every karaoke video except the one named by videoKey. When videoKey is
            // missing, nothing is excluded.
            case "karaoke/recommend": return ok(page(list("karaokeVideos", v -> !str(v, "key").equals(q.get("videoKey")), this::video), page, size));
            // Always the first ten related videos: the pageindex and pagesize parameters are not
            // used here.
            case "videos/related": return ok(page(list("videos", related(id, q.get("excludeKeys")), this::video), 1, 10));
            // excludeKeys is a comma-separated list of keys to leave out. Blank entries are
            // dropped.
            case "videos/recommend": return ok(page(list("videos", v -> !csv(q.get("excludeKeys")).contains(str(v, "key")), this::video), page, size));
            case "videos/artist": return ok(page(list("videos", v -> id.equals(str(v, "artistId")), this::video), page, size));
            case "videos/genre": return ok(page(list("videos", v -> id.equals(str(v, "genre")), this::video), page, size));
            case "videos/genres": return ok(genreDetails(id, "videos", this::video, page, size));
            // The key only has to be in byKey. A key without a lyrics entry still answers OK, with
            // empty content.
            case "songs/lyric": return byKey.containsKey(id) ? ok(lyric(id)) : envelope(NO_DATA, "No data", null);
            case "topics/all": return ok(topics());
            case "playlists/genre": return ok(page(list("playlists", v -> id.equals(str(v, "genre")), this::playlist), page, size));
            case "playlists/genres": return ok(genreDetails(id, "playlists", this::playlist, page, size));
            case "searchs/song": return ok(page(list("songs", match(q.get("keyword"), "title", "artist"), this::song), page, size));
            case "searchs/video": return ok(page(list("videos", match(q.get("keyword"), "title", "artist"), this::video), page, size));
            case "searchs/playlist": return ok(page(list("playlists", match(q.get("keyword"), "title", "artist"), this::playlist), page, size));
            case "searchs/suggest": return ok(suggest(q.get("keyword"), "songs", "videos", "playlists"));
            // When the last segment is "artist", the search runs on the artist field. Any other
            // last segment (e.g. "searchs/karaoke/title") searches titles.
            case "searchs/karaoke": return ok(page(list("karaokeVideos", match(q.get("keyword"), "artist".equals(id) ? "artist" : "title"), this::video), page, size));
            case "searchs/karaoke-suggest": return ok(suggest(q.get("keyword"), "karaokeVideos"));
            // Videos come in the order they were added. A favourite whose key is no longer in the
            // catalog is skipped.
            case "users/my-video": return user == null ? notLoggedIn() : ok(page(keys(new ArrayList<>(user.videos), this::video), page, size));
            // The answer holds at most one item: the favourite-songs playlist, without its song
            // list because size is 0. The list is empty when the user has no favourite songs.
            case "users/my-playlist": return user == null ? notLoggedIn() : ok(page(user.songs.isEmpty() ? new JsonArray() : one(favPlaylist(user, 1, 0)), page, size));
            // add-video takes its key from the last path segment. add-song takes the whole
            // songKeys parameter as one key, not split at commas.
            case "users/add-video": return user == null ? notLoggedIn() : addFavourite(user.videos, id, VIDEO_ADDED, VIDEO_IN_FAVORITE);
            case "users/add-song": return user == null ? notLoggedIn() : addFavourite(user.songs, q.get("songKeys"), SONG_ADDED, SONG_IN_PLAYLIST);
            // The old token stops working, and a guest token for the same device replaces it. The
            // user's favourites and logs are left untouched.
            case "users/logout": {
                tokens.remove(token);
                String fresh = UUID.randomUUID().toString().replace("-", "");
                tokens.put(fresh, new Session(s.deviceId, null));
                return ok(tokenInfo(fresh, s.deviceId));
            }
            // The last segment is the item type. For example logs/viewed/SONG with keys=s01,s02
            // appends "SONG:s01" and "SONG:s02" to the user's log, or to guestViewed for a guest
            // token.
            case "logs/viewed": {
                List<String> log = user != null ? user.viewed : guestViewed;
                for (String k : csv(q.get("keys"))) log.add(id + ":" + k);
                return ok(new JsonPrimitive(true));
            }
            default: break;
        }
        // Plain detail paths have exactly two segments, e.g. "videos/v01". The key is looked up in
        // byKey, which holds every list, so no item type is checked.
        if (seg.length == 2 && seg[0].equals("videos")) return byKey.containsKey(id) ? ok(videoDetail(id)) : envelope(NO_DATA, "No data", null);
        if (seg.length == 2 && seg[0].equals("songs")) return byKey.containsKey(id) ? ok(song(byKey.get(id))) : envelope(NO_DATA, "No data", null);
        // topic(id) is built twice here: once for the null test and once for the answer.
        if (seg.length == 2 && seg[0].equals("topics")) return topic(id) == null ? envelope(NO_DATA, "No data", null) : ok(topic(id));
        if (seg.length == 2 && seg[0].equals("playlists")) {
            // "fav-" followed by a known user name, e.g. "fav-demo", gives that user's favourite
            // songs as a paged playlist. This works with any valid token.
            if (id.startsWith("fav-") && users.containsKey(id.substring(4))) return ok(favPlaylist(users.get(id.substring(4)), page, size));
            return byKey.containsKey(id) ? ok(playlistDetail(byKey.get(id), page, size)) : envelope(NO_DATA, "No data", null);
        }
        // An unknown path still gets HTTP 200, with NO_DATA in the envelope and the path in msg.
        return envelope(NO_DATA, "Unknown endpoint " + p, null);
    }

    /** The version answer: 0 none, 1 optional update, 2 forced update, from the app's version against the catalog's. */
    private JsonObject version(String appVersion) {
        // The status is "2" below the minimum, "1" below the latest, otherwise "0". For example,
        // app "1.2" against minimum "1.3" gives "2", and app "1.5" against latest "2.0" gives "1".
        JsonObject v = catalog.getAsJsonObject("version"), o = new JsonObject();
        String app = appVersion == null ? "0" : appVersion;
        o.addProperty("status", compareVersions(app, str(v, "minimum")) < 0 ? "2" : compareVersions(app, str(v, "latest")) < 0 ? "1" : "0");
        o.addProperty("msg", str(v, "msg"));
        o.addProperty("url", str(v, "url"));
        o.addProperty("imgUrl", img("update-banner"));
        return o;
    }

    /**
     * Versions are split at runs of non-digits and compared part by part, with missing parts
     * counting as 0. So "1.2" equals "1.2.0" and "1.10" is above "1.9". A leading non-digit such
     * as "v1.2" gives an empty first part, which num turns into 0.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static JsonObject notLoggedIn() { return envelope(NOT_LOGGED_IN, "User not login", null); }

    /**
     * The checks run in a fixed order: an unknown or missing key gives NO_DATA, a key already
     * present gives the "exists" code even when the set is full, and only then comes the FULL
     * check.
     */
    private JsonObject addFavourite(Set<String> set, String key, int added, int exists) {
        if (key == null || !byKey.containsKey(key)) return envelope(NO_DATA, "No data", null);
        if (set.contains(key)) return envelope(exists, "Already in favourites", null);
        if (set.size() >= FAVORITE_LIMIT) return envelope(FULL, "Favourites are full (" + FAVORITE_LIMIT + ")", null);
        set.add(key);
        return envelope(added, "Added", new JsonPrimitive(key));
    }

    private JsonObject newCode() {
        String code;
        // The code is zero-padded to six digits, e.g. 42 becomes "000042". A new number is drawn
        // while the code is still in the map, and expired codes stay there too.
        do { code = String.format("%06d", (int) (Math.random() * 1_000_000)); } while (codes.containsKey(code));
        codes.put(code, new LoginCode(System.currentTimeMillis() + codeLifetimeMillis));
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        // The link carries only the code. Activating it needs a user parameter added to the query,
        // as main's printed curl line shows.
        o.addProperty("linkQR", root + "_control/activate?code=" + code);
        return o;
    }

    /**
     * An unknown or expired code answers CODE_EXPIRED. A code not yet activated answers NO_DATA,
     * so the app keeps polling. An activated code is removed, making it single-use, and a new
     * token bound to the user is issued. The polling token itself stays a guest token.
     */
    private JsonObject checkCode(String key, Session s) {
        LoginCode c = key == null ? null : codes.get(key);
        if (c == null || c.expires < System.currentTimeMillis()) return envelope(CODE_EXPIRED, "Active code expire", null);
        if (c.user == null) return envelope(NO_DATA, "Waiting for activation", null);
        codes.remove(key);
        User u = users.get(c.user);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Session(s.deviceId, u.name));
        // isVIP and VIPExpire follow the vip flag, and VIPExpire is empty for users who are not
        // VIP.
        JsonObject o = pairs("username", u.name, "displayName", u.displayName, "avatar", img("user-" + u.name), "isVIP", u.vip,
                "isShowPopup", false, "VIPExpire", u.vip ? "31/12/2099" : "");
        o.add("accessToken", tokenInfo(token, s.deviceId));
        return ok(o);
    }

    // ---- catalog views (app format) ----
    private JsonArray list(String name, Predicate<JsonObject> filter, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray(name)) if (filter.test(e.getAsJsonObject())) a.add(view.apply(e.getAsJsonObject()));
        return a;
    }

    /**
     * Unknown keys are skipped without an error, so the result can be shorter than the list of
     * keys.
     */
    private JsonArray keys(List<String> keys, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        for (String k : keys) if (byKey.containsKey(k)) a.add(view.apply(byKey.get(k)));
        return a;
    }

    /**
     * The element must be a JSON array of strings, such as a playlist's "songs" or a home section.
     */
    private JsonArray keys(JsonElement keys, Function<JsonObject, JsonObject> view) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : keys.getAsJsonArray()) l.add(e.getAsString());
        return keys(l, view);
    }

    /**
     * Pages start at 1. With 25 items and size 10, page 2 gives indexes 10 to 19 and page 3 gives
     * 20 to 24. A later page, a page of 0 or less, or a size of 0 gives an empty array.
     */
    static JsonArray page(JsonArray all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        return a;
    }

    static JsonArray one(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    /**
     * The given video itself and any excluded keys are left out. A video counts as related when it
     * shares artistId or genre. An unknown key gives a filter that accepts nothing.
     */
    private Predicate<JsonObject> related(String key, String exclude) {
        JsonObject v = byKey.get(key);
        List<String> ex = csv(exclude);
        return o -> v != null && !str(o, "key").equals(key) && !ex.contains(str(o, "key"))
                && (str(o, "artistId").equals(str(v, "artistId")) || str(o, "genre").equals(str(v, "genre")));
    }

    /**
     * A null or blank keyword matches nothing. Otherwise an item matches when any listed field,
     * folded, contains the folded keyword.
     */
    private static Predicate<JsonObject> match(String keyword, String... fields) {
        String k = fold(keyword);
        return o -> { for (String f : fields) if (!k.isEmpty() && fold(str(o, f)).contains(k)) return true; return false; };
    }

    /**
     * đ and Đ are replaced first because NFD does not split them into a letter plus a mark. The
     * combining marks are then stripped and the text is lowercased and trimmed, so "Đường Phố"
     * becomes "duong pho".
     */
    static String fold(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Items are trimmed and blank ones dropped, so "a, ,b," gives [a, b]. A null string gives an
     * empty list.
     */
    static List<String> csv(String s) { List<String> l = new ArrayList<>(); if (s != null) for (String x : s.split(",")) if (!x.isBlank()) l.add(x.trim()); return l; }

    /**
     * At most 8 suggestions, taken in the order the lists are named and then in catalog order. The
     * type is SONG for songs, PLAYLIST for playlists and VIDEO for any other list, including
     * karaokeVideos.
     */
    private JsonArray suggest(String keyword, String... lists) {
        JsonArray a = new JsonArray();
        for (String name : lists)
            for (JsonElement e : catalog.getAsJsonArray(name)) {
                JsonObject o = e.getAsJsonObject();
                if (a.size() < 8 && match(keyword, "title", "artist").test(o)) {
                    JsonObject s = new JsonObject();
                    s.addProperty("name", str(o, "title"));
                    s.addProperty("key", str(o, "key"));
                    s.addProperty("type", name.equals("songs") ? "SONG" : name.equals("playlists") ? "PLAYLIST" : "VIDEO");
                    a.add(s);
                }
            }
        return a;
    }

    /**
     * Every image link ends in .jpg, but /img/ answers any path with PNG bytes and type image/png.
     */
    private String img(String key) { return root + "img/" + key + ".jpg"; }
    /**
     * /track stores the raw query of each hit, so a test can match hits by key and type.
     */
    private String trackUrl(String key, String type) { return root + "track?key=" + key + "&type=" + type; }

    /**
     * The same URL serves as both the stream and the download link.
     */
    private static JsonObject stream(String type, String ui, String url, boolean vip, int order) {
        return pairs("type", type, "typeUI", ui, "stream", url, "download", url, "onlyVIP", vip, "order", order);
    }

    /**
     * Every video must have artistId and view, or this throws. songKey is empty when the item has
     * no "song". datePublish is one fixed value for all videos.
     */
    JsonObject video(JsonObject v) {
        String k = str(v, "key");
        return pairs("videoKey", k, "videoTitle", str(v, "title"), "videoImage", img(k), "artistId", v.get("artistId").getAsLong(),
                "artistName", str(v, "artist"), "time", str(v, "time"), "view", v.get("view").getAsInt(), "songKey", v.has("song") ? str(v, "song") : "",
                "urlTracking", trackUrl(k, "video"), "datePublish", 1700000000000L);
    }

    /**
     * Only the 1080 stream is marked VIP-only. The ad points at the wrapper VAST, whose
     * VASTAdTagURI leads on to the inline one.
     */
    private JsonObject videoDetail(String key) {
        JsonObject o = video(byKey.get(key));
        JsonArray streams = new JsonArray();
        streams.add(stream("360", "360p", root + "media/" + key + "_360.mp4", false, 1));
        streams.add(stream("720", "720p", root + "media/" + key + "_720.mp4", false, 2));
        streams.add(stream("1080", "1080p", root + "media/" + key + "_1080.mp4", true, 3));
        o.add("streamURL", streams);
        JsonObject adv = new JsonObject(), data = new JsonObject();
        data.addProperty("type", "vast");
        data.addProperty("itemKey", key);
        data.addProperty("url", root + "vast/wrapper.xml");
        adv.addProperty("type", "vast");
        adv.addProperty("urlLog", trackUrl(key, "ad-log"));
        adv.addProperty("urlLogComplete", trackUrl(key, "ad-complete"));
        adv.addProperty("urlLogSkip", trackUrl(key, "ad-skip"));
        adv.addProperty("urlLogError", trackUrl(key, "ad-error"));
        adv.add("advData", data);
        o.add("advVast", adv);
        return o;
    }

    /**
     * 128 kbps is free, while 320 kbps and lossless are VIP-only. All three URLs give the same
     * generated tone, since media only reads the key and the extension.
     */
    JsonObject song(JsonObject s) {
        String k = str(s, "key");
        JsonObject o = pairs("songKey", k, "songTitle", str(s, "title"), "artistName", str(s, "artist"), "artistId", s.get("artistId").getAsLong(),
                "image", img(k), "songCover", img(k + "-cover"), "duration", s.get("duration").getAsInt(), "listened", s.get("listened").getAsInt(),
                "quality", "0", "urlTracking", trackUrl(k, "song"));
        JsonArray streams = new JsonArray();
        streams.add(stream("128", "128kbps", root + "media/" + k + "_128.wav", false, 1));
        streams.add(stream("320", "320kbps", root + "media/" + k + "_320.wav", true, 2));
        streams.add(stream("lossless", "Lossless", root + "media/" + k + "_lossless.wav", true, 3));
        o.add("streamURL", streams);
        return o;
    }

    JsonObject playlist(JsonObject p) {
        return pairs("playlistKey", str(p, "key"), "playlistTitle", str(p, "title"), "playlistImage", img(str(p, "key")),
                "playlistCover", img(str(p, "key") + "-cover"), "artistName", str(p, "artist"), "listened", p.get("listened").getAsInt());
    }

    /**
     * Only the requested page of the playlist's songs is included, and song keys not in the
     * catalog are skipped.
     */
    private JsonObject playlistDetail(JsonObject p, int page, int size) {
        JsonObject o = playlist(p);
        o.add("listSong", page(keys(p.get("songs"), this::song), page, size));
        return o;
    }

    /**
     * With size 0, listSong is left out, which is how users/my-playlist gets the playlist card
     * alone.
     */
    private JsonObject favPlaylist(User u, int page, int size) {
        JsonObject o = pairs("playlistKey", "fav-" + u.name, "playlistTitle", "Bài hát yêu thích", "playlistImage", img("fav-" + u.name),
                "artistName", u.displayName, "isFavorite", true);
        if (size > 0) o.add("listSong", page(keys(new ArrayList<>(u.songs), this::song), page, size));
        return o;
    }

    /**
     * Karaoke genres have no items field. Album and video genres carry an empty items array.
     */
    private JsonArray genres(String name, boolean karaoke) {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray(name)) {
            JsonObject g = new JsonObject();
            g.addProperty("genreId", e.getAsJsonObject().get("id").getAsLong());
            g.addProperty("genreName", str(e, "name"));
            if (!karaoke) g.add("items", new JsonArray());
            a.add(g);
        }
        return a;
    }

    /**
     * ids is comma-separated, and each id becomes one group holding a page of items of that genre.
     * An id that is not a number makes Long.parseLong throw, answered with 500.
     */
    private JsonArray genreDetails(String ids, String list, Function<JsonObject, JsonObject> view, int page, int size) {
        JsonArray a = new JsonArray();
        for (String id : csv(ids)) {
            JsonObject g = new JsonObject();
            g.addProperty("genreId", Long.parseLong(id));
            g.add("items", page(list(list, v -> id.equals(str(v, "genre")), view), page, size));
            a.add(g);
        }
        return a;
    }

    /**
     * Ids are compared as text, so "7" and "07" are different. An unknown id gives null, which
     * callers turn into NO_DATA.
     */
    private JsonObject topic(String id) {
        for (JsonElement e : catalog.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "id").equals(id)) {
                JsonObject o = new JsonObject();
                o.addProperty("topicId", t.get("id").getAsLong());
                o.addProperty("title", str(t, "title"));
                o.addProperty("desc", str(t, "desc"));
                o.addProperty("thumb", img("topic-" + id));
                o.add("items", keys(t.get("playlists"), this::playlist));
                return o;
            }
        }
        return null;
    }

    private JsonArray topics() {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("topics")) a.add(topic(str(e, "id")));
        return a;
    }

    /**
     * Every section is cut to the first size items. showcaseIdView numbers the showcase cards 1,
     * 2, 3 in catalog order, because show.size() is read before each add.
     */
    private JsonObject home(int size) {
        JsonObject h = catalog.getAsJsonObject("home"), o = new JsonObject();
        JsonArray tops = new JsonArray(), show = new JsonArray();
        for (JsonElement e : h.getAsJsonArray("showcase")) {
            JsonObject c = e.getAsJsonObject();
            show.add(pairs("type", str(c, "type"), "showcaseIdView", show.size() + 1, "title", str(c, "title"), "image", img("showcase-" + str(c, "itemId")),
                    "itemId", str(c, "itemId"), "urlTracking", trackUrl(str(c, "itemId"), "showcase")));
        }
        // The chart card's images: three for Vietnamese, then three for the other language.
        for (JsonElement e : h.getAsJsonArray("imageTop")) tops.add(img(e.getAsString()));
        o.add("imageTop", tops);
        o.add("showcase", show);
        o.add("listenToday", page(keys(h.get("listenToday"), this::playlist), 1, size));
        o.add("albumHot", page(keys(h.get("albumHot"), this::playlist), 1, size));
        o.add("songNew", page(keys(h.get("songNew"), this::song), 1, size));
        o.add("karaoke", page(keys(h.get("karaoke"), this::video), 1, size));
        o.add("comedy", page(keys(h.get("comedy"), this::video), 1, size));
        o.add("mvHot", page(keys(h.get("mvHot"), this::video), 1, size));
        JsonArray topics = new JsonArray();
        for (JsonElement id : h.getAsJsonArray("topic")) topics.add(topic(id.getAsString()));
        o.add("topic", page(topics, 1, size));
        return o;
    }

    /** commons/top20: a chart per region, its song chart (key bxh_1_zone) and its video chart (key bxh_3_zone). */
    private JsonArray top20() {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("charts")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("name", str(c, "name"));
            o.add("songItems", one(chartHead(c, "1", "BXH Bài Hát ", c.getAsJsonArray("songs"))));
            o.add("videoItems", one(chartHead(c, "3", "BXH Video ", c.getAsJsonArray("videos"))));
            a.add(o);
        }
        return a;
    }

    /**
     * For zone "vn", kind "1" gives key "bxh_1_vn", which rankDetail accepts. The image is the
     * chart's first item, so an empty item list throws and the answer is 500.
     */
    private JsonObject chartHead(JsonObject c, String kind, String title, JsonArray items) {
        JsonObject h = new JsonObject(), first = new JsonObject();
        h.addProperty("key", "bxh_" + kind + "_" + str(c, "zone"));
        h.addProperty("name", title + str(c, "name"));
        h.addProperty("imageTop", img("chart-" + kind + "-" + str(c, "zone")));
        first.addProperty("image", img(items.get(0).getAsString()));
        h.add("items", one(first));
        return h;
    }

    /**
     * The key must split into exactly three parts, with kind 1 (songs) or 3 (videos) and a zone of
     * some chart. For example "bxh_3_vn" gives the video chart of zone vn. A zone that contains
     * "_" can never match.
     */
    private JsonObject rankDetail(String key) {
        String[] k = key.split("_");
        for (JsonElement e : catalog.getAsJsonArray("charts")) {
            JsonObject c = e.getAsJsonObject();
            if (k.length != 3 || !str(c, "zone").equals(k[2]) || !(k[1].equals("1") || k[1].equals("3"))) continue;
            boolean songs = k[1].equals("1");
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("name", (songs ? "BXH Bài Hát " : "BXH Video ") + str(c, "name"));
            o.addProperty("type", songs ? "SONG" : "VIDEO");
            JsonArray items = new JsonArray();
            // Status cycles through these four values and delta through 0, 1, 2, both by position.
            // items.size() is read before the add, so it equals the index: the item at index 5
            // gets "NONE" and delta 2.
            String[] status = {"UP", "NONE", "DOWN", "NEW"};
            for (JsonElement ik : c.getAsJsonArray(songs ? "songs" : "videos")) {
                JsonObject s = byKey.get(ik.getAsString());
                items.add(pairs("key", str(s, "key"), "image", img(str(s, "key")), "refTitle", str(s, "title"), "artistNames", str(s, "artist"),
                        "artistId", s.get("artistId").getAsLong(), "status", status[items.size() % 4], "delta", items.size() % 3,
                        "view", songs ? 0 : s.get("view").getAsInt(), "listened", songs ? s.get("listened").getAsInt() : 0,
                        "time", songs ? s.get("duration").getAsInt() : num(str(s, "time").substring(3), 0), "urlTracking", trackUrl(str(s, "key"), "chart")));
            }
            o.add("items", items);
            return ok(o);
        }
        return envelope(NO_DATA, "No data", null);
    }

    /**
     * lyricId is derived from the key's hash, so it is stable for the same key. The timed fields
     * appear only when the catalog has a timed lyric.
     */
    private JsonObject lyric(String songKey) {
        JsonObject l = catalog.getAsJsonObject("lyrics").getAsJsonObject(songKey), o = new JsonObject();
        o.addProperty("lyricId", Math.abs(songKey.hashCode()));
        o.addProperty("content", l != null && l.has("plain") ? str(l, "plain") : "");
        if (l != null && l.has("timed")) {
            o.addProperty("timedLyric", root + "lyric/" + songKey + ".lrc");
            o.addProperty("keyDecryptLyric", lyricKey(songKey));
        }
        return o;
    }

    /**
     * The key is the first 16 hex characters of an MD5 of the song key. Both the JSON answer and
     * lyricFile derive it the same way, so they always agree.
     */
    static String lyricKey(String songKey) { return md5("lyric-key-" + songKey).substring(0, 16); }

    /** A timed lyric file: Base64 of the RC4 output of the UTF-8 LRC text, keyed by the lyric's key (UTF-8). */
    private void lyricFile(HttpExchange ex, String songKey) throws IOException {
        // A key without a timed lyric answers 404, even though songs/lyric still answers for it.
        JsonObject l = catalog.getAsJsonObject("lyrics").getAsJsonObject(songKey);
        if (l == null || !l.has("timed")) { send(ex, 404, "text/plain", "no lyric\n".getBytes()); return; }
        byte[] enc = rc4(str(l, "timed").getBytes(StandardCharsets.UTF_8), lyricKey(songKey).getBytes(StandardCharsets.UTF_8));
        // Base64 output is ASCII, so the encrypted bytes can be sent as text/plain.
        send(ex, 200, "text/plain", Base64.getEncoder().encode(enc));
    }

    /**
     * The first loop builds the key schedule and the second generates a keystream XORed with the
     * data. Running the function again with the same key restores the input.
     */
    static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) { j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff; int t = s[i]; s[i] = s[j]; s[j] = t; }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff; j = (j + s[i]) & 0xff; int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    // ---- the older screens' API (com/cyrarex GetJson): numeric-string item keys, access_token in the query ----
    private JsonObject graph(String p, Map<String, String> q) {
        // The token check is the same as the app API's, only in another shape. The one-hour expiry
        // fields (3_600_000 ms) are informational, since requests are refused only for unknown or
        // stale tokens and never by time.
        if (p.equals("commons/token")) {
            JsonElement t = issueToken(q);
            if (t == null) return envelope(TOKEN_INVALID, "Invalid signature", null);
            JsonObject o = new JsonObject();
            long now = System.currentTimeMillis();
            o.addProperty("accessToken", str(t, "jwtToken"));
            o.addProperty("timeGenToken", now);
            o.addProperty("timeExpire", now + 3_600_000L);
            o.addProperty("timeDuration", 3_600_000L);
            return ok(o);
        }
        // This API reads the token from the access_token parameter. An unknown token and a stale
        // one both answer 213 here, unlike the app API.
        Session s = tokens.get(q.getOrDefault("access_token", ""));
        if (s == null || s.stale) return envelope(TOKEN_EXPIRED, "Token expired", null);
        // The default page size is 20 here, against 10 in the app API.
        int page = num(q.get("pageindex"), 1), size = num(q.get("pagesize"), 20);
        String[] seg = p.split("/");
        String id = seg.length > 1 ? seg[seg.length - 1] : "";
        // A four-digit id is mapped back to a catalog key, e.g. "2003" becomes "v03". Any other id
        // is used as it is.
        String key = keyOf(id);
        switch (seg[0] + "/" + (seg.length > 1 ? seg[1] : "")) {
            case "genres/module": {
                JsonArray a = new JsonArray();
                for (JsonElement e : catalog.getAsJsonArray("2".equals(q.get("type")) ? "albumGenres" : "videoGenres"))
                    a.add(pairs("1", str(e, "id"), "2", str(e, "name")));
                JsonObject o = new JsonObject();
                o.add("ListGenre", a);
                return ok(o);
            }
            case "commons/home": {
                JsonObject h = catalog.getAsJsonObject("home"), o = new JsonObject();
                o.add("VideoHot", keys(h.get("mvHot"), this::gVideo));
                o.add("GiaiTri", keys(h.get("comedy"), this::gVideo));
                return ok(o);
            }
            case "commons/list-topic": {
                JsonArray a = new JsonArray();
                for (JsonElement e : catalog.getAsJsonArray("topics"))
                    a.add(pairs("1", str(e, "id"), "2", str(e, "title"), "3", img("topic-" + str(e, "id")), "4", keys(e.getAsJsonObject().get("playlists"), this::gPlaylist).toString()));
                return paged(a, page, size);
            }
            // The title comes from the built topic, and the playlist keys come straight from the
            // catalog entry.
            case "commons/topic": { JsonObject t = topic(id); return t == null ? envelope(NO_DATA, "No data", null) : ok(pairs("1", id, "2", str(t, "title"), "4", keys(catalogTopic(id), this::gPlaylist).toString())); }
            case "videos/genre": return paged(list("videos", v -> id.equals(str(v, "genre")), this::gVideo), page, size);
            case "playlists/genre": return paged(list("playlists", v -> id.equals(str(v, "genre")), this::gPlaylist), page, size);
            // Always an empty page with a total of 0.
            case "playlists/user": return paged(new JsonArray(), page, size);
            case "videos/top20": case "songs/top20": case "playlists/top20": {
                // The type parameter names a chart's zone. An unknown or missing zone answers
                // NO_DATA.
                JsonObject c = chart(q.get("type"));
                if (c == null) return envelope(NO_DATA, "No data", null);
                return seg[0].equals("videos") ? ok(keys(c.get("videos"), this::gVideo)) : seg[0].equals("songs") ? ok(keys(c.get("songs"), this::gSong)) : ok(keys(c.get("playlists"), this::gPlaylist));
            }
            // The key comes from the numeric id, with no exclusions, and the answer is always the
            // first ten.
            case "videos/related": return ok(page(list("videos", related(key, null), this::gVideo), 1, 10));
            case "searchs/video": return paged(list("videos", match(q.get("keyword"), "title", "artist"), this::gVideo), page, size);
            case "searchs/playlist": return paged(list("playlists", match(q.get("keyword"), "title", "artist"), this::gPlaylist), page, size);
            case "searchs/song": return paged(list("songs", match(q.get("keyword"), "title", "artist"), this::gSong), page, size);
            case "searchs/suggest": {
                String k = q.get("keyword");
                // The keyword may arrive Base64-encoded. If decoding throws (bad input, or a
                // missing keyword), the raw value is searched, and a null keyword then matches
                // nothing.
                try { k = new String(Base64.getDecoder().decode(k), StandardCharsets.UTF_8); } catch (RuntimeException ignored) { }
                JsonArray a = new JsonArray();
                // This API gets the suggestion names only, without keys or types.
                for (JsonElement e : suggest(k, "songs", "videos", "playlists")) a.add(str(e, "name"));
                return ok(a);
            }
            case "songs/lyric": {
                JsonObject l = byKey.containsKey(key) ? lyric(key) : null;
                if (l == null) return envelope(NO_DATA, "No data", null);
                // Fields "3" and "4" are empty strings when the song has no timed lyric.
                return ok(pairs("1", id, "2", str(l, "content"), "3", l.has("timedLyric") ? str(l, "timedLyric") : "", "4", l.has("timedLyric") ? str(l, "keyDecryptLyric") : ""));
            }
            default: break;
        }
        // Detail paths take a numeric id, e.g. "songs/1001" gives song s01. An unknown id, or a
        // first segment other than videos, songs or playlists, gives NO_DATA.
        if (seg.length == 2 && byKey.containsKey(key)) {
            if (seg[0].equals("videos")) return ok(gVideo(byKey.get(key)));
            if (seg[0].equals("songs")) return ok(gSong(byKey.get(key)));
            if (seg[0].equals("playlists")) return ok(gPlaylist(byKey.get(key)));
        }
        return envelope(NO_DATA, "No data", null);
    }

    /**
     * total counts every match before paging, so the caller can tell how many pages exist.
     */
    private JsonObject paged(JsonArray all, int page, int size) {
        JsonObject o = ok(page(all, page, size));
        o.addProperty("total", all.size());
        return o;
    }

    /**
     * An unknown topic id gives an empty array rather than null.
     */
    private JsonElement catalogTopic(String id) {
        for (JsonElement e : catalog.getAsJsonArray("topics")) if (str(e, "id").equals(id)) return e.getAsJsonObject().get("playlists");
        return new JsonArray();
    }

    private JsonObject chart(String zone) {
        for (JsonElement e : catalog.getAsJsonArray("charts")) if (str(e, "zone").equals(zone)) return e.getAsJsonObject();
        return null;
    }

    /** Numeric ids of the older API: songs 1000+n, videos 2000+n, karaoke 3000+n, playlists 4000+n (n from the key). */
    static String numId(String key) {
        // Any first letter other than s, v or k counts as a playlist, and the rest of the key is
        // parsed as a number. For example "v03" gives "2003" and "p12" gives "4012". A non-numeric
        // rest throws.
        int base = key.startsWith("s") ? 1000 : key.startsWith("v") ? 2000 : key.startsWith("k") ? 3000 : 4000;
        return String.valueOf(base + Integer.parseInt(key.substring(1)));
    }

    static String keyOf(String id) {
        if (!id.matches("\\d{4}")) return id;
        int n = Integer.parseInt(id);
        // The thousands digit picks the letter from "svkp" and the rest is padded to two digits.
        // So "4012" gives "p12" and "1003" gives "s03".
        return "svkp".charAt(n / 1000 - 1) + String.format("%02d", n % 1000);
    }

    /**
     * Arguments alternate name and value, so an odd count throws. A null value leaves the field
     * out. Numbers and booleans stay JSON numbers and booleans, and anything else becomes its
     * text.
     */
    static JsonObject pairs(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    JsonObject gVideo(JsonObject v) {
        String k = str(v, "key");
        JsonArray list = new JsonArray();
        // This API lists 360, 480 and 720 streams. media answers any name ending in .mp4, so the
        // 480 file is served as well.
        for (String qn : new String[]{"360", "480", "720"}) list.add(pairs("1", qn, "2", root + "media/" + k + "_" + qn + ".mp4"));
        // Field "12" holds the stream list as JSON text, and field "15" keeps the catalog key
        // beside the numeric id in field "1".
        return pairs("1", numId(k), "2", str(v, "title"), "3", img(k), "4", str(v, "artist"), "5", str(v, "time"), "6", 0,
                "7", v.get("view").getAsInt(), "8", root + "share/" + k, "9", root + "media/" + k + "_360.mp4", "10", 0,
                "11", root + "media/" + k + "_360.mp4", "12", list.toString(), "13", "[]", "14", "360", "15", k);
    }

    JsonObject gSong(JsonObject s) {
        String k = str(s, "key");
        // Both the stream link "7" and the download link "11" point to the free 128 kbps WAV.
        return pairs("1", numId(k), "2", str(s, "title"), "3", str(s, "artist"), "4", 0, "5", s.get("listened").getAsInt(),
                "6", root + "share/" + k, "7", root + "media/" + k + "_128.wav", "8", img(k), "9", img(k + "-thumb"),
                "10", s.get("duration").getAsInt(), "11", root + "media/" + k + "_128.wav", "12", "", "13", false, "14", false);
    }

    JsonObject gPlaylist(JsonObject p) {
        String k = str(p, "key");
        // Field "9" embeds the playlist's songs as JSON text, with keys not in the catalog
        // skipped.
        return pairs("1", numId(k), "2", str(p, "title"), "3", img(k + "-cover"), "4", img(k), "5", str(p, "artist"), "6", 0,
                "7", p.get("listened").getAsInt(), "8", root + "share/" + k, "9", keys(p.get("songs"), this::gSong).toString(), "10", false, "11", "");
    }

    // ---- VAST, images, media ----
    private String vast(boolean wrapper) {
        // Every ad tracking link is a /track?ad=... URL, so impressions and quartile events appear
        // in trackingHits.
        String t = root + "track?ad=";
        if (wrapper)
            return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"w1\"><Wrapper><AdSystem>stand-in</AdSystem>"
                    + "<VASTAdTagURI><![CDATA[" + root + "vast/inline.xml]]></VASTAdTagURI><Impression><![CDATA[" + t + "wrapper-impression]]></Impression>"
                    + "</Wrapper></Ad></VAST>";
        StringBuilder ev = new StringBuilder();
        for (String e : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"})
            ev.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(t).append(e).append("]]></Tracking>");
        // The inline ad is a 5-second linear ad that can be skipped after 3 seconds. Its media key
        // "ad" is not in byKey, so media serves a 5-second file for it.
        return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Stand-in ad</AdTitle>"
                + "<Impression><![CDATA[" + t + "impression]]></Impression><Creatives><Creative><Linear skipoffset=\"00:00:03.000\">"
                + "<Duration>00:00:05</Duration><TrackingEvents>" + ev + "</TrackingEvents><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"854\" height=\"480\"><![CDATA[" + root + "media/ad_480.mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static byte[] image(String path) {
        BufferedImage im = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        // & 0x7f7f7f keeps each channel below 128 and | 0x404040 raises it to at least 64, so
        // every channel lies in 64..127. The same path always gives the same colour.
        int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
        for (int y = 0; y < 9; y++) for (int x = 0; x < 16; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(im, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** Media for the listed streams: a tone of the item's duration, as WAV (.wav) or as an MP4 with a PCM track (.mp4). */
    private void media(HttpExchange ex, String name) throws IOException {
        // The key is the part before the first '_', e.g. "s01_320.wav" gives "s01". An unknown key
        // plays 5 seconds. Songs use their duration, and videos the number after the first three
        // characters of time, e.g. "03:25" gives 25 seconds.
        String key = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
        JsonObject item = byKey.get(key);
        int seconds = item == null ? 5 : item.has("duration") ? item.get("duration").getAsInt() : num(str(item, "time").substring(3), 5);
        // One byte per sample at 8000 samples per second.
        byte[] pcm = new byte[8000 * seconds];
        // A 440 Hz sine with a peak of 40, on a signed scale that reaches 127.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 40);
        if (name.endsWith(".wav")) send(ex, 200, "audio/wav", wav(pcm));
        else if (name.endsWith(".mp4")) send(ex, 200, "video/mp4", mp4(pcm));
        else send(ex, 404, "text/plain", "no media\n".getBytes());
    }

    static byte[] wav(byte[] pcm8) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm8.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte header: PCM format 1, mono, 8000 Hz, 8000 bytes per second, 1-byte
        // frames of 8 bits. The RIFF size is 36 plus the data length.
        b.put("RIFF".getBytes()).putInt(36 + pcm8.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(pcm8.length);
        // 8-bit WAV samples are unsigned, so each signed sample is shifted by 128: 0 becomes 128
        // and -40 becomes 88.
        for (byte s : pcm8) b.put((byte) (s + 128));
        return b.array();
    }

    /** A minimal MP4 (ftyp, moov with one 'sowt' 16-bit PCM sound track at 8 kHz, mdat). */
    static byte[] mp4(byte[] pcm8) {
        int n = pcm8.length;
        byte[] data = new byte[n * 2];
        // 'sowt' samples are 16-bit little-endian. Putting each 8-bit sample in the high byte
        // scales it by 256, so 40 becomes 10240.
        for (int i = 0; i < n; i++) data[2 * i + 1] = pcm8[i];
        Box ftyp = new Box("ftyp").str("isom").i32(512).str("isomiso2mp41");
        // The timescale is 8000 and the duration n ticks, so the movie lasts n / 8000 seconds,
        // matching the WAV of the same key.
        Box mvhd = new Box("mvhd").i32(0).i32(0).i32(0).i32(8000).i32(n).i32(0x10000).i16(0x100).i16(0).i32(0).i32(0).matrix().zeros(24).i32(2);
        Box tkhd = new Box("tkhd").i32(7).i32(0).i32(0).i32(1).i32(0).i32(n).i32(0).i32(0).i16(0).i16(0).i16(0x100).i16(0).matrix().i32(0).i32(0);
        Box mdhd = new Box("mdhd").i32(0).i32(0).i32(0).i32(8000).i32(n).i16(0x55c4).i16(0);
        Box hdlr = new Box("hdlr").i32(0).i32(0).str("soun").zeros(12).str("SoundHandler").zeros(1);
        Box smhd = new Box("smhd").i32(0).i32(0);
        Box dinf = new Box("dinf").add(new Box("dref").i32(0).i32(1).add(new Box("url ").i32(1)));
        Box entry = new Box("sowt").zeros(6).i16(1).zeros(8).i16(1).i16(16).i16(0).i16(0).i32(8000 << 16);
        Box stsd = new Box("stsd").i32(0).i32(1).add(entry);
        // One entry: n samples, each lasting one tick of the 8000 Hz timescale.
        Box stts = new Box("stts").i32(0).i32(1).i32(n).i32(1);
        // One chunk holds all n samples, so a single chunk offset in stco is enough.
        Box stsc = new Box("stsc").i32(0).i32(1).i32(1).i32(n).i32(1);
        // Every sample has the fixed size of 2 bytes, and there are n of them.
        Box stsz = new Box("stsz").i32(0).i32(2).i32(n);
        // The chunk offset is appended only once the other box sizes are known.
        Box stco = new Box("stco").i32(0).i32(1);
        Box stbl = new Box("stbl").add(stsd).add(stts).add(stsc).add(stsz).add(stco);
        Box moov = new Box("moov").add(mvhd).add(new Box("trak").add(tkhd).add(new Box("mdia").add(mdhd).add(hdlr)
                .add(new Box("minf").add(smhd).add(dinf).add(stbl))));
        // moov.size() still lacks stco's 4-byte offset entry, hence the + 4. The + 8 is the mdat
        // header. So offset is where the first sample byte lands. Computing it after appending
        // would change moov's size.
        int offset = ftyp.size() + moov.size() + 4 + 8;
        stco.i32(offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftyp.write(out);
        moov.write(out);
        // The mdat header is a big-endian size, including its own 8 bytes, followed by the type.
        out.writeBytes(ByteBuffer.allocate(8).putInt(8 + data.length).put("mdat".getBytes()).array());
        out.writeBytes(data);
        return out.toByteArray();
    }

    /** An MP4 box under construction. */
    static final class Box {
        /**
         * The body holds the box's own fields and kids holds the boxes nested in it. Both are
         * written in the order they were added.
         */
        final String type; final ByteArrayOutputStream body = new ByteArrayOutputStream(); final List<Box> kids = new ArrayList<>();
        Box(String type) { this.type = type; }
        Box i32(int v) { body.writeBytes(ByteBuffer.allocate(4).putInt(v).array()); return this; }
        Box i16(int v) { body.writeBytes(ByteBuffer.allocate(2).putShort((short) v).array()); return this; }
        Box str(String s) { body.writeBytes(s.getBytes(StandardCharsets.US_ASCII)); return this; }
        Box zeros(int n) { body.writeBytes(new byte[n]); return this; }
        Box matrix() { return i32(0x10000).i32(0).i32(0).i32(0).i32(0x10000).i32(0).i32(0).i32(0).i32(0x40000000); }
        Box add(Box b) { kids.add(b); return this; }
        /**
         * The size is recomputed at every call: an 8-byte header, plus the body, plus every child.
         * Adding to a box later therefore changes its size and its parents' sizes.
         */
        int size() { int s = 8 + body.size(); for (Box b : kids) s += b.size(); return s; }
        /**
         * Each box is written as header (big-endian size, then the four-letter type), then body,
         * then children. Its own fields thus come before nested boxes, as stsd and dref require.
         */
        void write(ByteArrayOutputStream out) {
            out.writeBytes(ByteBuffer.allocate(8).putInt(size()).put(type.getBytes(StandardCharsets.US_ASCII)).array());
            out.writeBytes(body.toByteArray());
            for (Box b : kids) b.write(out);
        }
    }

    /**
     * Fixed bytes sent as the body of every /track answer, with type image/gif.
     */
    static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /**
     * Returns null for a missing field or a JSON null. Numbers come back as text, e.g. an id of 3
     * gives "3", which is why ids compare equal to path segments. The element must be a JSON
     * object.
     */
    static String str(JsonElement e, String f) { JsonElement v = e.getAsJsonObject().get(f); return v == null || v.isJsonNull() ? null : v.getAsString(); }
    /**
     * The text is trimmed before parsing, so " 12 " gives 12. Null, empty or non-numeric text
     * gives def.
     */
    static int num(String s, int def) { try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; } }
}
