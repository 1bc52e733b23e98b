/*
 * Loads the catalog once in start, then routes every request on the single context through handle
 * by path. Query parameters and, for POST, form-body parameters are merged, with the body winning
 * on a clash, and any exception is answered as a 500. Poll counters (keyed by "api" or "remote"
 * plus the id) and per-id tokens live in concurrent maps that the pooled handler threads share and
 * that are never reset. So a download for an id needs an earlier status call for that id, and the
 * token it sends must be the Base64-decoded value that status handed out.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in, for tests and the start command, for the services the app talks to; not the real
 * services. The video data service: search over stubs/catalog.json with paging tokens, the five
 * feeds, details for a list of ids, an error answer for a refused key (system property
 * stub.refusedKeys, comma separated), suggestions for a prefix and a placeholder thumbnail. The
 * media conversion services behind Track's four strategies, each as Track calls it: signatures
 * (Config.SCRIPT_BASE64's sign) and tokens are checked, status becomes ready after a poll (never for
 * a live stream) and names the entry's "media" (default audio128), and the media (stubs/media.wav)
 * is served with its length. Catalog entries marked "convertible": false, unknown ids and bad
 * signatures are refused.
 */
public class StubServer {
    static final int PAGE = 5;
    static final String DIR = "stubs/";

    final List<JSONObject> catalog = new ArrayList<>();
    final Map<String, Integer> polls = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws Exception {
        final StubServer stub = new StubServer();
        JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(DIR + "catalog.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < all.length(); i++) stub.catalog.add(all.getJSONObject(i));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "error".getBytes());
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** The signature that Config.SCRIPT_BASE64's sign(s) appends to s. */
    static String sign(String s) {
        int h = 7;
        for (char c : s.toCharArray()) h = h * 31 + c;
        return Integer.toHexString(h);
    }

    void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/data/") && !path.equals("/data/thumb") && !path.equals("/data/suggest")
                && refused(q.get("key"))) {
            json(ex, new JSONObject().put("error", new JSONObject().put("code", 403).put("message", "key refused")));
        } else if (path.equals("/data/search")) {
            String text = String.valueOf(q.get("q")).toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : catalog)
                if ((v.getString("title") + " " + v.getString("channel")).toLowerCase(Locale.ROOT).contains(text)) found.add(v);
            page(ex, base, found, q.get("pageToken"), false);
        } else if (path.equals("/data/feed")) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : catalog) if (v.optString("feed").equals(q.get("chart"))) found.add(v);
            page(ex, base, found, q.get("pageToken"), true);
        } else if (path.equals("/data/videos")) {
            JSONArray items = new JSONArray();
            for (String id : q.get("id").split(",")) {
                JSONObject v = video(id);
                if (v == null) continue;
                items.put(new JSONObject().put("id", id)
                        .put("contentDetails", new JSONObject().put("duration", v.getString("duration")))
                        .put("statistics", new JSONObject().put("viewCount", v.getInt("views"))
                                .put("likeCount", v.getInt("likes")).put("dislikeCount", v.getInt("dislikes"))));
            }
            json(ex, new JSONObject().put("items", items));
        } else if (path.equals("/data/suggest")) {
            String prefix = String.valueOf(q.get("q")).toLowerCase(Locale.ROOT);
            JSONArray list = new JSONArray();
            for (JSONObject v : catalog)
                if (v.has("id") && v.getString("title").toLowerCase(Locale.ROOT).startsWith(prefix)) list.put(v.getString("title"));
            send(ex, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/data/thumb")) {
            send(ex, 200, "image/png", Files.readAllBytes(Paths.get(DIR + "thumbnail.png")));
        } else if (path.equals("/legacy/convert")) {
            boolean ok = convertible(q.get("id")) && "mp3".equals(q.get("format")) && "1".equals(q.get("audio"));
            json(ex, ok ? new JSONObject().put("result", 0).put("link", base + "/media/" + q.get("id")) : new JSONObject().put("result", 1));
        } else if (path.equals("/api/check")) {
            String id = idOf(q.get("url"));
            text(ex, convertible(id) && sign(q.get("t")).equals(q.get("sig")) ? id : "error: refused");
        } else if (path.equals("/api/status")) {
            String id = q.get("id");
            if (!convertible(id) || !sign(q.get("t")).equals(q.get("sig"))) {
                text(ex, "error: refused");
                return;
            }
            String token = tokens.computeIfAbsent(id, k -> UUID.randomUUID().toString().replace("-", ""));
            // The count lives as long as the server, so only the first status call for an id in a
            // run answers pending, and later callers of that id see ready at once.
            boolean ready = polls.merge("api" + id, 1, Integer::sum) > 1 && !"live".equals(video(id).optString("feed"));
            JSONObject status = new JSONObject().put("status", ready ? "ready" : "pending")
                    .put("media", video(id).optString("media", "audio128"))
                    .put("expires", String.valueOf(System.currentTimeMillis() + 600000))
                    .put("token", Base64.getUrlEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
            text(ex, "result(" + status + ")");
        } else if (path.equals("/api/download")) {
            String id = q.get("id");
            boolean ok = convertible(id) && Long.parseLong(q.get("expires")) > System.currentTimeMillis()
                    && q.get("token").equals(tokens.get(id)) && sign(q.get("media")).equals(q.get("sig"));
            media(ex, ok);
        } else if (path.equals("/direct")) {
            String id = idOf(q.get("url"));
            if (convertible(id)) json(ex, new JSONObject().put("url", base + "/media/" + id));
            else send(ex, 404, "text/plain", "unknown".getBytes());
        } else if (path.startsWith("/remote/")) {
            String id = path.substring("/remote/".length());
            if (!convertible(id)) {
                send(ex, 404, "text/plain", "unknown".getBytes());
            } else if (polls.merge("remote" + id, 1, Integer::sum) > 1) {
                json(ex, new JSONObject().put("status", "done").put("ready", true).put("queue", 0)
                        .put("feed", base + "/media/" + id + "?source=remote"));
            } else {
                json(ex, new JSONObject().put("status", "queued").put("ready", false).put("queue", 1));
            }
        } else if (path.startsWith("/media/")) {
            media(ex, convertible(path.substring("/media/".length())));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    void page(HttpExchange ex, String base, List<JSONObject> found, String token, boolean feed) throws Exception {
        int from = token == null ? 0 : Integer.parseInt(token.substring(1));
        JSONArray items = new JSONArray();
        for (JSONObject v : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
            JSONObject snippet = new JSONObject().put("publishedAt", v.getString("published"))
                    .put("title", v.getString("title")).put("channelTitle", v.getString("channel"));
            JSONObject item = new JSONObject().put("snippet", snippet);
            if (v.has("id")) {
                String thumb = base + "/data/thumb?id=" + v.getString("id");
                snippet.put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", thumb))
                        .put("default", new JSONObject().put("url", thumb)));
                // Feed entries carry their video id in the snippet, search results in the id.
                if (feed) {
                    item.put("id", "feed-" + v.getString("id"));
                    snippet.put("resourceId", new JSONObject().put("videoId", v.getString("id")));
                } else {
                    item.put("id", new JSONObject().put("videoId", v.getString("id")));
                }
            }
            items.put(item);
        }
        JSONObject body = new JSONObject().put("items", items);
        if (from + PAGE < found.size()) body.put("nextPageToken", "p" + (from + PAGE));
        json(ex, body);
    }

    static boolean refused(String key) {
        String keys = System.getProperty("stub.refusedKeys");
        return keys != null && Arrays.asList(keys.split(",")).contains(key);
    }

    JSONObject video(String id) {
        for (JSONObject v : catalog) if (v.optString("id").equals(id)) return v;
        return null;
    }

    boolean convertible(String id) {
        JSONObject v = video(id);
        return v != null && v.optBoolean("convertible", true);
    }

    static String idOf(String sourceUrl) {
        return sourceUrl == null || !sourceUrl.contains("v=") ? null : sourceUrl.substring(sourceUrl.indexOf("v=") + 2);
    }

    static void media(HttpExchange ex, boolean ok) throws IOException {
        if (ok) send(ex, 200, "audio/wav", Files.readAllBytes(Paths.get(DIR + "media.wav")));
        else send(ex, 403, "text/plain", "error: refused".getBytes());
    }

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
