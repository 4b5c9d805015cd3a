package net.cylalix.stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the gateway's file downloads: {@code GET /files/<path>} sends the bytes of the file
 * at that path under the data folder, from the offset of a {@code Range: bytes=N-} header when
 * one is sent (206), so interrupted downloads can resume.
 */
class FileEndpoint implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final GatewayServer gateway;

    FileEndpoint(GatewayServer gateway) {
        this.gateway = gateway;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(GatewayServer.FILES_PATH.length());
            File root = gateway.getDataDir().getCanonicalFile();
            File file = new File(root, name).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                GatewayServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            long length = file.length();
            long from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.lookingAt()) {
                from = Long.parseLong(m.group(1));
                if (from >= length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    GatewayServer.send(exchange, 416, "text/plain", new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (length - 1) + "/" + length);
            }
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".apk")
                    ? "application/vnd.android.package-archive"
                    : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
            try (RandomAccessFile in = new RandomAccessFile(file, "r");
                 OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            exchange.close();
        }
    }
}
