/*
 * Stands in for the app's outside servers, run as its own process:
 * - the museum-guide web API at https://beta.museumguide.example/ (api/museum, api/exhibition, api/art,
 *   api/available-languages, api/museum-event, /api/qr-overrides, /api/rate, /api/log),
 * - the directions API at https://maps.googleapis.com/maps/api/directions/json,
 * - the store page at https://play.google.com/store/apps/details (newest version of the app),
 * - the image and audio files the data names (/images/*, /uploads/* of http://heritage.example/, /media/*.mp3).
 * Every answer is computed from the data file (default stubs/server/data.json) and the request.
 * One HttpServer serves every http host, one HttpsServer every https host; both dispatch by path.
 *
 * Run with the JDK 17 source launcher:
 *   java -cp gson-2.8.5.jar stubs/server/ApiServer.java [--http-port 80] [--https-port 443]
 *        [--keystore server.p12 --storepass pw] [--data stubs/server/data.json] [--log target/api-log.jsonl]
 *        [--store-version 2.0]
 * Without --keystore only the http server starts.
 */
import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.Executors;

public class ApiServer {
    static final String DEFAULT_LANG = "en-US";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final List<JsonObject> museums = new ArrayList<>();
    static final Map<Integer, JsonObject> museumById = new HashMap<>(), exhibitionById = new HashMap<>(), artById = new HashMap<>();
    static final Map<Integer, List<Integer>> ratings = new HashMap<>();            // exhibition source_id -> all ratings
    static final Map<String, Integer> userRatings = new HashMap<>();               // installation_id + "/" + exhibition -> rating
    static JsonObject data;
    static String storeVersion;
    static Path logFile;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        load(Paths.get(opt.getOrDefault("data", "stubs/server/data.json")));
        storeVersion = opt.getOrDefault("store-version", data.get("storeVersion").getAsString());
        logFile = Paths.get(opt.getOrDefault("log", "target/api-log.jsonl"));

