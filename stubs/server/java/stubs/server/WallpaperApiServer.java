/*
 * Stands in for the wallpaper API server (not part of the app). It answers getlist.php,
 * getcategorylist.php, getcolorlist.php, getdetail.php, count.php and the log endpoints from the
 * small data set in stubs/server/data/wallpapers.json, and serves the images its JSON names.
 * It is meant as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the app keeps its own
 * host names: requests arrive in absolute form and are routed by path only, whatever the host.
 * API bodies are encoded the way crypto.util.ResponseDecoder decodes them: AES/ECB/PKCS5 of the
 * UTF-8 JSON, key = first 16 bytes of SHA-256 of the secret key, written as lowercase hex.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Loads the wallpaper, category, colour, tag, author and licence data once in the constructor,
 * then serves each request on a daemon thread pool through handle. handle either draws a JPEG for
 * an image path or picks an endpoint by the last path segment. The endpoints build ordered maps
 * and lists, which Json.write turns into text and encode turns into the hex cipher body; an empty
 * body answers 200 for any .php name and 404 otherwise, and any exception gives 500. Requests
 * share the per-wallpaper counters that count.php raises and score() reads for the popular orders,
 * the random seed reused while a random list is paged past start 0, and a 64-entry
 * least-recently-used cache of drawn JPEGs. The constructor is private, so start() is the only way
 * to get a running server that getPort and stop act on.
 */
public class WallpaperApiServer {

    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    static final String IMAGE_HOST = "http://img.wallhost.example";
    static final String TYPE_WALLPAPER = "CONTENTTYPE_wallpaper";
    static final int MAX_SIDE = 4096;
    static final Pattern IMAGE_PATH = Pattern.compile("/(image|solid)/([0-9A-Za-z]+)/(\\d{1,5})x(\\d{1,5})\\.jpg");

    /** One wallpaper of the data set, with the counters count.php raises. */
    static final class Wallpaper {
        String id, title, author, license, createdate;
        int rgb, width, height, fileSize;
        long created;
        long[] views;           // day, week, month, all
        boolean editor;
        List<String> categories, tags, colors;
        final AtomicInteger used = new AtomicInteger(), saved = new AtomicInteger(),
                shared = new AtomicInteger(), countedNow = new AtomicInteger();

        /** period 0..2 = day/week/month: views of the period plus counts made since start; 3 = all time. */
        long score(int period) {
            return period < 3 ? views[period] + countedNow.get()
                    : views[3] + used.get() + saved.get() + shared.get();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Wallpaper> wallpapers = new ArrayList<>();
    private final Map<String, Wallpaper> byId = new HashMap<>();
    private final List<Map<String, Object>> categories, colors, tags, authors;
    private final Map<String, Object> licenses;
    private final SecretKeySpec key;
    private volatile long randomSeed = new Random().nextLong();
    private final Map<String, byte[]> imageCache = Collections.synchronizedMap(
            new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) { return size() > 64; }
            });

