// The project's stand-in backend for tests and local runs: the few OSS REST calls the OSS SDK makes, path style.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Objects live in memory, keyed "bucket/key" (http://127.0.0.1:PORT/BUCKET/KEY, on the backend's port and on
 * the SDK's own listener). Supported: HEAD, GET,
 * PUT and DELETE of an object; multipart: POST ?uploads, PUT ?partNumber&uploadId, GET ?uploadId (list
 * parts), POST ?uploadId (complete), DELETE ?uploadId (abort). Signatures are not checked.
 */
final class Oss {
    private record Obj(byte[] bytes, long time) { }

    private static final class Upload {
        final String bucket, key;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        Upload(String bucket, String key) { this.bucket = bucket; this.key = key; }
    }

    private final StubServer server;
    private final Map<String, Obj> objects = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    Oss(StubServer server) { this.server = server; }

    // ---------------------------------------------------------------- the SDK's own listener

    /*
     * The SDK reads response headers by their exact names ("Content-Type", "ETag"), and the JDK's
     * HttpServer sends every name as "Content-type": the SDK's calls get a plain HTTP/1.1 listener
     * that sends the names as written.
     */
    private ServerSocket listener;

    /** Starts listening on a free port; returns the endpoint URL (no trailing slash). */
    String listen() throws IOException {
        listener = new ServerSocket(0, 50, InetAddress.getByName(StubServer.HOST));
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket c = listener.accept();
                    daemon(() -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return "http://" + StubServer.HOST + ":" + listener.getLocalPort();
    }

    void close() {
        try { listener.close(); } catch (IOException ignored) { }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver-oss");
        t.setDaemon(true);
        t.start();
    }

    /** Answers the requests of one keep-alive connection (bodies sent with Content-Length). */
    private void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                String[] request = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
                StubServer.Req r = new StubServer.Req(request[0], URI.create(request[1]), headers, body);
                StubServer.Resp resp;
                synchronized (server) { resp = handle(r); }
                StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.status + " " + (resp.status < 300 ? "OK" : "Error") + "\r\n");
                resp.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                if (resp.type != null) head.append("Content-Type: ").append(resp.type).append("\r\n");
                head.append("Content-Length: ").append(resp.body.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!r.method.equals("HEAD")) out.write(resp.body);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** The configured bucket, or one that already holds objects. */
    boolean isBucket(String name) {
        synchronized (server) {
            var oss = server.data().getAsJsonObject("oss");
            if (oss != null && oss.has("bucketName") && oss.get("bucketName").getAsString().equals(name)) return true;
            return objects.keySet().stream().anyMatch(k -> k.startsWith(name + "/"));
        }
    }

    byte[] object(String bucket, String key) {
        synchronized (server) {
            Obj o = objects.get(bucket + "/" + key);
            return o == null ? null : o.bytes.clone();
        }
    }

    boolean delete(String bucket, String key) { return objects.remove(bucket + "/" + key) != null; }