        int httpPort = Integer.parseInt(opt.getOrDefault("http-port", "80"));
        HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        start(http);
        String line = "ApiServer: http on port " + httpPort;
        if (opt.containsKey("keystore")) {
            char[] pw = opt.getOrDefault("storepass", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(opt.get("keystore")))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int httpsPort = Integer.parseInt(opt.getOrDefault("https-port", "443"));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            start(https);
            line += ", https on port " + httpsPort;
        }
        System.out.println(line + ", " + museums.size() + " museums, store version " + storeVersion + ", log " + logFile);
    }

    static void start(HttpServer server) {
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Reads the data file: day offsets become Unix seconds, parent ids come from the nesting. */
    static void load(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { data = GSON.fromJson(r, JsonObject.class); }
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        days(data, midnight);
        JsonObject labels = data.getAsJsonObject("amenity_labels");
        for (JsonElement me : data.getAsJsonArray("museums")) {
            JsonObject m = me.getAsJsonObject();
            int mid = m.get("source_id").getAsInt();
            museums.add(m);
            museumById.put(mid, m);
            defaults(m, "active", 1, "deleted", 0);
            if (!m.has("address")) m.addProperty("address", m.get("street").getAsString() + ", " + m.get("zip").getAsString() + " " + m.get("city").getAsString());
            JsonArray amenities = new JsonArray();
            StringBuilder codes = new StringBuilder();
            for (JsonElement c : m.getAsJsonArray("amenity_codes")) {
                JsonObject a = new JsonObject();
                a.add("label", labels.get(c.getAsString()));
                a.add("code", c);
                a.addProperty("icon", "http://beta.museumguide.example/images/amenity-" + c.getAsString().toLowerCase() + ".png");
                amenities.add(a);
                codes.append(codes.length() > 0 ? "," : "").append(c.getAsString());
            }
            m.add("museum_amenities", amenities);
            m.addProperty("amenities", codes.toString());
            for (JsonElement p : m.getAsJsonArray("phones")) p.getAsJsonObject().addProperty("museum_id", mid);
            for (JsonElement ee : m.getAsJsonArray("exhibitions")) {
                JsonObject e = ee.getAsJsonObject();
                int eid = e.get("source_id").getAsInt();
                exhibitionById.put(eid, e);
                e.addProperty("museum_id", mid);
                defaults(e, "active", "1", "deleted", "0");
                List<Integer> rs = new ArrayList<>();
                if (e.has("ratings")) for (JsonElement x : e.getAsJsonArray("ratings")) rs.add(x.getAsInt());
                ratings.put(eid, rs);
                for (JsonElement ae : e.getAsJsonArray("arts")) {
                    JsonObject a = ae.getAsJsonObject();
                    artById.put(a.get("source_id").getAsInt(), a);
                    a.addProperty("exhibition_id", eid);
                    defaults(a, "active", 1, "deleted", 0);
                    for (JsonElement i : a.getAsJsonArray("images")) i.getAsJsonObject().addProperty("art_source_id", a.get("source_id").getAsInt());
                }
            }
            for (JsonElement ve : m.getAsJsonArray("events")) {
                JsonObject v = ve.getAsJsonObject();
                v.addProperty("museum_id", mid);
                defaults(v, "active", "1", "deleted", "0", "lat", m.get("lat"), "lng", m.get("lng"));
            }
        }
    }

    /** Every key "x_days" (days from today's midnight, may be fractional) becomes "x" in Unix seconds. */
    static void days(JsonElement e, long midnight) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) days(x, midnight);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("_days")) o.addProperty(k.substring(0, k.length() - 5), midnight + Math.round(o.remove(k).getAsDouble() * 86400));
            else days(o.get(k), midnight);
        }
    }

    static void defaults(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
    }

    /**
     * A copy of o in language lang: each text object {"en-US": .., "pl-PL": ..} becomes the requested
     * text (or en-US), each model object gets language = lang and (but events) translated = whether it has texts in lang.
     */
    static JsonElement localize(JsonElement e, String lang, String installation) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(localize(x, lang, installation));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        if (o.has(DEFAULT_LANG)) return o.has(lang) ? o.get(lang) : o.get(DEFAULT_LANG);
        JsonObject r = new JsonObject();
        boolean texts = false, translated = false;
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (en.getKey().equals("ratings") || en.getKey().equals("extra_languages") || en.getKey().equals("amenity_codes") || en.getKey().equals("events")) continue;
            JsonElement v = en.getValue();
            if (v.isJsonObject() && v.getAsJsonObject().has(DEFAULT_LANG)) { texts = true; translated |= v.getAsJsonObject().has(lang); }
            r.add(en.getKey(), localize(v, lang, installation));
        }
        if (texts && r.has("source_id")) {
            r.addProperty("language", lang);
            if (!r.has("event_start_time")) r.addProperty("translated", translated);   // MuseumEvent has no such field
        }
        if (r.has("arts")) {   // an exhibition: ratings are kept in memory
            int id = r.get("source_id").getAsInt();
            r.addProperty("global_rating", globalRating(id));
            r.addProperty("user_rating", userRatings.getOrDefault(installation + "/" + id, 0));
        }
        return r;
    }

    static synchronized String globalRating(int exhibition) {
        List<Integer> rs = ratings.getOrDefault(exhibition, Collections.emptyList());
        return String.format(Locale.ROOT, "%.1f", rs.stream().mapToInt(Integer::intValue).average().orElse(0));
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String[] s = path.split("/");   // s[0] is ""
            String lang = q.getOrDefault("lang", DEFAULT_LANG);
            String inst = q.getOrDefault("installation_id", "");
            if (path.startsWith("/api/")) {
                String what = s[2], id = s.length > 3 ? s[3] : "";
                switch (what) {
                    case "museum": sendJson(x, envelope(id.isEmpty() ? museumList(q, lang, inst) : one(museumById.get(Integer.parseInt(id)), lang, inst))); return;
                    case "exhibition": sendJson(x, envelope(one(exhibitionById.get(Integer.parseInt(id)), lang, inst))); return;
                    case "art": sendJson(x, envelope(art(Integer.parseInt(id), lang, inst))); return;
                    case "available-languages": sendJson(x, envelope(languages(Integer.parseInt(q.getOrDefault("id", "0"))))); return;
                    case "museum-event": sendJson(x, envelope(events(id, q, lang, inst))); return;
                    case "qr-overrides": sendJson(x, envelope(data.getAsJsonArray("qr_overrides"))); return;
                    case "rate": sendJson(x, envelope(rate(Integer.parseInt(id), x.getRequestMethod().equals("POST") ? q.get("rating") : null, inst))); return;
                    case "log": sendJson(x, envelope(log(x))); return;
                }
            } else if (path.equals("/maps/api/directions/json")) {
                sendJson(x, directions(q));
                return;
            } else if (path.equals("/store/apps/details")) {
                send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + q.get("id") + "</title></head><body>"
                        + "<h1>" + q.get("id") + "</h1><div itemprop=\"softwareVersion\">" + storeVersion + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                send(x, 200, "image/png", png(path, q));
                return;
            } else if (path.startsWith("/media/") && path.endsWith(".mp3")) {
                send(x, 200, "audio/mpeg", mp3());
                return;
            }
            send(x, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static JsonObject envelope(JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("sign", "stub");
        o.addProperty("last_call", System.currentTimeMillis() / 1000);
        o.add("data", list);
        return o;
    }

    static JsonArray one(JsonObject o, String lang, String inst) {
        JsonArray a = new JsonArray();
        if (o != null) a.add(localize(o, lang, inst));
        return a;
    }

    /** Museums in lang, nearest to lat/lng first, paged. */
    static JsonArray museumList(Map<String, String> q, String lang, String inst) {
        double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lng = Double.parseDouble(q.getOrDefault("lng", "0"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : museums) list.add(localize(m, lang, inst).getAsJsonObject());
        list.sort(Comparator.comparingDouble(m -> distance(lat, lng, m.get("lat").getAsDouble(), m.get("lng").getAsDouble())));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "" + Integer.MAX_VALUE));
        JsonArray a = new JsonArray();
        list.stream().skip(offset).limit(limit).forEach(a::add);
        return a;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The art with that id, or one inactive item if there is none. */
    static JsonArray art(int id, String lang, String inst) {
        JsonObject a = artById.get(id);
        if (a != null) return one(a, lang, inst);
        JsonObject none = new JsonObject();
        none.addProperty("source_id", id);
        none.addProperty("exhibition_id", 0);
        none.addProperty("language", lang);
        none.addProperty("active", 0);
        none.addProperty("deleted", 0);
        none.add("images", new JsonArray());
        JsonArray r = new JsonArray();
        r.add(none);
        return r;
    }

    /** The language tags a museum has texts in (those of its name), then its extra tags. */
    static JsonArray languages(int museum) {
        JsonArray a = new JsonArray();
        JsonObject m = museumById.get(museum);
        if (m == null) return a;
        for (String tag : m.getAsJsonObject("museum_name").keySet()) a.add(tag);
        if (m.has("extra_languages")) a.addAll(m.getAsJsonArray("extra_languages"));
        return a;
    }

    /** Events of one museum (empty id: of all museums), by start time, at most limit. */
    static JsonArray events(String id, Map<String, String> q, String lang, String inst) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : museums)
            if (id.isEmpty() || m.get("source_id").getAsString().equals(id))
                for (JsonElement v : m.getAsJsonArray("events")) list.add(localize(v, lang, inst).getAsJsonObject());
        list.sort(Comparator.comparingLong(v -> v.get("event_start_time").getAsLong()));
        JsonArray a = new JsonArray();
        list.stream().limit(Integer.parseInt(q.getOrDefault("limit", "" + Integer.MAX_VALUE))).forEach(a::add);
        return a;
    }

    /** POST stores the rating; both answer the exhibition's global and this installation's rating. */
    static synchronized JsonArray rate(int exhibition, String rating, String inst) {
        if (!exhibitionById.containsKey(exhibition)) throw new IllegalArgumentException("no exhibition " + exhibition);
        if (rating != null) {
            int r = Integer.parseInt(rating);
            ratings.get(exhibition).add(r);
            userRatings.put(inst + "/" + exhibition, r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("exhibition_id", exhibition);
        o.addProperty("global_rating", globalRating(exhibition));
        o.addProperty("user_rating", userRatings.getOrDefault(inst + "/" + exhibition, 0));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** Appends each entry of the body's data, one JSON line each, to the log file. */
    static synchronized JsonArray log(HttpExchange x) throws IOException {
        JsonObject body;
        try (Reader r = new InputStreamReader(x.getRequestBody(), StandardCharsets.UTF_8)) { body = GSON.fromJson(r, JsonObject.class); }
        StringBuilder lines = new StringBuilder();
        if (body != null && body.has("data")) for (JsonElement e : body.getAsJsonArray("data")) lines.append(GSON.toJson(e)).append('\n');
        if (logFile.getParent() != null) Files.createDirectories(logFile.getParent());
        Files.write(logFile, lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new JsonArray();
    }

    /** One route through origin, the waypoints and destination: a straight-line polyline, one leg per pair of points. */
    static JsonObject directions(Map<String, String> q) {
        List<double[]> pts = new ArrayList<>();
        pts.add(latLng(q.get("origin")));
        if (q.containsKey("waypoints")) for (String w : q.get("waypoints").split("\\|")) if (!w.trim().isEmpty()) pts.add(latLng(w));
        pts.add(latLng(q.get("destination")));
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < pts.size(); i++) {
            JsonObject leg = new JsonObject();
            leg.add("start_location", location(pts.get(i)));
            leg.add("end_location", location(pts.get(i + 1)));
            legs.add(leg);
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(pts));
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject r = new JsonObject();
        r.add("routes", routes);
        r.addProperty("status", "OK");
        return r;
    }

    /**
     * Only "lat,lng" text parses here, whereas the public service also takes addresses and place
     * names. Any other text, or a missing origin or destination, throws, and handle turns that
     * into a 400 text answer instead of a JSON status.
     */
    static double[] latLng(String s) {
        String[] p = s.trim().split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    static JsonObject location(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    /** Encoded polyline: round(value * 1e5), delta from the previous point, zig-zag, 5-bit chunks + 63. */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** A placeholder PNG: pale background and one solid oval, in a colour taken from the path's hash. */
    static byte[] png(String path, Map<String, String> q) throws IOException {
        int w = size(q.get("width")), h = size(q.get("height"));
        float hue = (path.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.15f, 0.97f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.7f, 0.8f));
        g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static int size(String s) {
        try {
            return Math.max(1, Math.min(1280, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return 256;
        }
    }

    /** About one second of silence: MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with empty data. */
    static byte[] mp3() {
        byte[] b = new byte[417 * 38];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    static void sendJson(HttpExchange x, JsonElement body) throws IOException {
        send(x, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }
}