    @SuppressWarnings("unchecked")
    private WallpaperApiServer(int port) throws Exception {
        String file = System.getProperty("wallpaper.stub.data", "stubs/server/data/wallpapers.json");
        Map<String, Object> data = (Map<String, Object>) new JsonReader(
                new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).value();
        categories = (List<Map<String, Object>>) data.get("categories");
        colors = (List<Map<String, Object>>) data.get("colors");
        tags = (List<Map<String, Object>>) data.get("tags");
        authors = (List<Map<String, Object>>) data.get("authors");
        licenses = (Map<String, Object>) data.get("licenses");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("wallpapers")) {
            Wallpaper w = new Wallpaper();
            w.id = (String) m.get("id");
            w.title = (String) m.get("title");
            w.author = (String) m.get("author");
            w.license = (String) m.get("license");
            w.createdate = (String) m.get("createdate");
            w.created = LocalDateTime.parse(w.createdate, format).toEpochSecond(ZoneOffset.UTC);
            w.rgb = Integer.parseInt(((String) m.get("color")).substring(1), 16);
            w.width = num(m.get("width"));
            w.height = num(m.get("height"));
            w.fileSize = num(m.get("filesize"));
            w.used.set(num(m.get("used")));
            w.saved.set(num(m.get("saved")));
            w.shared.set(num(m.get("shared")));
            w.views = ((List<Object>) m.get("views")).stream().mapToLong(v -> num(v)).toArray();
            w.editor = Boolean.TRUE.equals(m.get("editor"));
            w.categories = (List<String>) m.get("category");
            w.tags = (List<String>) m.get("tag");
            w.colors = (List<String>) m.get("colorid");
            wallpapers.add(w);
            byId.put(w.id, w);
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SECRET_KEY.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallpaper-api-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    private static int num(Object value) {
        return ((Number) value).intValue();
    }

    /** Starts the server on the loopback interface; port 0 takes any free port. */
    public static WallpaperApiServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            WallpaperApiServer server = new WallpaperApiServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("wallpaper API stand-in did not start", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        WallpaperApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Wallpaper API stand-in on localhost:" + server.getPort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher image = IMAGE_PATH.matcher(path);
            if (image.matches()) {
                byte[] jpeg = image(image.group(1), image.group(2),
                        Integer.parseInt(image.group(3)), Integer.parseInt(image.group(4)));
                send(ex, jpeg == null ? 404 : 200, "image/jpeg", jpeg == null ? new byte[0] : jpeg);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Object body;
            switch (name) {
                case "getlist.php": body = list(q); break;
                case "getcategorylist.php": body = groups(q, categories, "category", w -> w.categories, false); break;
                case "getcolorlist.php": body = groups(q, colors, "color", w -> w.colors, true); break;
                case "getdetail.php": body = detail(q); break;
                case "count.php": count(q); body = null; break;
                default: body = null;   // logerrdata.php, logspeedsave.php, logspeeddetail.php, ...
            }
            if (body == null) {
                send(ex, name.endsWith(".php") ? 200 : 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/plain", encode(Json.write(body)).getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int number(Map<String, String> q, String name, int fallback) {
        String value = q.getOrDefault(name, "").trim();
        return value.matches("-?\\d{1,9}") ? Integer.parseInt(value) : fallback;
    }

    /** Hex of AES/ECB/PKCS5 over the UTF-8 text: the inverse of crypto.util.ResponseDecoder. */
    private String encode(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ------------------------------------------------------------------ endpoints

    /** sort: newest | popular | popularday | popularweek | popularmonth | random (+ rank=onlyhigh). */
    private List<Object> list(Map<String, String> q) {
        List<Wallpaper> found = new ArrayList<>();
        String category = q.getOrDefault("category", "all"), color = q.get("color"), tag = q.get("tag");
        // byauthor carries a wallpaper id (the detail's author link): that wallpaper's author, else an author id
        Wallpaper byAuthor = byId.get(q.get("byauthor"));
        String author = byAuthor != null ? byAuthor.author : q.get("byauthor");
        String[] words = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Wallpaper w : wallpapers) {
            if (!category.equals("all") && !w.categories.contains(category)) continue;
            if (color != null && !w.colors.contains(color)) continue;
            if (tag != null && !w.tags.contains(tag)) continue;
            if (q.containsKey("byauthor") && !w.author.equals(author)) continue;
            if (!matches(w, words)) continue;
            found.add(w);
        }
        int start = Math.max(0, number(q, "start", 0));
        String sort = q.getOrDefault("sort", "newest");
        if (sort.equals("random")) {
            if ("onlyhigh".equals(q.get("rank"))) {    // high rank = the top half by all-time score
                long high = wallpapers.stream().map(w -> w.score(3)).sorted(Collections.reverseOrder())
                        .skip((wallpapers.size() - 1) / 2).findFirst().orElse(0L);
                found.removeIf(w -> w.score(3) < high);
            }
            if (start == 0) randomSeed = new Random().nextLong();   // a new shuffle per first page, kept while paging
            Collections.shuffle(found, new Random(randomSeed));
        } else {
            found.sort(order(sort));
        }
        int count = Math.min(Math.max(0, number(q, "count", 24)), 200);
        List<Object> out = new ArrayList<>();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            Wallpaper w = found.get(i);
            Map<String, Object> item = Json.obj("type", TYPE_WALLPAPER, "id", w.id, "name", w.title,
                    "totalcount", found.size(), "thumbnail", thumbnails("image", w.id, w.width, w.height));
            item.put("count", counts(w));
            item.put("imagesize", Json.obj("width", w.width, "height", w.height));
            out.add(item);
        }
        return out;
    }

    private boolean matches(Wallpaper w, String[] words) {
        StringBuilder text = new StringBuilder(w.title).append(' ').append(find(authors, w.author).get("name"));
        for (String c : w.categories) text.append(names(categories, c));
        for (String c : w.colors) text.append(names(colors, c));
        for (String t : w.tags) text.append(names(tags, t));
        String hay = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) if (!hay.contains(word)) return false;
        return true;
    }

    private static String names(List<Map<String, Object>> rows, String id) {
        Map<String, Object> row = find(rows, id);
        return " " + row.get("name") + " " + row.getOrDefault("kor", "");
    }

    /** 0..2 for popularday/week/month, 3 (all time) for anything else. */
    private static int period(String sort) {
        int p = Arrays.asList("popularday", "popularweek", "popularmonth").indexOf(sort);
        return p < 0 ? 3 : p;
    }

    private static Comparator<Wallpaper> order(String sort) {
        Comparator<Wallpaper> newest = Comparator.<Wallpaper>comparingLong(w -> w.created).reversed()
                .thenComparing(w -> w.id, Comparator.reverseOrder());
        if (!sort.startsWith("popular")) return newest;
        int p = period(sort);
        return Comparator.<Wallpaper>comparingLong(w -> w.score(p)).reversed().thenComparing(newest);
    }

    /** Category or colour rows: sort newest = latest wallpaper first, popular* = summed score first. */
    private List<Object> groups(Map<String, String> q, List<Map<String, Object>> rows, String type,
                                Function<Wallpaper, List<String>> of, boolean colourList) {
        String sort = q.getOrDefault("sort", "popularweek");
        boolean kor = "kor".equals(q.get("lang"));
        Comparator<Wallpaper> best = order(sort.equals("newest") ? "popular" : sort);
        Map<Object, List<Wallpaper>> members = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Wallpaper> in = new ArrayList<>();
            for (Wallpaper w : wallpapers) if (of.apply(w).contains((String) row.get("id"))) in.add(w);
            in.sort(best);
            members.put(row.get("id"), in);
        }
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        int p = period(sort);
        sorted.sort(Comparator.comparingLong((Map<String, Object> row) -> {
            long v = 0;
            for (Wallpaper w : members.get(row.get("id"))) {
                v = sort.equals("newest") ? Math.max(v, w.created) : v + w.score(p);
            }
            return v;
        }).reversed());
        List<Object> out = new ArrayList<>();
        if (colourList) {   // element 0: the client draws it as its own "solid colours" row
            sorted.add(0, Json.obj("id", "0", "name", "Solid colors", "kor", "\ub2e8\uc0c9", "hex", "#ff6347"));
            members.put("0", new ArrayList<>());
        }
        for (Map<String, Object> row : sorted) {
            List<Wallpaper> in = members.get(row.get("id"));
            Object thumbs = colourList ? thumbnails("solid", ((String) row.get("hex")).substring(1), 1440, 2560)
                    : in.isEmpty() ? null : thumbnails("image", in.get(0).id, in.get(0).width, in.get(0).height);
            Map<String, Object> item = Json.obj("type", type, "id", row.get("id"), "name", name(row, kor),
                    "totalcount", in.size(), "thumbnail", thumbs);
            item.put("count", Json.obj("used", in.size(), "saved", 0, "shared", 0));
            out.add(item);
        }
        return out;
    }

    private static Object name(Map<String, Object> row, boolean kor) {
        return kor && row.containsKey("kor") ? row.get("kor") : row.get("name");
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
        for (Map<String, Object> row : rows) if (id.equals(row.get("id"))) return row;
        return Json.obj("id", id, "name", "");
    }

    private List<Object> detail(Map<String, String> q) {
        Wallpaper w = byId.get(q.getOrDefault("id", ""));
        List<Object> out = new ArrayList<>();
        if (w == null) return out;
        boolean kor = "kor".equals(q.get("lang"));
        int max = Math.max(0, number(q, "maxcntrecommend", 6));
        Map<String, Object> a = find(authors, w.author);
        Map<String, Object> item = Json.obj("type", TYPE_WALLPAPER, "id", w.id, "title", w.title,
                "license", Json.obj("type", w.license, "link", licenses.get(w.license)),
                "author", Json.obj("name", a.get("name"), "webpageurl", a.get("webpageurl"), "location",
                        a.get("location"), "job", a.get("job"), "sourcelinkurl", a.get("sourcelinkurl") + w.id));
        item.put("count", counts(w));
        item.put("createdate", w.createdate);
        item.put("modifytimestamp", w.created);
        item.put("thumbnail", thumbnails("image", w.id, w.width, w.height));
        String base = IMAGE_HOST + "/image/" + w.id + "/";
        Map<String, Object> image = Json.obj("imagesize", Json.obj("width", w.width, "height", w.height),
                "imagefilesize", w.fileSize);
        for (int side : new int[] {480, 720, 1080, 1280}) image.put("detail" + side + "cropurl", base + crop(side));
        item.put("image", image);
        Map<String, Object> pass1 = new LinkedHashMap<>(), download = new LinkedHashMap<>();
        download.put("imageurl", base + w.width + "x" + w.height + ".jpg");
        for (String suffix : new String[] {"url", "cropurl"}) {
            for (int side : new int[] {960, 1280, 1920, 2560, 3840}) {
                String url = base + (suffix.equals("url") ? fit(w.width, w.height, side, true) : crop(side));
                pass1.put("detail" + side + suffix, url);
                download.put("image" + side + suffix, url);
            }
        }
        item.put("image_detailpreview", Json.obj("pass1", pass1, "pass2", pass1));
        item.put("image_download", download);
        item.put("categoryid", refs(categories, w.categories, kor));
        item.put("tagid", refs(tags, w.tags, kor));
        item.put("colorid", refs(colors, w.colors, kor));
        item.put("recommend", recommend(w, max));
        List<Wallpaper> picks = new ArrayList<>();
        for (Wallpaper o : wallpapers) if (o.editor && o != w) picks.add(o);
        picks.sort(order("popular"));
        item.put("editorchoice", entries(picks.subList(0, Math.min(max, picks.size()))));
        out.add(item);
        return out;
    }

    private List<Object> refs(List<Map<String, Object>> rows, List<String> ids, boolean kor) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) out.add(Json.obj("id", id, "name", name(find(rows, id), kor)));
        return out;
    }

    /** Others sharing categories (3 each), tags (2 each) or colours (1 each); ties by all-time score. */
    private List<Object> recommend(Wallpaper w, int max) {
        Map<Wallpaper, Integer> weight = new HashMap<>();
        for (Wallpaper o : wallpapers) {
            if (o == w) continue;
            int s = 3 * shared(w.categories, o.categories) + 2 * shared(w.tags, o.tags) + shared(w.colors, o.colors);
            if (s > 0) weight.put(o, s);
        }
        List<Wallpaper> picks = new ArrayList<>(weight.keySet());
        picks.sort(Comparator.comparingInt((Wallpaper o) -> weight.get(o)).reversed().thenComparing(order("popular")));
        return entries(picks.subList(0, Math.min(max, picks.size())));
    }

    private static int shared(List<String> a, List<String> b) {
        int n = 0;
        for (String s : a) if (b.contains(s)) n++;
        return n;
    }

    private List<Object> entries(List<Wallpaper> list) {
        List<Object> out = new ArrayList<>();
        for (Wallpaper o : list) {
            out.add(Json.obj("type", TYPE_WALLPAPER, "id", o.id,
                    "image", Json.obj("imagesize", Json.obj("width", o.width, "height", o.height)),
                    "thumbnail", thumbnails("image", o.id, o.width, o.height)));
        }
        return out;
    }

    private static Map<String, Object> counts(Wallpaper w) {
        return Json.obj("used", w.used.get(), "saved", w.saved.get(), "shared", w.shared.get());
    }

    /** type = usedcount | savedcount | sharedcount; the body is ignored by the app. */
    private void count(Map<String, String> q) {
        Wallpaper w = byId.get(q.getOrDefault("id", ""));
        String type = q.getOrDefault("type", "");
        AtomicInteger counter = w == null ? null : type.equals("usedcount") ? w.used
                : type.equals("savedcount") ? w.saved : type.equals("sharedcount") ? w.shared : null;
        if (counter == null) return;
        counter.incrementAndGet();
        w.countedNow.incrementAndGet();
    }

    // ------------------------------------------------------------------ images

    /** crop180..crop480 are squares; small/medium/large/large480/large1080 keep the picture's shape. */
    private static Map<String, Object> thumbnails(String kind, String key, int width, int height) {
        String base = IMAGE_HOST + "/" + kind + "/" + key + "/";
        Map<String, Object> t = new LinkedHashMap<>();
        for (int side : new int[] {180, 240, 360, 480}) t.put("crop" + side + "url", base + side + "x" + side + ".jpg");
        String[] names = {"smallurl", "mediumurl", "largeurl", "large480url", "large1080url"};
        int[] widths = {160, 320, 640, 480, 1080};
        for (int i = 0; i < names.length; i++) t.put(names[i], base + fit(width, height, widths[i], false));
        return t;
    }

    /** Scales width x height so the long side (or, if byLongSide is false, the width) is the given size. */
    private static String fit(int width, int height, int size, boolean byLongSide) {
        double scale = (double) size / (byLongSide ? Math.max(width, height) : width);
        return Math.round(width * scale) + "x" + Math.round(height * scale) + ".jpg";
    }

    /** A phone-shaped (9:16) crop whose long side is the given size. */
    private static String crop(int side) {
        return Math.round(side * 9 / 16.0) + "x" + side + ".jpg";
    }

    /** A JPEG of the wallpaper's colour with one plain shape, or a solid colour, at the size asked. */
    private byte[] image(String kind, String key, int width, int height) throws IOException {
        if (width < 1 || height < 1 || width > MAX_SIDE || height > MAX_SIDE) return null;
        int rgb;
        int shape = -1;
        if (kind.equals("solid")) {
            if (!key.matches("[0-9a-fA-F]{6}")) return null;
            rgb = Integer.parseInt(key, 16);
        } else {
            Wallpaper w = byId.get(key);
            if (w == null) return null;
            rgb = w.rgb;
            shape = Math.floorMod(w.id.hashCode(), 3);
        }
        String cacheKey = kind + key + width + "x" + height;
        byte[] cached = imageCache.get(cacheKey);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color base = new Color(rgb);
        g.setColor(base);
        g.fillRect(0, 0, width, height);
        if (shape >= 0) {
            boolean light = (base.getRed() * 299 + base.getGreen() * 587 + base.getBlue() * 114) / 1000 > 140;
            g.setColor(light ? base.darker().darker()
                    : new Color((base.getRed() + 255) / 2, (base.getGreen() + 255) / 2, (base.getBlue() + 255) / 2));
            int d = Math.min(width, height) / 2, x = (width - d) / 2, y = (height - d) / 2;
            if (shape == 0) g.fillOval(x, y, d, d);
            else if (shape == 1) g.fillRect(x, y, d, d);
            else g.fillPolygon(new int[] {x, x + d / 2, x + d}, new int[] {y + d, y, y + d}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        byte[] jpeg = out.toByteArray();
        imageCache.put(cacheKey, jpeg);
        return jpeg;
    }

    // ------------------------------------------------------------------ JSON

    /** Writes maps, lists and scalars; every scalar as a string, non-ASCII as backslash-u escapes. */
    static final class Json {
        static Map<String, Object> obj(Object... keyValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
            return m;
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map || value instanceof List) {
                boolean map = value instanceof Map;
                sb.append(map ? '{' : '[');
                String sep = "";
                for (Object o : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                    sb.append(sep);
                    sep = ",";
                    if (map) {
                        string(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                        sb.append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(sb, o);
                }
                sb.append(map ? '}' : ']');
            } else {
                string(sb, String.valueOf(value));
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Reads the data file: objects, arrays, strings, numbers, true/false/null. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) i++;
                else do {
                    if (c == '[') {
                        l.add(value());
                    } else {
                        String k = (String) value();
                        skip();
                        i++;    // ':'
                        m.put(k, value());
                    }
                    skip();
                } while (s.charAt(i++) == ',');
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') sb.append(ch);
                    else if ((ch = s.charAt(++i)) != 'u') sb.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch);
                    else sb.append((char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16));
                }
                i++;
                return sb.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int from = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return Double.valueOf(s.substring(from, i));
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
