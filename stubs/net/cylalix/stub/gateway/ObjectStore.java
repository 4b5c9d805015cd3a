package net.cylalix.stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud object storages the app uploads to (Tencent COS, Baidu BOS, China Mobile
 * eCloud EOS), which can't be had: an in-memory bucket store served at the gateway's root, path
 * style. {@code /<bucket>/<key>} as COS and S3 clients send it, {@code /v1/<bucket>/<key>} as the
 * BOS client does.
 * <ul>
 * <li>{@code HEAD /<bucket>}: 200 when the bucket exists, else 404; {@code PUT /<bucket>} creates it.
 * <li>{@code PUT /<bucket>/<key>}: stores the body (S3's {@code aws-chunked} streaming body is
 * decoded), answers its MD5 as ETag.
 * <li>S3 multipart: {@code POST ?uploads} starts, {@code PUT ?partNumber=&uploadId=} stores a part,
 * {@code POST ?uploadId=} joins the parts in part order.
 * <li>{@code GET /<bucket>/<key>}: the stored bytes, whatever the query (presigned URLs).
 * </ul>
 * Writes must carry a security token the gateway issued ({@link #issueToken()}, header
 * {@code x-cos-security-token}, {@code x-bce-security-token} or {@code x-amz-security-token});
 * signatures are not checked.
 */
public class ObjectStore implements HttpHandler {

    private static final String[] TOKEN_HEADERS = {
            "x-cos-security-token", "x-bce-security-token", "x-amz-security-token"};

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> buckets = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /** uploadId → part number → bytes. */
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    /** A new temporary security token that writes are accepted with. */
    public String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    /** The stored bytes of the object, or null. */
    public byte[] get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** "bucket/key" of every stored object. */
    public Set<String> keys() {
        return objects.keySet();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            boolean bos = path.startsWith("/v1/");
            String name = path.substring(bos ? 4 : 1);
            int slash = name.indexOf('/');
            String bucket = slash < 0 ? name : name.substring(0, slash);
            String key = slash < 0 ? "" : name.substring(slash + 1);
            Map<String, String> query = new TreeMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            String method = exchange.getRequestMethod();
            if (bucket.isEmpty()) {
                error(exchange, bos, 404, "NoSuchBucket");
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                read(exchange, bos, bucket, key, "HEAD".equals(method));
            } else if (!hasToken(exchange)) {
                error(exchange, bos, 403, "AccessDenied");
            } else if (key.isEmpty()) {
                buckets.add(bucket);
                GatewayServer.send(exchange, 200, "text/plain", new byte[0]);
            } else if ("POST".equals(method) && query.containsKey("uploads")) {
                String uploadId = UUID.randomUUID().toString();
                // The upload id is not tied to bucket and key, unlike S3, so completing it under
                // another key stores the parts there.
                uploads.put(uploadId, new ConcurrentHashMap<>());
                xml(exchange, "InitiateMultipartUploadResult", "<Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + uploadId + "</UploadId>");
            } else if ("POST".equals(method) && query.containsKey("uploadId")) {
                // Completion ignores the part list with ETags that S3 clients send in the body and
                // joins every stored part. S3 checks that list.
                Map<Integer, byte[]> parts = uploads.remove(query.get("uploadId"));
                if (parts == null) {
                    error(exchange, false, 404, "NoSuchUpload");
                    return;
                }
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (byte[] part : new TreeMap<>(parts).values()) {
                    joined.write(part);
                }
                // The ETag is the plain MD5 of the joined bytes. S3 gives multipart objects an
                // ETag that is no plain MD5 and ends in a part count.
                String etag = store(bucket, key, joined.toByteArray(), "application/octet-stream");
                xml(exchange, "CompleteMultipartUploadResult", "<Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><ETag>&quot;" + etag + "&quot;</ETag>");
            } else if ("PUT".equals(method)) {
                byte[] body = body(exchange);
                if (body == null) {
                    error(exchange, bos, 400, "IncompleteBody");
                    return;
                }
                String etag;
                if (query.containsKey("uploadId")) {
                    Map<Integer, byte[]> parts = uploads.get(query.get("uploadId"));
                    if (parts == null) {
                        error(exchange, false, 404, "NoSuchUpload");
                        return;
                    }
                    parts.put(Integer.parseInt(query.get("partNumber")), body);
                    etag = md5(body);
                } else {
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    etag = store(bucket, key, body, type == null ? "application/octet-stream" : type);
                }
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                GatewayServer.send(exchange, 200, "text/plain", new byte[0]);
            } else {
                error(exchange, bos, 405, "MethodNotAllowed");
            }
        } finally {
            exchange.close();
        }
    }

    private void read(HttpExchange exchange, boolean bos, String bucket, String key, boolean head)
            throws IOException {
        if (key.isEmpty()) {
            // GET on a bucket answers 200 with an empty body here. S3 answers it with an XML
            // listing of the objects.
            if (buckets.contains(bucket)) {
                GatewayServer.send(exchange, 200, "text/plain", new byte[0]);
            } else {
                error(exchange, bos, 404, "NoSuchBucket");
            }
            return;
        }
        byte[] bytes = get(bucket, key);
        if (bytes == null) {
            error(exchange, bos, 404, "NoSuchKey");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(bucket + "/" + key));
        exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        if (head) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            GatewayServer.send(exchange, 200, types.get(bucket + "/" + key), bytes);
        }
    }

    private String store(String bucket, String key, byte[] bytes, String type) {
        buckets.add(bucket);
        objects.put(bucket + "/" + key, bytes);
        types.put(bucket + "/" + key, type);
        return md5(bytes);
    }

    private boolean hasToken(HttpExchange exchange) {
        for (String header : TOKEN_HEADERS) {
            String token = exchange.getRequestHeaders().getFirst(header);
            if (token != null && tokens.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /** The whole body, decoded from aws-chunked when the S3 client streams it; null when cut short. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        byte[] raw = out.toByteArray();
        if (length != null && raw.length != Long.parseLong(length)) {
            return null;
        }
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        return sha != null && sha.startsWith("STREAMING-") ? unchunk(raw) : raw;
    }

    /** aws-chunked: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" until a chunk of size 0. */
    private static byte[] unchunk(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < raw.length) {
            int end = pos;
            while (raw[end] != '\r') {
                end++;
            }
            String head = new String(raw, pos, end - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(raw, end + 2, size);
            pos = end + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void xml(HttpExchange exchange, String root, String content) throws IOException {
        GatewayServer.send(exchange, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root
                + ">" + content + "</" + root + ">").getBytes(StandardCharsets.UTF_8));
    }

    /** BOS clients read a JSON error, COS and S3 clients an XML one; HEAD answers carry none. */
    private static void error(HttpExchange exchange, boolean bos, int status, String code) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else if (bos) {
            GatewayServer.send(exchange, status, "application/json", ("{\"code\":\"" + code + "\",\"message\":\""
                    + code + "\",\"requestId\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8));
        } else {
            GatewayServer.send(exchange, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                    + code + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