    StubServer.Resp handle(StubServer.Req r) {
        String bucket = r.seg.get(0), key = String.join("/", r.seg.subList(1, r.seg.size()));
        if (key.isEmpty()) return error(400, "InvalidObjectName", "only object calls are supported");
        String id = r.query.get("uploadId");
        Obj obj = objects.get(bucket + "/" + key);
        switch (r.method) {
            case "HEAD":
                return obj == null ? new StubServer.Resp(404, null, new byte[0]).header("x-oss-request-id", reqId()) : objectResp(obj);
            case "GET":
                if (id != null) return listParts(bucket, key, id);
                // Range and conditional headers are ignored, so the whole object always comes back
                // with 200, while OSS answers a Range request with 206 and only the asked bytes.
                return obj == null ? error(404, "NoSuchKey", "The specified key does not exist.") : objectResp(obj);
            case "PUT":
                if (id != null) {
                    Upload up = uploads.get(id);
                    if (up == null) return error(404, "NoSuchUpload", "The specified upload does not exist.");
                    up.parts.put(Integer.parseInt(r.query.getOrDefault("partNumber", "1")), r.body);
                    return ok().header("ETag", etag(r.body));
                }
                objects.put(bucket + "/" + key, new Obj(r.body, System.currentTimeMillis()));
                return ok().header("ETag", etag(r.body));
            case "POST":
                if (r.query.containsKey("uploads")) {
                    String uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    uploads.put(uploadId, new Upload(bucket, key));
                    return xml(200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                            + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (id != null) return complete(bucket, key, id, new String(r.body, StandardCharsets.UTF_8));
                return error(400, "InvalidRequest", "unsupported POST");
            case "DELETE":
                if (id != null) return uploads.remove(id) == null ? error(404, "NoSuchUpload", "The specified upload does not exist.") : noContent();
                delete(bucket, key);
                return noContent();
            default:
                return error(405, "MethodNotAllowed", r.method);
        }
    }

    private StubServer.Resp listParts(String bucket, String key, String id) {
        Upload up = uploads.get(id);
        if (up == null) return error(404, "NoSuchUpload", "The specified upload does not exist.");
        // The max-parts and part-number-marker query values are ignored and every part is always
        // listed with IsTruncated false, while OSS pages the list by those values.
        StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                + "</Key><UploadId>" + id + "</UploadId><PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>"
                + (up.parts.isEmpty() ? 0 : up.parts.lastKey()) + "</NextPartNumberMarker><MaxParts>1000</MaxParts>"
                + "<IsTruncated>false</IsTruncated><StorageClass>Standard</StorageClass>");
        String now = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
        // Every part gets the time of this listing as LastModified, while OSS reports the time
        // each part was uploaded.
        up.parts.forEach((n, b) -> sb.append("<Part><PartNumber>").append(n).append("</PartNumber><LastModified>").append(now)
                .append("</LastModified><ETag>").append(etag(b)).append("</ETag><Size>").append(b.length).append("</Size></Part>"));
        return xml(200, sb.append("</ListPartsResult>").toString());
    }

    private StubServer.Resp complete(String bucket, String key, String id, String body) {
        Upload up = uploads.get(id);
        if (up == null) return error(404, "NoSuchUpload", "The specified upload does not exist.");
        List<Integer> order = new ArrayList<>();
        // Only the part numbers are read from the body: the ETags listed with them are never
        // compared, and no ascending order is required, while OSS rejects such a body with
        // InvalidPart or InvalidPartOrder. A body that names no part takes every uploaded part in
        // number order.
        Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(body);
        while (m.find()) order.add(Integer.parseInt(m.group(1)));
        if (order.isEmpty()) order.addAll(up.parts.keySet());
        var out = new java.io.ByteArrayOutputStream();
        for (int n : order) {
            byte[] part = up.parts.get(n);
            if (part == null) return error(400, "InvalidPart", "part " + n + " was not uploaded");
            out.writeBytes(part);
        }
        uploads.remove(id);
        objects.put(up.bucket + "/" + up.key, new Obj(out.toByteArray(), System.currentTimeMillis()));
        // This ETag is the MD5 of the whole joined content plus the part count, which differs from
        // the value OSS reports for a multipart object.
        String etag = "\"" + md5(out.toByteArray()) + "-" + order.size() + "\"";
        return xml(200, "<CompleteMultipartUploadResult><Location>" + server.baseUrl() + esc(bucket) + "/" + esc(key)
                + "</Location><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><ETag>" + esc(etag)
                + "</ETag></CompleteMultipartUploadResult>").header("ETag", etag);
    }

    private static StubServer.Resp objectResp(Obj o) {
        String lm = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(o.time).atZone(ZoneOffset.UTC));
        // A PUT never keeps the Content-Type it was sent with, so every object is served as
        // application/octet-stream, while OSS returns the type given at upload.
        return new StubServer.Resp(200, "application/octet-stream", o.bytes)
                .header("ETag", etag(o.bytes)).header("Last-Modified", lm).header("x-oss-request-id", reqId());
    }

    private static StubServer.Resp ok() { return new StubServer.Resp(200, null, new byte[0]).header("x-oss-request-id", reqId()); }

    private static StubServer.Resp noContent() { return new StubServer.Resp(204, null, new byte[0]).header("x-oss-request-id", reqId()); }

    private static StubServer.Resp xml(int status, String body) {
        return StubServer.Resp.text(status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body)
                .header("x-oss-request-id", reqId());
    }

    private static StubServer.Resp error(int status, String code, String message) {
        return xml(status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>" + reqId()
                + "</RequestId><HostId>" + StubServer.HOST + "</HostId></Error>");
    }

    private static String reqId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(); }

    private static String etag(byte[] b) { return "\"" + md5(b) + "\""; }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
