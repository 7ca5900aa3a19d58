// The project's stand-in backend for tests and local runs: the app's JSON API, uploads, H5 pages, downloads and OSS.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Routes by the first path segment: injury and media go to {@link Api} (JSON envelope), h5/static and
 * other page paths give plain HTML (or a generated image for .png/.jpg), download and files serve
 * bytes; anything else that is not a GET of a page is an OSS path-style call handled by {@link Oss}.
 */
public class StubServer {
    static final String HOST = "127.0.0.1";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Set<String> APP_PREFIXES = Set.of("injury", "media", "h5", "download", "static", "files");

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService pool;
    private JsonObject data;
    private Path fileDir;
    private Api api;
    private Oss oss;
    private String ossUrl;
    private boolean verbose;

    public StubServer(int port) { this.requestedPort = port; }

    /** Loads the data file fresh, makes a new upload dir and starts listening on 127.0.0.1. */
    public synchronized StubServer start() {
        if (http != null) stop();
        try {
            Path dataFile = Paths.get(System.getProperty("stub.data", "stubs/server/data.json"));
            data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
            fileDir = Files.createTempDirectory("stubserver-files");
            oss = new Oss(this);
            api = new Api(this, data, oss);
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 0);
            pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
            http.setExecutor(pool);
            http.createContext("/", this::handle);
            http.start();
            ossUrl = oss.listen();
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://" + HOST + ":" + port() + "/"; }

    /** The OSS endpoint the STS answer names (no trailing slash). */
    String ossUrl() { return ossUrl; }

    /** The live in-memory data (users, orders, tokens, runtime codes...); tests may change it between calls. */
    public JsonObject data() { return data; }

    /** Bytes of a stored OSS object, or null. */
    public byte[] ossObject(String bucket, String key) { return oss.object(bucket, key); }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        oss.close();
        pool.shutdownNow();
        http = null;
        try (var walk = Files.walk(fileDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) { }
    }

    public static void main(String[] a) throws InterruptedException {
        StubServer s = new StubServer(Integer.getInteger("stub.port", 8089));
        s.verbose = true;
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in backend listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- request / response

    /** One parsed request: method, normalized path segments, query, headers, body. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        private final Map<String, String> headers;   // requests of the OSS listener (no exchange)

        Req(HttpExchange ex) throws IOException {
            this(ex, ex.getRequestMethod(), ex.getRequestURI(), null, ex.getRequestBody().readAllBytes());
        }

        /** A request the OSS listener read; [headers] looked up without regard to case. */
        Req(String method, java.net.URI uri, Map<String, String> headers, byte[] body) { this(null, method, uri, headers, body); }

        private Req(HttpExchange ex, String method, java.net.URI uri, Map<String, String> headers, byte[] body) {
            this.ex = ex;
            this.headers = headers;
            this.method = method.toUpperCase();
            // "//injury/x" parses as authority "injury": put it back in the path
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            for (String s : raw.split("/")) {
                String d = URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8).trim();
                if (!d.isEmpty()) seg.add(d);
            }
            String q = uri.getRawQuery();
            if (q != null) parseForm(q, query);
            this.body = body;
        }

        String path() { return "/" + String.join("/", seg); }
        String header(String name) { return ex != null ? ex.getRequestHeaders().getFirst(name) : headers.get(name); }
        String first() { return seg.isEmpty() ? "" : seg.get(0); }
    }

    static void parseForm(String s, Map<String, String> out) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A response; HEAD requests get the headers (with Content-Length) and no body. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Resp header(String k, String v) { headers.put(k, v); return this; }

