// Stand-in for the outside servers the app talks to, used for runs and tests (JDK 17 only, source-file mode):
// the IPTV provider (Xtream Codes player API, M3U playlists, XMLTV guide, streams), the licence (provisioning)
// server, which always refuses, the update feed, and TMDB (search and images). Every answer is computed from the
// request and the data files beside it (catalogue.tsv, tmdb.tsv, licence.properties, version.json, media/).
// Usage: java stubs/StubServer.java <port> [--tls <keystore.p12> <password>] [--tmdb-key <key>] [--data <dir>]
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.*;

public class StubServer {
    static Path dir = Path.of(Files.isDirectory(Path.of("stubs")) ? "stubs" : ".");
    static String tmdbKey = "stub-tmdb-key";
    static boolean tls;

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String ks = null, pw = null;
        for (int i = 1; i < a.length; i++) switch (a[i]) {
            case "--tls" -> { ks = a[++i]; pw = a[++i]; }
            case "--tmdb-key" -> tmdbKey = a[++i];
            case "--data" -> dir = Path.of(a[++i]);
            default -> throw new IllegalArgumentException("unknown option " + a[i]);
        }
        InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(a[0]));
        HttpServer s;
        if (tls = ks != null) {
            KeyStore k = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(ks))) { k.load(in, pw.toCharArray()); }
            KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            f.init(k, pw.toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(f.getKeyManagers(), null, null);
            HttpsServer h = HttpsServer.create(at, 0);
            h.setHttpsConfigurator(new HttpsConfigurator(c));
            s = h;
        } else s = HttpServer.create(at, 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        System.out.println("stub server on " + (tls ? "https" : "http") + "://127.0.0.1:" + a[0] + " data " + dir);
    }

    // ---- Routing ----------------------------------------------------------

    static void handle(HttpExchange x) {
        int code = 500;
        try {
            String p = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String host = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
            String base = (tls ? "https://" : "http://") + host;
            List<String[]> c = table("catalogue.tsv");
            String[] acc = account(c, q.get("username"), q.get("password"));
            if (p.equals("/player_api.php")) code = xtream(x, c, q, acc, base);
            else if (p.equals("/get.php") || p.equals("/playlist.m3u")) {
                if (p.equals("/playlist.m3u")) acc = rows(c, "account").findFirst().orElseThrow();
                code = acc == null ? send(x, 401, "text/plain", "Unauthorized")
                    : send(x, 200, "audio/x-mpegurl", m3u(c, base, acc, q.getOrDefault("output", "ts"),
                        p.equals("/get.php") ? base + "/xmltv.php?username=" + enc(acc[1]) + "&password=" + enc(acc[2]) : base + "/epg.xml"));
            } else if (p.equals("/xmltv.php") || p.equals("/epg.xml") || p.equals("/epg.xml.gz"))
                code = p.equals("/xmltv.php") && acc == null ? send(x, 401, "text/plain", "Unauthorized")
                    : send(x, 200, p.endsWith(".gz") ? "application/gzip" : "application/xml", xmltv(c, base, p.endsWith(".gz")));
            else if (p.matches("/(live|movie|series)/.*")) code = stream(x, c);
            else if (p.equals("/devices.json")) code = licence(x);
            else if (p.equals("/download/version.json")) code = send(x, 200, "application/json", Files.readAllBytes(dir.resolve("version.json")));
            else if (p.endsWith("/search/movie") || p.endsWith("/search/tv")) code = tmdb(x, q, p.endsWith("/tv"));
            else if (p.endsWith(".png")) code = send(x, 200, "image/png", png(p.substring(p.lastIndexOf('/') + 1)));
            else code = send(x, 404, "text/plain", "Not found");
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", String.valueOf(e)); } catch (IOException ignored) { }
        } finally {
            System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
            x.close();
        }
    }

    // ---- Xtream Codes player API ------------------------------------------

    static int xtream(HttpExchange x, List<String[]> c, Map<String, String> q, String[] acc, String base) throws IOException {
        if (acc == null) return send(x, 200, "application/json", json(m("user_info", m("auth", 0))));
        String action = q.get("action"), cat = q.get("category_id");
        long now = System.currentTimeMillis() / 1000;
        if (action == null) return send(x, 200, "application/json", json(m(
            "user_info", m("username", acc[1], "password", acc[2], "message", "", "auth", 1, "status", acc[3],
                "exp_date", String.valueOf(now + Long.parseLong(acc[4]) * 86400), "is_trial", "0", "active_cons", "0",
                "created_at", String.valueOf(now - 86400 * 30), "max_connections", acc[5], "allowed_output_formats", List.of("m3u8", "ts")),
            "server_info", m("url", host(base), "port", String.valueOf(x.getLocalAddress().getPort()), "https_port", tls ? String.valueOf(x.getLocalAddress().getPort()) : "",
                "server_protocol", tls ? "https" : "http",
                "rtmp_port", "0", "timezone", "Europe/Paris", "timestamp_now", now,
                "time_now", LocalDateTime.now(ZoneId.of("Europe/Paris")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))))));
        if (!acc[3].equalsIgnoreCase("Active")) return send(x, 200, "application/json", "[]");
        Object out = switch (action) {
            case "get_live_categories", "get_vod_categories", "get_series_categories" -> rows(c, "category")
                .filter(r -> action.equals("get_" + r[1] + "_categories"))
                .map(r -> m("category_id", r[2], "category_name", r[3], "parent_id", 0)).toList();
            case "get_live_streams" -> rows(c, "live").filter(r -> cat == null || cat.equals(r[2])).map(r -> m(
                "num", num(c, r), "name", r[3], "stream_type", "live", "stream_id", Integer.parseInt(r[1]), "stream_icon", img(base, r[5]),
                "epg_channel_id", r[4], "added", added(r[1]), "category_id", r[2], "custom_sid", "", "tv_archive", 0,
                "direct_source", "", "tv_archive_duration", 0)).toList();
            case "get_vod_streams" -> rows(c, "movie").filter(r -> cat == null || cat.equals(r[2])).map(r -> m(
                "num", num(c, r), "name", r[3], "stream_type", "movie", "stream_id", Integer.parseInt(r[1]), "stream_icon", img(base, r[7]),
                "rating", r[9], "rating_5based", Double.parseDouble(r[9]) / 2, "added", added(r[1]), "category_id", r[2],
                "container_extension", r[5], "year", r[4], "custom_sid", "", "direct_source", "")).toList();
            case "get_series" -> rows(c, "series").filter(r -> cat == null || cat.equals(r[2])).map(r -> m(
                "num", num(c, r), "name", r[3], "series_id", Integer.parseInt(r[1]), "cover", img(base, r[5]), "plot", r[8],
                "cast", "", "director", "", "genre", "", "releaseDate", r[4] + "-01-01", "last_modified", added(r[1]),
                "rating", r[7], "rating_5based", Double.parseDouble(r[7]) / 2, "backdrop_path", imgs(base, r[6]),
                "youtube_trailer", "", "episode_run_time", "", "category_id", r[2])).toList();
            case "get_vod_info" -> find(c, "movie", q.get("vod_id")).<Object>map(r -> m(
                "info", m("name", r[3], "o_name", r[3], "movie_image", img(base, r[7]), "cover_big", img(base, r[7]),
                    "backdrop_path", imgs(base, r[8]), "plot", r[10], "cast", "", "director", "", "genre", "", "country", "",
                    "releasedate", r[4] + "-01-01", "rating", r[9], "duration_secs", Integer.parseInt(r[6]) * 60,
                    "duration", String.format("%02d:%02d:00", Integer.parseInt(r[6]) / 60, Integer.parseInt(r[6]) % 60),
                    "youtube_trailer", "", "tmdb_id", ""),
                "movie_data", m("stream_id", Integer.parseInt(r[1]), "name", r[3], "added", added(r[1]), "category_id", r[2],
                    "container_extension", r[5], "custom_sid", "", "direct_source", ""))).orElse(List.of());
            case "get_series_info" -> find(c, "series", q.get("series_id")).<Object>map(r -> {
                Map<String, List<Object>> eps = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
                rows(c, "episode").filter(e -> e[2].equals(r[1])).forEach(e -> eps.computeIfAbsent(e[3], k -> new ArrayList<>()).add(m(
                    "id", e[1], "episode_num", Integer.parseInt(e[4]), "title", e[5], "container_extension", e[6],
                    "info", m("plot", e[8], "duration_secs", Integer.parseInt(e[7]) * 60, "movie_image", img(base, r[5])),
                    "season", Integer.parseInt(e[3]), "added", added(e[1]), "custom_sid", "", "direct_source", "")));
                return m("seasons", eps.entrySet().stream().map(s -> m("season_number", Integer.parseInt(s.getKey()),
                        "name", "Season " + s.getKey(), "episode_count", s.getValue().size(), "cover", img(base, r[5]))).toList(),
                    "info", m("name", r[3], "cover", img(base, r[5]), "plot", r[8], "cast", "", "director", "", "genre", "",
                        "releaseDate", r[4] + "-01-01", "rating", r[7], "backdrop_path", imgs(base, r[6]), "youtube_trailer", "",
                        "category_id", r[2]),
                    "episodes", eps);
            }).orElse(List.of());
            default -> List.of();
        };
        return send(x, 200, "application/json", json(out));
    }

    static String[] account(List<String[]> c, String user, String pass) {
        return rows(c, "account").filter(r -> r[1].equals(user) && r[2].equals(pass)).findFirst().orElse(null);
    }

    static int num(List<String[]> c, String[] r) { return rows(c, r[0]).map(s -> s[1]).toList().indexOf(r[1]) + 1; }

    static String added(String id) { return String.valueOf(System.currentTimeMillis() / 1000 - Long.parseLong(id) % 100 * 3600); }

    static String host(String base) { return base.substring(base.indexOf("://") + 3).replaceFirst(":\\d+$", ""); }

    static String img(String base, String name) { return name.equals("-") ? "" : base + "/img/" + name; }

    static List<String> imgs(String base, String name) { return name.equals("-") ? List.of() : List.of(img(base, name)); }

    // ---- M3U and XMLTV ----------------------------------------------------

    static String m3u(List<String[]> c, String base, String[] acc, String liveExt, String epg) {
        StringBuilder b = new StringBuilder("#EXTM3U url-tvg=\"" + epg + "\" x-tvg-url=\"" + epg + "\"\n");
        String cred = "/" + enc(acc[1]) + "/" + enc(acc[2]) + "/";
        rows(c, "live").forEach(r -> entry(b, r[4], r[3], img(base, r[5]), category(c, "live", r[2]),
            base + "/live" + cred + r[1] + "." + liveExt));
        rows(c, "movie").forEach(r -> entry(b, "", r[3], img(base, r[7]), category(c, "vod", r[2]), base + "/movie" + cred + r[1] + "." + r[5]));
        rows(c, "episode").forEach(e -> find(c, "series", e[2]).ifPresent(s -> entry(b, "",
            String.format("%s S%02d E%02d", s[3], Integer.parseInt(e[3]), Integer.parseInt(e[4])), img(base, s[5]),
            category(c, "series", s[2]), base + "/series" + cred + e[1] + "." + e[6])));
        return b.toString();
    }

    static void entry(StringBuilder b, String id, String name, String logo, String group, String url) {
        b.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"").append(logo)
            .append("\" group-title=\"").append(group).append("\",").append(name).append('\n').append(url).append('\n');
    }

    static String category(List<String[]> c, String kind, String id) {
        return rows(c, "category").filter(r -> r[1].equals(kind) && r[2].equals(id)).map(r -> r[3]).findFirst().orElse("");
    }

    static byte[] xmltv(List<String[]> c, String base, boolean gzip) throws IOException {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC);
        // Unlike a real XMLTV feed, every channel gets the same made-up schedule: 28 slots of 30
        // minutes from two hours before the current UTC hour, 14 hours in all. Titles cycle
        // through the show rows, shifted by one per channel; at 15:20 UTC the guide runs from
        // 13:00 to 03:00.
        long slot = 30 * 60_000L, first = System.currentTimeMillis() / 3_600_000L * 3_600_000L - 2 * 3_600_000L;
        List<String[]> shows = rows(c, "show").toList(), live = rows(c, "live").filter(r -> !r[4].isEmpty()).toList();
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"StubServer\">\n");
        live.forEach(r -> b.append("<channel id=\"").append(xml(r[4])).append("\"><display-name>").append(xml(r[3]))
            .append("</display-name>").append(r[5].equals("-") ? "" : "<icon src=\"" + xml(img(base, r[5])) + "\"/>").append("</channel>\n"));
        for (int ch = 0; ch < live.size(); ch++) for (int i = 0; i < 28; i++) {
            String[] s = shows.get((i + ch) % shows.size());
            Instant start = Instant.ofEpochMilli(first + i * slot);
            b.append("<programme start=\"").append(f.format(start)).append("\" stop=\"").append(f.format(start.plusMillis(slot)))
                .append("\" channel=\"").append(xml(live.get(ch)[4])).append("\"><title>").append(xml(s[1])).append("</title><desc>")
                .append(xml(s[2])).append("</desc></programme>\n");
        }
        byte[] text = b.append("</tv>\n").toString().getBytes(StandardCharsets.UTF_8);
        if (!gzip) return text;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) { z.write(text); }
        return out.toByteArray();
    }

    // ---- Streams: a short real clip (media/), live HLS as a sliding window over it --------------------

    static int stream(HttpExchange x, List<String[]> c) throws IOException {
        String[] seg = x.getRequestURI().getRawPath().split("/");
        if (seg.length != 5 || !seg[4].contains(".")) return send(x, 404, "text/plain", "Not found");
        if (account(c, dec(seg[2]), dec(seg[3])) == null) return send(x, 401, "text/plain", "Unauthorized");
        String id = seg[4].substring(0, seg[4].lastIndexOf('.')), ext = seg[4].substring(id.length() + 1);
        if (find(c, Map.of("live", "live", "movie", "movie", "series", "episode").get(seg[1]), id).isEmpty())
            return send(x, 404, "text/plain", "Not found");
        if (ext.equals("m3u8")) {
            long n = System.currentTimeMillis() / 4000;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:" + n
                + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + n + "\n");
            for (long i = n; i < n + 3; i++) b.append(i > n ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:4.0,\n").append(id).append(".ts?seq=").append(i).append('\n');
            return send(x, 200, "application/vnd.apple.mpegurl", b.toString());
        }
        boolean ts = ext.equals("ts");
        byte[] media = Files.readAllBytes(dir.resolve(ts ? "media/sample.ts" : "media/sample.mp4"));
        // Only a single range of the form bytes=N- or bytes=N-M is honoured. A suffix range such
        // as bytes=-500, or a list of ranges, fails the match and gets the whole clip with 200,
        // where HTTP lets a server send just those bytes. An end past the clip is cut to its last
        // byte.
        Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(Optional.ofNullable(x.getRequestHeaders().getFirst("Range")).orElse(""));
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (!r.matches()) return send(x, 200, ts ? "video/mp2t" : "video/mp4", media);
        int from = Integer.parseInt(r.group(1)), to = r.group(2).isEmpty() ? media.length - 1 : Math.min(media.length - 1, Integer.parseInt(r.group(2)));
        if (from > to) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + media.length);
            return send(x, 416, "text/plain", "");
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + media.length);
        return send(x, 206, ts ? "video/mp2t" : "video/mp4", Arrays.copyOfRange(media, from, to + 1));
    }

    // ---- Licence server: a valid provisioning file that never holds an entry for any device -----------

    static int licence(HttpExchange x) throws IOException {
        Properties l = new Properties();
        try (Reader in = Files.newBufferedReader(dir.resolve("licence.properties"))) { l.load(in); }
        return send(x, 200, "application/json", json(m("version", 1,
            "contact", m("name", l.getProperty("contact.name"), "email", l.getProperty("contact.email"), "whatsapp", l.getProperty("contact.whatsapp")),
            "message", l.getProperty("message"), "devices", m())));
    }

    // ---- TMDB v3 search and images ----------------------------------------

    static int tmdb(HttpExchange x, Map<String, String> q, boolean tv) throws IOException {
        if (!("Bearer " + tmdbKey).equals(x.getRequestHeaders().getFirst("Authorization")) && !tmdbKey.equals(q.get("api_key")))
            return send(x, 401, "application/json", json(m("status_code", 7,
                "status_message", "Invalid API key: You must be granted a valid key.", "success", false)));
        String query = norm(q.getOrDefault("query", "")), year = q.get(tv ? "first_air_date_year" : "year");
        // Unlike TMDB search, which ranks and pages matches, this returns every row whose
        // normalised title contains the query or is contained in it, all on page 1. Each result
        // has the same popularity and vote average and an empty overview, and an empty query
        // matches nothing.
        List<Object> results = rows(table("tmdb.tsv"), tv ? "tv" : "movie")
            .filter(r -> !query.isEmpty() && (norm(r[2]).contains(query) || query.contains(norm(r[2]))))
            .filter(r -> year == null || r[3].startsWith(year))
            .<Object>map(r -> m("id", Integer.parseInt(r[1]), tv ? "name" : "title", r[2], tv ? "original_name" : "original_title", r[2],
                tv ? "first_air_date" : "release_date", r[3], "poster_path", r[4], "backdrop_path", r[5], "overview", "",
                "adult", false, "popularity", 10.0, "vote_average", 7.5)).toList();
        return send(x, 200, "application/json", json(m("page", 1, "results", results, "total_pages", 1, "total_results", results.size())));
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    static byte[] png(String name) throws IOException {
        int w = name.startsWith("backdrop") ? 320 : name.startsWith("logo") ? 128 : 200, h = name.startsWith("backdrop") ? 180 : name.startsWith("logo") ? 128 : 300;
        var img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0x7f7f7f | 0x303030));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- Helpers ----------------------------------------------------------

    static List<String[]> table(String file) throws IOException {
        return Files.readAllLines(dir.resolve(file)).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\t", -1)).toList();
    }

    static Stream<String[]> rows(List<String[]> t, String kind) { return t.stream().filter(r -> r[0].equals(kind)); }

    static Optional<String[]> find(List<String[]> t, String kind, String id) { return rows(t, kind).filter(r -> r[1].equals(id)).findFirst(); }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) if (!kv.isEmpty()) q.putIfAbsent(dec(kv.replaceFirst("=.*", "")), kv.contains("=") ? dec(kv.substring(kv.indexOf('=') + 1)) : "");
        return q;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> l) return l.stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        if (!(o instanceof String s)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return b.append('"').toString();
    }

    static int send(HttpExchange x, int code, String type, String body) throws IOException {
        return send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") || type.startsWith("video") || type.contains("gzip") ? "" : "; charset=utf-8"));
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(body); }
        return code;
    }
}
