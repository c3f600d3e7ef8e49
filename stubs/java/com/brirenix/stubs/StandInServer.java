/*
 * Stand-in for the three servers that the app calls and that can't be had here: the CMS REST API
 * (ApiClient), the EPG API (EpgApiClient) and the analytics API (AnalyticsClient). It is not the
 * real service: it serves only the endpoints that the app calls, from the data files in
 * stubs/data, on 127.0.0.1, and computes each answer from the request. Each stream URL that the
 * data names (channels, titles' videos, episodes) answers a short silent PCM WAV made in code, so
 * that the player plays it as progressive media; every other path answers 404.
 *
 *   CMS        {base}/rest-api/v100/...   login, home_content, favorite, all_tv_channel_by_category,
 *                                         all_genre, content_by_genre_id, search, single_details,
 *                                         user_details_by_email
 *   EPG        {base}/epg-api/epg/now     the programme airing now on each scheduled channel
 *   analytics  {base}/analytics-api/analytics/events   POST keeps an event, GET lists them
 */
package com.brirenix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static final String CMS = "/rest-api/v100/";
    private static final String EPG = "/epg-api/";
    private static final String ANALYTICS = "/analytics-api/";
    private static final int PAGE_SIZE = 20;
    /** What each stream URL answers: two seconds of silence, made once. */
    private static final byte[] MEDIA = silentWav(2);

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String baseUrl;
    private final JsonArray users;
    private final JsonArray genres;
    private final JsonArray titles;
    private final JsonArray categories;
    private final JsonArray home;
    private final JsonArray schedule;
    private final JsonArray events = new JsonArray();
    private final Set<String> mediaPaths = new HashSet<>();

    /** Binds 127.0.0.1:port (0 for any free port), reads the data files and starts serving. */
    public StandInServer(Path dataDir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        users = read(dataDir, "users.json");
        genres = read(dataDir, "genres.json");
        titles = read(dataDir, "titles.json");
        categories = read(dataDir, "live.json");
        home = read(dataDir, "home.json");
        schedule = read(dataDir, "epg.json");
        collectMediaPaths();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** e.g. http://127.0.0.1:41234, with no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Stream URLs in the data name "${host}", which is this server. */
    private JsonArray read(Path dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${host}", baseUrl)).getAsJsonArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith(CMS)) {
                cms(ex, path.substring(CMS.length()), q, post);
            } else if (path.equals(EPG + "epg/now")) {
                send(ex, 200, epgNow(System.currentTimeMillis() / 1000L));
            } else if (path.equals(ANALYTICS + "analytics/events")) {
                analytics(ex, post);
            } else if (!post && mediaPaths.contains(path)) {
                send(ex, 200, "audio/wav", MEDIA);
            } else {
                error(ex, 404, "not found");
            }
        } finally {
            ex.close();
        }
    }

    private void cms(HttpExchange ex, String endpoint, Map<String, String> q, boolean post) throws IOException {
        switch (endpoint) {
            case "login": {
                Map<String, String> form = post ? params(body(ex)) : new HashMap<>();
                JsonObject user = find(users, "email", form.get("email"));
                if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                    error(ex, 401, "invalid credentials");
                    return;
                }
                JsonObject out = new JsonObject();
                for (String key : new String[] {"user_id", "name", "email"}) out.add(key, user.get(key));
                send(ex, 200, out);
                return;
            }
            case "home_content":
                send(ex, 200, homeContent());
                return;
            case "favorite": {
                JsonObject user = find(users, "user_id", q.get("user_id"));
                send(ex, 200, user != null ? titleList(user.getAsJsonArray("favorites")) : new JsonArray());
                return;
            }
            case "all_tv_channel_by_category":
                send(ex, 200, categories);
                return;
            case "all_genre":
                send(ex, 200, genres);
                return;
            case "content_by_genre_id": {
                JsonArray matching = new JsonArray();
                for (JsonElement t : titles) {
                    if (t.getAsJsonObject().getAsJsonArray("genre_ids").contains(new JsonPrimitive(String.valueOf(q.get("id"))))) {
                        matching.add(listItem(t.getAsJsonObject()));
                    }
                }
                int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
                JsonArray out = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
                    out.add(matching.get(i));
                }
                send(ex, 200, out);
                return;
            }
            case "search":
                send(ex, 200, search(q.getOrDefault("q", ""), q.get("type")));
                return;
            case "single_details": {
                JsonObject title = find(titles, "videos_id", q.get("id"));
                boolean series = "tvseries".equals(q.get("type"));
                if (title == null || series != "1".equals(title.get("is_tvseries").getAsString())) {
                    error(ex, 404, "unknown title");
                    return;
                }
                send(ex, 200, details(title));
                return;
            }
            case "user_details_by_email": {
                JsonObject user = find(users, "email", q.get("email"));
                if (user == null) {
                    error(ex, 404, "unknown user");
                    return;
                }
                JsonObject out = user.deepCopy();
                out.remove("password");
                out.remove("favorites");
                send(ex, 200, out);
                return;
            }
            default:
                error(ex, 404, "not found");
        }
    }

    private JsonArray homeContent() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : home) {
            JsonObject row = e.getAsJsonObject();
            JsonArray content = row.has("titles") ? titleList(row.getAsJsonArray("titles")) : new JsonArray();
            if (row.has("channels")) {
                for (JsonElement id : row.getAsJsonArray("channels")) {
                    JsonObject channel = channel(id.getAsString());
                    JsonObject item = new JsonObject();
                    item.add("videos_id", channel.get("id"));
                    item.add("title", channel.get("title"));
                    item.add("thumbnail_url", channel.get("thumbnail_url"));
                    item.add("stream_url", channel.get("stream_url"));
                    item.addProperty("type", "live");
                    content.add(item);
                }
            }
            JsonObject out = new JsonObject();
            out.add("type", row.get("type"));
            out.add("title", row.get("title"));
            out.add("content", content);
            rows.add(out);
        }
        return rows;
    }

    /** type "live" fills tv_channels; any other type fills movie and tvseries. */
    private JsonObject search(String query, String type) {
        String needle = query.toLowerCase(Locale.ROOT);
        JsonObject out = new JsonObject();
        if ("live".equals(type)) {
            JsonArray channels = new JsonArray();
            for (JsonElement c : categories) {
                for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("channels")) {
                    if (contains(ch.getAsJsonObject(), needle)) channels.add(ch);
                }
            }
            out.add("tv_channels", channels);
            return out;
        }
        JsonArray movies = new JsonArray();
        JsonArray series = new JsonArray();
        for (JsonElement e : titles) {
            JsonObject t = e.getAsJsonObject();
            if (!contains(t, needle)) continue;
            ("1".equals(t.get("is_tvseries").getAsString()) ? series : movies).add(listItem(t));
        }
        out.add("movie", movies);
        out.add("tvseries", series);
        return out;
    }

    private JsonObject details(JsonObject title) {
        JsonObject out = listItem(title);
        JsonArray named = new JsonArray();
        for (JsonElement id : title.getAsJsonArray("genre_ids")) {
            named.add(find(genres, "genre_id", id.getAsString()));
        }
        out.add("genres", named);
        out.add("related_movie", titleList(title.getAsJsonArray("related")));
        if (title.has("videos")) out.add("videos", title.get("videos"));
        if (title.has("seasons")) out.add("seasons", title.get("seasons"));
        return out;
    }

    /**
     * Each schedule repeats from the Unix epoch: the programme airing at nowSeconds is the one whose
     * span holds nowSeconds modulo the length of the whole schedule.
     */
    JsonArray epgNow(long nowSeconds) {
        JsonArray out = new JsonArray();
        for (JsonElement e : schedule) {
            JsonObject channel = e.getAsJsonObject();
            JsonArray programmes = channel.getAsJsonArray("programmes");
            long cycle = 0;
            for (JsonElement p : programmes) cycle += p.getAsJsonObject().get("minutes").getAsLong() * 60;
            long start = nowSeconds - nowSeconds % cycle;
            for (JsonElement p : programmes) {
                long stop = start + p.getAsJsonObject().get("minutes").getAsLong() * 60;
                if (nowSeconds < stop) {
                    JsonObject item = new JsonObject();
                    item.add("channel", channel.get("channel"));
                    item.add("channel_name", channel.get("channel_name"));
                    item.add("title", p.getAsJsonObject().get("title"));
                    item.addProperty("start", start);
                    item.addProperty("stop", stop);
                    out.add(item);
                    break;
                }
                start = stop;
            }
        }
        return out;
    }

    private void analytics(HttpExchange ex, boolean post) throws IOException {
        if (!post) {
            synchronized (events) {
                send(ex, 200, events.deepCopy());
            }
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            JsonObject event = JsonParser.parseString(body(ex)).getAsJsonObject();
            synchronized (events) {
                events.add(event);
            }
            answer.addProperty("response", true);
            send(ex, 200, answer);
        } catch (JsonSyntaxException | IllegalStateException e) {
            answer.addProperty("response", false);
            answer.addProperty("error", "invalid event");
            send(ex, 400, answer);
        }
    }

    /** The paths of the stream URLs that the data names: channels' stream_url and every file_url. */
    private void collectMediaPaths() {
        for (JsonElement c : categories) {
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("channels")) {
                mediaPaths.add(URI.create(ch.getAsJsonObject().get("stream_url").getAsString()).getPath());
            }
        }
        for (JsonElement t : titles) {
            JsonObject title = t.getAsJsonObject();
            JsonArray files = new JsonArray();
            if (title.has("videos")) files.addAll(title.getAsJsonArray("videos"));
            if (title.has("seasons")) {
                for (JsonElement season : title.getAsJsonArray("seasons")) {
                    files.addAll(season.getAsJsonObject().getAsJsonArray("episodes"));
                }
            }
            for (JsonElement f : files) {
                mediaPaths.add(URI.create(f.getAsJsonObject().get("file_url").getAsString()).getPath());
            }
        }
    }

    /** A RIFF WAVE file of that many seconds of silence: 8 kHz, 16-bit, mono PCM. */
    private static byte[] silentWav(int seconds) {
        int rate = 8000;
        int dataSize = rate * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return b.array();
    }

    // ── helpers ─────────────────────────────────────────────────────

    /** A title as the list endpoints give it: the Movie fields, without the data's own links. */
    private static JsonObject listItem(JsonObject title) {
        JsonObject out = title.deepCopy();
        for (String key : new String[] {"genre_ids", "related", "videos", "seasons"}) out.remove(key);
        return out;
    }

    /** The titles with those videos_id values, as list items, in that order. */
    private JsonArray titleList(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(listItem(find(titles, "videos_id", id.getAsString())));
        return out;
    }

    private JsonObject channel(String id) {
        for (JsonElement c : categories) {
            JsonObject found = find(c.getAsJsonObject().getAsJsonArray("channels"), "id", id);
            if (found != null) return found;
        }
        throw new IllegalStateException("home.json names unknown channel " + id);
    }

    private static boolean contains(JsonObject item, String needle) {
        return item.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        send(ex, status, out);
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