        static Resp text(int status, String type, String s) { return new Resp(status, type, s.getBytes(StandardCharsets.UTF_8)); }
        static Resp json(Object o) { return text(200, "application/json; charset=utf-8", GSON.toJson(o)); }
        static Resp notFound(String what) { return text(404, "text/plain; charset=utf-8", "not found: " + what); }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Resp resp = route(r);
            if (verbose) System.out.println(r.method + " " + ex.getRequestURI() + " -> " + resp.status);
            resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
            if (r.method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
                ex.sendResponseHeaders(resp.status, -1);
            } else if (resp.body.length == 0) {
                ex.sendResponseHeaders(resp.status, -1);
            } else {
                ex.sendResponseHeaders(resp.status, resp.body.length);
                ex.getResponseBody().write(resp.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Resp route(Req r) throws IOException {
        String first = r.first();
        boolean get = r.method.equals("GET") || r.method.equals("HEAD");
        if (first.equals("injury") || first.equals("media")) {
            synchronized (this) { return Resp.json(api.call(r)); }
        }
        if (first.equals("files") && get) return servedFile(r.seg.size() > 1 ? r.seg.get(1) : "");
        if (first.equals("download") && get) return download(r);
        if (APP_PREFIXES.contains(first)) return get ? page(r) : Resp.notFound(r.method + " " + r.path());
        // OSS when not a plain page GET: writes, signed/queried calls, or a GET under a known bucket
        boolean ossCall = !get || oss.isBucket(first) || r.query.containsKey("uploadId") || r.header("Authorization") != null;
        if (!first.isEmpty() && ossCall) {
            synchronized (this) { return oss.handle(r); }
        }
        if (get) return page(r);
        return Resp.notFound(r.path());
    }

    // ---------------------------------------------------------------- uploaded files

    /** Stores bytes under a fresh name in this instance's upload dir; returns the stored name. */
    String storeFile(String id, String originalName, byte[] bytes) throws IOException {
        String ext = originalName != null && originalName.lastIndexOf('.') > 0 ? originalName.substring(originalName.lastIndexOf('.')) : ".bin";
        String name = id + ext.replaceAll("[^A-Za-z0-9.]", "");
        Files.write(fileDir.resolve(name), bytes);
        return name;
    }

    void deleteFile(String name) throws IOException { Files.deleteIfExists(fileDir.resolve(name)); }

    private Resp servedFile(String name) throws IOException {
        Path p = fileDir.resolve(name).normalize();
        if (name.isEmpty() || !p.startsWith(fileDir) || !Files.isRegularFile(p)) return Resp.notFound("/files/" + name);
        return new Resp(200, contentType(name), Files.readAllBytes(p));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".aac")) return "audio/aac";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** One part of a multipart/form-data body. */
    record Part(String name, String fileName, byte[] bytes) { }

    static List<Part> multipart(Req r) {
        List<Part> parts = new ArrayList<>();
        String ct = r.header("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(r.body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
            parts.add(new Part(attr(head, "name"), attr(head, "filename"), java.util.Arrays.copyOfRange(r.body, headEnd + 4, next)));
            pos = next + 2;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        var m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- pages, images, downloads

    private Resp page(Req r) throws IOException {
        String path = r.path(), lower = path.toLowerCase();
        if (lower.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            String fmt = lower.endsWith(".png") || lower.endsWith(".gif") ? "png" : "jpg";
            return new Resp(200, fmt.equals("png") ? "image/png" : "image/jpeg", image(path, 120, 90, fmt));
        }
        if (lower.endsWith(".js")) return Resp.text(200, "application/javascript", "// stand-in script\n");
        if (lower.endsWith(".css")) return Resp.text(200, "text/css", "/* stand-in style */\n");
        String full = path + (r.ex.getRequestURI().getRawQuery() == null ? "" : "?" + r.ex.getRequestURI().getRawQuery());
        return Resp.text(200, "text/html; charset=utf-8", html(pageTitle(full.toLowerCase()), full));
    }

    private static String pageTitle(String p) {
        if (p.contains("agreement")) return "用户服务协议";
        if (p.contains("privacy")) return "隐私政策";
        if (p.contains("person")) return "个人信息收集清单";
        if (p.contains("shared") || p.contains("share")) return "第三方信息共享清单";
        if (p.contains("third") || p.contains("sdk")) return "第三方SDK清单";
        if (p.contains("hybrid/order") || p.contains("/order")) return "工作台";
        if (p.contains("learn") || p.contains("study")) return "学习考试";
        if (p.contains("example")) return "拍摄示例";
        return "页面";
    }

    private static String html(String title, String path) {
        String safe = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>测试替身页面 (stand-in page): <code>" + safe + "</code></p>"
                + "<p><a href=\"/download/guide.pdf\">guide.pdf</a></p><pre id=\"log\"></pre>"
                + "<script>\n"
                + "function stubLog(s){document.getElementById('log').textContent+=s+'\\n';}\n"
                + "window.webViewDidAppear=function(){stubLog('appear');};\n"
                + "window.updateVideoProgress=function(id,status,progress){stubLog('video '+id+' '+status+' '+progress);};\n"
                + "stubLog('cookie: '+document.cookie);\n"
                + "</script></body></html>";
    }

    /** A plain PNG/JPEG whose colour follows the seed text. */
    static byte[] image(String seed, int w, int h, String fmt) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (seed.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(4, 4, w - 9, h - 9);
        g.dispose();
        return encode(img, fmt);
    }

    /** A PNG showing the digits as seven-segment figures (no fonts needed). */
    static byte[] codeImage(String digits) throws IOException {
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // bits a..g
        BufferedImage img = new BufferedImage(24 * digits.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0E0));
        g.fillRect(0, 0, img.getWidth(), 40);
        g.setColor(new Color(0x203080));
        for (int i = 0; i < digits.length(); i++) {
            int m = segs[digits.charAt(i) - '0'], x = 6 + i * 24, y = 5;
            int[][] r = {{x + 2, y, 12, 3}, {x + 14, y + 2, 3, 12}, {x + 14, y + 16, 3, 12}, {x + 2, y + 27, 12, 3},
                    {x, y + 16, 3, 12}, {x, y + 2, 3, 12}, {x + 2, y + 14, 12, 3}};
            for (int s = 0; s < 7; s++) if ((m & (1 << s)) != 0) g.fillRect(r[s][0], r[s][1], r[s][2], r[s][3]);
        }
        g.dispose();
        return encode(img, "png");
    }

    private static byte[] encode(BufferedImage img, String fmt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, out);
        return out.toByteArray();
    }

    /** /download/app.apk is a small zip; other names come from data "downloads" (name → text). */
    private Resp download(Req r) throws IOException {
        String name = r.seg.size() > 1 ? r.seg.get(r.seg.size() - 1) : "";
        byte[] bytes;
        if (name.equals("app.apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write("stand-in update package".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            bytes = out.toByteArray();
        } else {
            JsonObject downloads;
            synchronized (this) { downloads = data.getAsJsonObject("downloads"); }
            if (downloads == null || !downloads.has(name)) return Resp.notFound(r.path());
            bytes = downloads.get(name).getAsString().getBytes(StandardCharsets.UTF_8);
        }
        return new Resp(200, contentType(name), bytes)
                .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
    }
}
